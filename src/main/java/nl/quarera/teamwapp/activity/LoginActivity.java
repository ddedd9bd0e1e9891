package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import nl.quarera.teamwapp.Teamwapp;
import nl.quarera.teamwapp.fragment.LoginFragment;
import nl.quarera.teamwapp.service.BaseIntentService;
import nl.quarera.teamwapp.service.LoginService;

/**
 * Shows the login form and logs in through LoginService; on success the user goes on to choose a
 * teamweb.
 */
public class LoginActivity extends BaseActivity implements LoginFragment.OnDoLoginListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, new LoginFragment(), "login")
                    .commit();
        }
    }

    @Override
    public void onDoLogin(String username, String password) {
        Intent serviceIntent = new Intent(this, LoginService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        serviceIntent.putExtra(LoginService.PARAM_USERNAME, username);
        serviceIntent.putExtra(LoginService.PARAM_PASSWORD, password);

        startService(serviceIntent);
    }

    @Override
    public void onReceiveResultSuccess(Bundle resultData) {
        ((Teamwapp) getApplication()).redirectToSelectTeamwebActivity(this, resultData.getInt(LoginService.RESULT_USER_ID));
    }

    @Override
    public void onReceiveResultFailure(Bundle resultData) {
        // The server tells why the login was refused, for example a wrong password.
        Toast.makeText(this, resultData.getString(BaseIntentService.RESULT_ERROR_MESSAGE), Toast.LENGTH_LONG).show();
    }
}
