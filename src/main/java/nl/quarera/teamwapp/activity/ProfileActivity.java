/*
 * Shows one user's profile: on a fresh start it adds ProfileFragment with the intent extras as its
 * arguments and starts UserService with the user id from those extras. Any successful result only
 * triggers onDataChanged.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.fragment.ProfileFragment;
import nl.quarera.teamwapp.service.UserService;

public class ProfileActivity extends BaseAdsActivity {
    public static final String ARGUMENT_USER_ID = "user_id";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            ProfileFragment profileFragment = new ProfileFragment();
            // The fragment gets the same extras, and with them the same user_id that refresh
            // sends.
            profileFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(R.id.content_ads, profileFragment)
                    .commit();

            refresh();
        }
    }

    public void refresh() {
        Intent serviceIntent = new Intent(this, UserService.class);
        serviceIntent.putExtra("extra_status_receiver", getResultReceiver());
        Bundle extras = getIntent().getExtras();
        // No action code is sent, unlike the other activities; a missing user_id key gives 0.
        serviceIntent.putExtra("user_id", extras.getInt(ARGUMENT_USER_ID));

        startService(serviceIntent);
    }

    @Override
    public void onReceiveResultSuccess(Bundle extras) {
        // The result extras are not examined; every success is handled the same way.
        onDataChanged();
    }
}
