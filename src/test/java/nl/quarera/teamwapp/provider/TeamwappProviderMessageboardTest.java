/*
 * Tests the provider's message board URIs. Setup stores messages 1, 2 and 4 for team 10 and
 * message 3 for team 20. The tests cover replacing a row on insert, the limit query parameter and
 * deleting by selection or by id.
 */
package nl.quarera.teamwapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;

/** The provider's message board URIs. */
public class TeamwappProviderMessageboardTest extends ProviderTestCase {

    /**
     * Also checks that insert returns the URI built from the message id.
     */
    private void message(int id, int teamwebId, String text) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("teamweb_id", teamwebId);
        values.put("user_id", 1);
        values.put("user_firstname", "Anna");
        values.put("user_surname", "de Vries");
        values.put("message", text);
        values.put("post_time", "2026-11-03 08:15:00");
        assertEquals(TeamwappContract.Messageboard.buildUri(id), mResolver.insert(TeamwappContract.Messageboard.CONTENT_URI, values));
    }

    @Before
    public void storeMessages() {
        message(1, 10, "een");
        message(2, 10, "twee");
        message(3, 20, "drie");
        message(4, 10, "vier");
    }

    @Test
    public void insertingAMessageAgainReplacesIt() {
        message(2, 10, "twee, gewijzigd");
        // Still four rows: storing id 2 again replaced its text and added no row.
        assertEquals("vier,drie,twee, gewijzigd,een", column(TeamwappContract.Messageboard.CONTENT_URI, null, "id DESC", "message"));
        // The id URI limits the query to message 2.
        assertEquals("twee, gewijzigd", column(TeamwappContract.Messageboard.buildUri(2), null, "id DESC", "message"));
    }

    @Test
    public void theLimitParameterCapsTheRowsAfterSelectionAndOrder() {
        // The limit goes on the URI as a query parameter, not in the sort order.
        Uri limited = TeamwappContract.Messageboard.CONTENT_URI.buildUpon().appendQueryParameter("limit", "2").build();
        // Team 10 holds 1, 2 and 4; ordered by id descending and capped at 2, that gives 4 and 2.
        assertEquals("vier,twee", column(limited, "teamweb_id = 10", "id DESC", "message"));
        // Team 20 has only one message, so the cap of 2 changes nothing.
        assertEquals("drie", column(limited, "teamweb_id = 20", "id DESC", "message"));
    }

    @Test
    public void deleteBySelectionAndById() {
        // A selection with ? placeholders is filled from the argument array.
        assertEquals(1, mResolver.delete(TeamwappContract.Messageboard.CONTENT_URI, "id = ?", new String[] {"4"}));
        // With an id URI and a selection together, message 1 is removed and message 2 stays, as
        // the next line shows.
        assertEquals(1, mResolver.delete(TeamwappContract.Messageboard.buildUri(1), "id = 2", null));
        assertEquals("drie,twee", column(TeamwappContract.Messageboard.CONTENT_URI, null, "id DESC", "message"));
        // A null selection on the content URI deletes both remaining rows.
        assertEquals(2, mResolver.delete(TeamwappContract.Messageboard.CONTENT_URI, null, null));
        assertEquals("", column(TeamwappContract.Messageboard.CONTENT_URI, null, "id DESC", "message"));
    }
}
