/*
 * Tests Session, which keeps the login in shared preferences and reads a team's rights from the
 * membership rows the provider stores per user. Setup stores two memberships for user 1: team 10
 * as admin and coach, and team 20 as a non-admin teamie. The tests build new Session objects on
 * the same context to show that start, setTeamweb and clear persist across instances. The last two
 * tests show that an existing Session follows changes written through other instances or straight
 * to the preferences.
 */
package nl.quarera.teamwapp.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ContentValues;
import android.content.Context;

import nl.quarera.teamwapp.provider.TeamwappContract;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The session: who is logged in, and which team with which rights, kept across restarts. */
@RunWith(RobolectricTestRunner.class)
public class SessionTest {
    private Context mContext;

    @Before
    public void storeMemberships() {
        mContext = RuntimeEnvironment.getApplication();
        membership(1, 10, true, "coach");
        membership(1, 20, false, "teamie");
    }

    /**
     * Inserts one membership row through the provider, under the URI built from the user id.
     */
    private void membership(int userId, int teamwebId, boolean admin, String role) {
        ContentValues values = new ContentValues();
        values.put("teamweb_id", teamwebId);
        values.put("teamweb_name", "team " + teamwebId);
        values.put("teamie_is_admin", admin);
        values.put("teamie_role", role);
        mContext.getContentResolver().insert(TeamwappContract.UserQuarera.buildUri(userId), values);
    }

    @Test
    public void startReplacesThePreviousUserAndTheirTeamAndSurvivesARestart() {
        // A different user first logs in and picks team 10, so the next start has a previous team
        // to clear.
        new Session(mContext).start(2, "bram", "keeper").setTeamweb(10);
        Session session = new Session(mContext).start(1, "anna", "geheim");

        // Starting a session clears any team that was selected before.
        assertFalse(session.teamwebSelected());
        Session restarted = new Session(mContext);
        assertTrue(restarted.loggedIn());
        assertEquals(1, restarted.getUserId());
        assertEquals("anna", restarted.getUsername());
        assertEquals("geheim", restarted.getPassword());
        assertFalse(restarted.teamwebSelected());
        // With no team chosen, no admin right carries over from the previous user.
        assertFalse(restarted.isTeamwebAdmin());
    }

    @Test
    public void setTeamwebTakesAdminFlagAndRoleFromThatMembership() {
        // setTeamweb returns the session, so it chains; team 10 gives user 1 admin and the coach
        // role.
        Session session = new Session(mContext).start(1, "anna", "geheim").setTeamweb(10);
        assertTrue(session.isTeamwebAdmin());
        assertTrue(session.isCoach());

        // Switching to team 20 replaces the stored id, admin flag and role together.
        session.setTeamweb(20);
        Session restarted = new Session(mContext);
        assertEquals(20, restarted.getTeamwebId());
        assertFalse(restarted.isTeamwebAdmin());
        assertTrue(restarted.isTeamie());
    }

    @Test
    public void aTeamwebWithoutMembershipIsNotStored() {
        // User 1 has no membership in team 30, so that call is ignored and team 10 stays selected,
        // also after a restart.
        Session session = new Session(mContext).start(1, "anna", "geheim").setTeamweb(10).setTeamweb(30);
        assertEquals(10, session.getTeamwebId());
        Session restarted = new Session(mContext);
        assertEquals(10, restarted.getTeamwebId());
        assertTrue(restarted.isTeamwebAdmin());
    }

    @Test
    public void aSessionFromAnEarlierLoginFollowsTheUserLoggedInNow() {
        // User 2 is a non-admin teamie in team 10, so the later login lowers the rights for that
        // team.
        membership(2, 10, false, "teamie");
        Session earlier = new Session(mContext).start(1, "anna", "geheim").setTeamweb(10);

        new Session(mContext).start(2, "bram", "keeper").setTeamweb(10);
        assertFalse(new Session(mContext).isTeamwebAdmin());
        assertEquals("teamie", new Session(mContext).getRole());
        // The earlier Session object reports the new user's rights, so it reads stored values
        // rather than keeping its own copy.
        assertFalse(earlier.isTeamwebAdmin());
    }

    @Test
    public void clearLogsOut() {
        // clear removes the login, the team choice, the role and the password.
        new Session(mContext).start(1, "anna", "geheim").setTeamweb(10).clear();
        Session restarted = new Session(mContext);
        assertFalse(restarted.loggedIn());
        assertFalse(restarted.teamwebSelected());
        assertNull(restarted.getRole());
        assertNull(restarted.getPassword());
    }

    @Test
    public void aTeamwebChosenInTheSettingsReloadsTheSessionsRights() {
        Session session = new Session(mContext).start(1, "anna", "geheim").setTeamweb(10);
        // The settings screen writes the preference; the session follows with that membership.
        session.getSharedPreferences().edit().putString(Session.PREFS_TEAMWEB_ID, "20").commit();

        // The written id "20" is read back as the number 20 along with that membership's rights.
        assertEquals(20, session.getTeamwebId());
        assertFalse(session.isTeamwebAdmin());
        assertEquals("teamie", new Session(mContext).getRole());
    }
}
