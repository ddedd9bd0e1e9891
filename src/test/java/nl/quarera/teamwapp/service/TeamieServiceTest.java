/*
 * Logs in as "anna" for team 10, runs TeamieService twice for that team, and then reads the stored
 * membership rows of users 1 and 2 through the content resolver. Each row still being expected
 * exactly once after two runs shows that a repeated load must not add duplicate rows.
 */
package nl.quarera.teamwapp.service;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.database.Cursor;

import java.util.StringJoiner;

import nl.quarera.teamwapp.AppTestCase;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.junit.Test;
import org.robolectric.Robolectric;

/** TeamieService keeps the logged-in user's own membership row and stores the others' rows. */
public class TeamieServiceTest extends AppTestCase {

    private void loadTeamies(int teamwebId) {
        Intent intent = new Intent(app(), TeamieService.class);
        intent.putExtra(TeamieService.PARAM_TEAMWEB_ID, teamwebId);
        // The Robolectric controller creates the service, hands it the intent, and destroys it, so
        // the work is done before this method returns.
        Robolectric.buildIntentService(TeamieService.class, intent).create().handleIntent().destroy();
    }

    private String memberships(int userId) {
        Cursor cursor = app().getContentResolver().query(TeamwappContract.UserQuarera.buildUri(userId), null, null, null, "teamweb_id");
        StringJoiner rows = new StringJoiner(";");
        while (cursor.moveToNext()) {
            // Fields are joined with spaces and rows with ";", in teamweb_id order. A null column
            // prints as "null": for example "20 Dames 2 teamie null" is a row with no task.
            rows.add(cursor.getInt(cursor.getColumnIndex("teamweb_id")) + " " + cursor.getString(cursor.getColumnIndex("teamweb_name"))
                    + " " + cursor.getString(cursor.getColumnIndex("teamie_role")) + " " + cursor.getString(cursor.getColumnIndex("teamie_task")));
        }
        cursor.close();
        return rows.toString();
    }

    @Test
    public void theUsersOwnMembershipIsUpdatedAndOtherMembersAreInserted() throws Exception {
        logIn("anna", "geheim", 10);
        loadTeamies(10);
        loadTeamies(10);

        // User 1's row for team 10 keeps its team name and task, while user 2's row has no team
        // name. Bram's surname is checked on his user row below.
        assertEquals("10 Heren 1 coach trainer;20 Dames 2 teamie null", memberships(1));
        assertEquals("10 null teamie keeper", memberships(2));
        Cursor bram = app().getContentResolver().query(TeamwappContract.Users.buildUri(2), null, null, null, null);
        bram.moveToFirst();
        assertEquals("Jansen", bram.getString(bram.getColumnIndex("surname")));
        bram.close();
    }
}
