/*
 * Home screen: onCreate checks the session, inflates the main layout and wires six text views to
 * open the event, album, messageboard, teamies, profile and settings screens. RoboGuice fills the
 * InjectView fields once setContentView has run, so the listener wiring must come after it. The
 * options menu holds logout and about items, and selections are matched by reference against the
 * stored MenuItems. Logout clears the session and opens the login screen.
 */
package nl.quarera.teamwapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.TextView;

import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;

import nl.quarera.teamwapp.R;
import nl.quarera.teamwapp.Teamwapp;
import nl.quarera.teamwapp.dialog.AboutDialog;
import nl.quarera.teamwapp.login.Session;

import roboguice.inject.InjectView;

public class TeamwappActivity extends BaseActivity {

    @InjectView(R.id.textAgenda)
    private TextView mAgendaText;

    @InjectView(R.id.textAlbum)
    private TextView mAlbumText;

    @InjectView(R.id.textMessageboard)
    private TextView mMessageboardText;

    @InjectView(R.id.textTeamies)
    private TextView mTeamiesText;

    @InjectView(R.id.textProfile)
    private TextView mProfileText;

    @InjectView(R.id.textSettings)
    private TextView mSettingsText;

    /**
     * Menu items are added without ids, so these references are the only way onOptionsItemSelected
     * can tell them apart.
     */
    private MenuItem mMenuItemLogout;
    private MenuItem mMenuItemAbout;
    
    private View.OnClickListener mAgendaOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamwappActivity.this, EventActivity.class);
            TeamwappActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener mAlbumOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamwappActivity.this, AlbumActivity.class);
            TeamwappActivity.this.startActivity(intent);
        }
    };
    
    private View.OnClickListener mMessageboardOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamwappActivity.this, MessageboardActivity.class);
            TeamwappActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener mTeamiesOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamwappActivity.this, TeamiesActivity.class);
            TeamwappActivity.this.startActivity(intent);
        }
    };

    private View.OnClickListener mProfileOnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Intent intent = new Intent(TeamwappActivity.this, ProfileActivity.class);
            // The key "user_id" is the same string as SettingsActivity.ARGUMENT_USER_ID.
            intent.putExtra("user_id", mSession.getUserId());
            TeamwappActivity.this.startActivity(intent);
        }
    };

	private View.OnClickListener mSettingsOnClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
            Intent intent = new Intent(TeamwappActivity.this, SettingsActivity.class);
            // SettingsActivity reads this extra to load the user's quarera, so it must be set.
            intent.putExtra(SettingsActivity.ARGUMENT_USER_ID, TeamwappActivity.this.getSession().getUserId());
            TeamwappActivity.this.startActivity(intent);
		}
	};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Make sure we're logged in
        Session session = this.getSession();
        // Not logged in leads to login; logged in with no teamweb chosen leads to teamweb
        // selection with the user's id. In both cases onCreate continues and sets up the layout
        // below.
        if (!session.loggedIn()) {
            ((Teamwapp) this.getApplication()).redirectToLoginActivity(this);
        }
        // Check if teamweb has been selected
        else if (session.loggedIn() && !session.teamwebSelected()) {
            ((Teamwapp) this.getApplication()).redirectToSelectTeamwebActivity(this, session.getUserId());
        }

        this.setContentView(R.layout.main);

        mAgendaText.setOnClickListener(mAgendaOnClickListener);
        mAlbumText.setOnClickListener(mAlbumOnClickListener);
        mMessageboardText.setOnClickListener(mMessageboardOnClickListener);
        mTeamiesText.setOnClickListener(mTeamiesOnClickListener);
        mProfileText.setOnClickListener(mProfileOnClickListener);
        mSettingsText.setOnClickListener(mSettingsOnClickListener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the injected views and menu items after super.onDestroy so the destroyed activity
        // holds no view references.
        mAgendaText = null;
        mAlbumText = null;
        mMessageboardText = null;
        mTeamiesText = null;
        mProfileText = null;
        mSettingsText = null;
        
        mMenuItemLogout = null;
        mMenuItemAbout = null;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenuItemLogout = menu.add(getString(R.string.logout));
        mMenuItemLogout.setIcon(android.R.drawable.ic_menu_close_clear_cancel);

        mMenuItemAbout = menu.add(getString(R.string.about));
        mMenuItemAbout.setIcon(android.R.drawable.ic_menu_info_details);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The session is cleared before the redirect, so the login screen starts from a logged-out
        // state.
        if (item == mMenuItemLogout) {
            Teamwapp application = ((Teamwapp) this.getApplication());
            Session session = this.getSession();

            // clear the current session
            session.clear();

            // redirect to the login activity
            application.redirectToLoginActivity(this);

            return true;
        } else if (item == mMenuItemAbout) {
            // show about
        	DialogFragment aboutDialog = new AboutDialog();
        	// Shown through the support fragment manager under the tag "dialog".
        	aboutDialog.show(this.getSupportFragmentManager(), "dialog");

        	return true;
        }

        // Items that are neither logout nor about, such as home, go to the superclass.
        return super.onOptionsItemSelected(item);
    }
}
