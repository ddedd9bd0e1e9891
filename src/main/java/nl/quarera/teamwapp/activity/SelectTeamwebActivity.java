package nl.quarera.teamwapp.activity;

import android.os.Bundle;

import nl.quarera.teamwapp.Teamwapp;
import nl.quarera.teamwapp.fragment.SelectTeamwebFragment;

/**
 * Lists the teamwebs of the user whose "user_id" arrives in the intent; the chosen one becomes the
 * session's teamweb and the main menu opens.
 */
public class SelectTeamwebActivity extends BaseActivity implements SelectTeamwebFragment.OnSelectTeamwebListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (savedInstanceState == null) {
            SelectTeamwebFragment selectTeamwebFragment = new SelectTeamwebFragment();
            selectTeamwebFragment.setArguments(getIntent().getExtras());

            getSupportFragmentManager().beginTransaction()
                    .add(android.R.id.content, selectTeamwebFragment, "select teamweb")
                    .commit();
        }
    }

    @Override
    public void onSelectTeamweb(int teamwebId) {
        getSession().setTeamweb(teamwebId);
        ((Teamwapp) getApplication()).redirect(this, TeamwappActivity.class, false);
    }
}
