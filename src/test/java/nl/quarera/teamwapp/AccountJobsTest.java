/*
 * Robolectric tests that drive the account screens end to end. They type into real views and
 * click, run the queued services with runServices, and then check the started activity, the
 * session, the content provider and the latest toast. logIn prepares a session with a given team,
 * and team 0 leaves none chosen, so the launcher hands on to team selection. The tests expect the
 * server to answer for a user with id 1 whose two teams are 10 and 20.
 */
package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.database.Cursor;
import android.support.v4.app.DialogFragment;
import android.widget.EditText;
import android.widget.ListView;

import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.activity.EventActivity;
import nl.quarera.teamwapp.activity.LoginActivity;
import nl.quarera.teamwapp.activity.MessageboardActivity;
import nl.quarera.teamwapp.activity.ProfileActivity;
import nl.quarera.teamwapp.activity.SelectTeamwebActivity;
import nl.quarera.teamwapp.activity.SettingsActivity;
import nl.quarera.teamwapp.activity.TeamiesActivity;
import nl.quarera.teamwapp.activity.TeamwappActivity;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 1 to 5: start, log in, choose a team, log out, about. */
public class AccountJobsTest extends AppTestCase {

    @Test
    public void startLoggedInShowsTheMainMenuWhoseEntriesOpenTheirScreens() throws Exception {
        // Team 10 is preselected so that the main menu stays open instead of redirecting.
        logIn("anna", "geheim", 10);
        TeamwappActivity main = Robolectric.buildActivity(TeamwappActivity.class).setup().get();
        assertFalse(main.isFinishing());

        // entries and screens are parallel arrays: the menu view at index i must open the activity
        // at the same index, so both must keep the same order and length.
        int[] entries = {R.id.textAgenda, R.id.textAlbum, R.id.textMessageboard, R.id.textTeamies, R.id.textProfile, R.id.textSettings};
        Class<?>[] screens = {EventActivity.class, AlbumActivity.class, MessageboardActivity.class, TeamiesActivity.class,
                ProfileActivity.class, SettingsActivity.class};
        for (int i = 0; i < entries.length; i++) {
            main.findViewById(entries[i]).performClick();
            // The raw Class cast lets the wildcard element pass to the generic startedActivity.
            assertFalse(startedActivity((Class) screens[i]).isFinishing());
        }
    }

    @Test
    public void goodCredentialsStoreTheUserAndTheirTeamsAndOpenTeamSelection() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("anna");
        ((EditText) login.findViewById(R.id.password)).setText("geheim");
        login.findViewById(R.id.loginButton).performClick();
        // The click only queues LoginService; nothing reaches the server or the result receiver
        // until the services are run.
        runServices();

        SelectTeamwebActivity select = startedActivity(SelectTeamwebActivity.class);
        assertEquals(1, select.getIntent().getIntExtra("user_id", 0));
        assertTrue(session().loggedIn());
        assertEquals("anna", session().getUsername());
        // Sorted by teamweb_id so that the first row is team 10.
        Cursor teams = app().getContentResolver().query(TeamwappContract.UserQuarera.buildUri(1), null, null, null, "teamweb_id");
        assertEquals(2, teams.getCount());
        teams.moveToFirst();
        assertEquals("Heren 1", teams.getString(teams.getColumnIndex("teamweb_name")));
        teams.close();
    }

    @Test
    public void aWrongPasswordLeavesTheUserOnTheLoginScreenWithTheErrorMessage() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText("anna");
        ((EditText) login.findViewById(R.id.password)).setText("fout");
        login.findViewById(R.id.loginButton).performClick();
        runServices();

        // No activity at all may have been started, not just no team selection.
        assertNull(shadowOf(app()).getNextStartedActivity());
        assertFalse(login.isFinishing());
        assertFalse(session().loggedIn());
        // The toast shows the server's error message unchanged.
        assertEquals("Onjuiste gebruikersnaam of wachtwoord", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void choosingATeamSetsTheSessionsTeamWithThatMembershipAndOpensTheMainMenu() throws Exception {
        logIn("anna", "geheim", 0);
        TeamwappActivity launcher = Robolectric.buildActivity(TeamwappActivity.class).setup().get();
        // With no team in the session, the main activity finishes at once and starts team
        // selection.
        assertTrue(launcher.isFinishing());
        SelectTeamwebActivity select = startedActivity(SelectTeamwebActivity.class);
        ListView list = (ListView) select.findViewById(android.R.id.list);
        // The teams sit at adapter positions 2 and 3, after the list's leading items: position 3
        // is team 20 and position 2 is team 10.
        waitFor("the user's two teams", () -> rows(list) == 2);
        assertEquals("Dames 2", text(list.getAdapter().getView(3, null, list), R.id.text));

        // Team 20 makes the user a plain teamie; a second click in the same list then switches the
        // session to team 10, where the user is admin and coach.
        clickRow(list, 3);
        Session session = session();
        assertEquals(20, session.getTeamwebId());
        assertFalse(session.isTeamwebAdmin());
        assertEquals("teamie", session.getRole());
        assertFalse(startedActivity(TeamwappActivity.class).isFinishing());

        clickRow(list, 2);
        assertEquals(10, session().getTeamwebId());
        assertTrue(session().isTeamwebAdmin());
        assertTrue(session().isCoach());
    }

    @Test
    public void logOutClearsTheSessionAndShowsTheLoginScreen() throws Exception {
        logIn("anna", "geheim", 10);
        TeamwappActivity main = Robolectric.buildActivity(TeamwappActivity.class).setup().get();
        // Menu items are looked up by their Dutch titles.
        assertTrue(selectOptionsItem(main, "Uitloggen"));

        assertFalse(session().loggedIn());
        assertFalse(session().teamwebSelected());
        assertTrue(main.isFinishing());
        assertTrue(startedActivity(LoginActivity.class).findViewById(R.id.loginButton).isShown());
    }

    @Test
    public void aboutShowsTheAppNameWithItsVersionAndTheAboutText() throws Exception {
        logIn("anna", "geheim", 10);
        TeamwappActivity main = Robolectric.buildActivity(TeamwappActivity.class).setup().get();
        assertTrue(selectOptionsItem(main, "Over"));
        // Lets the dialog fragment's transaction commit so that it can be found by its tag.
        idle();

        Dialog about = ((DialogFragment) main.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(about.isShowing());
        assertEquals("Teamwapp 1.0.1", ((android.widget.TextView) about.findViewById(R.id.version)).getText().toString());
        assertEquals(main.getString(R.string.about_text), ((android.widget.TextView) about.findViewById(R.id.text)).getText().toString());
    }
}
