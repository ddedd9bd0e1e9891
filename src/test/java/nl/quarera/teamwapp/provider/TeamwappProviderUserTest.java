/*
 * Checks the content provider's user, per-user membership and teamie URIs through mResolver, which
 * ProviderTestCase supplies. Each test inserts rows and then reads one column back with column().
 * The expected strings list that column's values in row order, joined by commas. The tests pin
 * down three things: what a second insert with the same key does, which id wins when the URI and
 * the values or selection disagree, and which rows a teamie query joins in.
 */
package nl.quarera.teamwapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;

/** The provider's user and user-team URIs. */
public class TeamwappProviderUserTest extends ProviderTestCase {

    /**
     * Only the id and firstname vary between test users, and gender is always 1. The other text
     * columns get empty strings, so every row carries a value for each of them.
     */
    private static ContentValues user(int id, String firstname) {
        ContentValues values = new ContentValues();
        for (String column : new String[] {"username", "surname", "about_me", "photo"}) {
            values.put(column, "");
        }
        values.put("id", id);
        values.put("firstname", firstname);
        values.put("gender", 1);
        return values;
    }

    /**
     * Packs a membership row. A test can pass a user_id that differs from the user in the URI it
     * inserts at, to show which one is stored.
     */
    private static ContentValues membership(int userId, int teamwebId, String role) {
        ContentValues values = new ContentValues();
        values.put("user_id", userId);
        values.put("teamweb_id", teamwebId);
        values.put("teamie_role", role);
        return values;
    }

    @Test
    public void insertingAUserAgainReplacesTheRowAndReturnsItsUri() {
        assertEquals(TeamwappContract.Users.buildUri(1), mResolver.insert(TeamwappContract.Users.CONTENT_URI, user(1, "Anna")));
        mResolver.insert(TeamwappContract.Users.CONTENT_URI, user(2, "Bram"));
        // Inserting id 1 a second time replaces Anna with Anne rather than adding a row. The next
        // assertion expects the replaced row to come after Bram, not in its old place.
        mResolver.insert(TeamwappContract.Users.CONTENT_URI, user(1, "Anne"));

        assertEquals("Bram,Anne", column(TeamwappContract.Users.CONTENT_URI, "firstname"));
        assertEquals("Anne", column(TeamwappContract.Users.buildUri(1), "firstname"));
        // The URI names user 2 and the selection says "id = 1". The assertions expect one deleted
        // row and Anne still present, so the id in the path decides and the selection does not.
        assertEquals(1, mResolver.delete(TeamwappContract.Users.buildUri(2), "id = 1", null));
        assertEquals("Anne", column(TeamwappContract.Users.CONTENT_URI, "firstname"));
    }

    @Test
    public void theUserTeamPathsUserIdWinsAndScopesDeleteAndUpdate() {
        Uri anna = TeamwappContract.UserQuarera.buildUri(1);
        Uri bram = TeamwappContract.UserQuarera.buildUri(2);
        // The values name user 2, but the row is expected under Anna's URI. Bram's own team-10 row
        // stays "teamie" throughout, so the path's user id is the one stored.
        mResolver.insert(anna, membership(2, 10, "teamie"));
        mResolver.insert(anna, membership(1, 20, "teamie"));
        mResolver.insert(anna, membership(1, 10, "coach"));
        mResolver.insert(bram, membership(2, 10, "teamie"));

        // Team 10 was inserted first as "teamie" and then again as "coach". The result "20,10"
        // with roles "teamie,coach" shows the repeat replaced the first row and now sorts after
        // team 20.
        assertEquals("20,10", column(anna, "teamweb_id"));
        assertEquals("teamie,coach", column(anna, "teamie_role"));

        ContentValues change = membership(2, 30, "coach");
        // The change carries user_id 2 and teamweb_id 30, yet afterwards the ids still read
        // "20,10". Only the role changes, and only in the one row the selection picks under Anna.
        assertEquals(1, mResolver.update(anna, change, "teamweb_id = ?", new String[] {"20"}));
        assertEquals("20,10", column(anna, "teamweb_id"));
        assertEquals("coach,coach", column(anna, "teamie_role"));
        assertEquals("teamie", column(bram, "teamie_role"));
        change.put("teamie_role", "assistent");
        assertEquals(2, mResolver.update(anna, change, "teamweb_id = ? OR teamweb_id = ?", new String[] {"10", "20"}));
        assertEquals("assistent,assistent", column(anna, "teamie_role"));
        assertEquals("teamie", column(bram, "teamie_role"));

        // The selection names team 10 only, yet 2 rows go: Anna's rows for both teams. Bram's
        // team-10 row stays, so the delete is scoped to the path's user.
        assertEquals(2, mResolver.delete(anna, "teamweb_id = 10", null));
        assertEquals("", column(anna, "teamweb_id"));
        assertEquals("10", column(bram, "teamweb_id"));
    }

    @Test
    public void teamiesAreTheUsersJoinedWithTheirMembershipOfThatTeam() {
        mResolver.insert(TeamwappContract.Users.CONTENT_URI, user(1, "Anna"));
        mResolver.insert(TeamwappContract.Users.CONTENT_URI, user(2, "Bram"));
        mResolver.insert(TeamwappContract.Users.CONTENT_URI, user(3, "Carla"));
        mResolver.insert(TeamwappContract.UserQuarera.buildUri(2), membership(2, 10, "teamie"));
        mResolver.insert(TeamwappContract.UserQuarera.buildUri(1), membership(1, 10, "coach"));
        mResolver.insert(TeamwappContract.UserQuarera.buildUri(3), membership(3, 20, "teamie"));
        // User 4 has a team-10 membership but no user row. User 3 is in team 20.
        mResolver.insert(TeamwappContract.UserQuarera.buildUri(4), membership(4, 10, "teamie"));

        Cursor teamies = mResolver.query(TeamwappContract.Teamies.buildUri(10), null, null, null, "firstname ASC, surname ASC");
        StringBuilder rows = new StringBuilder();
        while (teamies.moveToNext()) {
            rows.append(teamies.getInt(teamies.getColumnIndex("id"))).append(' ')
                    .append(teamies.getString(teamies.getColumnIndex("firstname"))).append(' ')
                    .append(teamies.getString(teamies.getColumnIndex("teamie_role"))).append(';');
        }
        teamies.close();
        // Only users 1 and 2 come back, ordered by firstname and not by insert order. User 4 is
        // dropped because no user row joins with its membership, and Carla because her team is 20.
        assertEquals("1 Anna coach;2 Bram teamie;", rows.toString());
    }
}
