/*
 * Tests the provider's event, event comment and sign-up URIs. Events show how a missing or literal
 * "null" end is stored and that my_signup starts as unknown and can be updated by selection.
 * Comments and sign-ups take their event from the URI path, and that path also limits queries and
 * deletes.
 */
package nl.quarera.teamwapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;

/** The provider's event, event comment and sign-up URIs. */
public class TeamwappProviderEventTest extends ProviderTestCase {

    private static ContentValues withUser(ContentValues values, int userId) {
        values.put("user_id", userId);
        values.put("user_firstname", "Anna");
        values.put("user_surname", "de Vries");
        return values;
    }

    /**
     * A null end leaves the column out of the values entirely.
     */
    private void event(int id, String end) {
        ContentValues values = withUser(new ContentValues(), 1);
        values.put("id", id);
        values.put("teamweb_id", 10);
        values.put("category", "training");
        values.put("title", "Training " + id);
        values.put("post_time", "2026-11-01 10:00:00");
        values.put("start", "07-01-2027 19:30:00");
        if (end != null) {
            values.put("end", end);
        }
        mResolver.insert(TeamwappContract.Event.CONTENT_URI, values);
    }

    @Test
    public void aLiteralNullOrMissingEndIsStoredEmptyAndMySignupIsUpdatedByIdAlone() {
        event(1, "null");
        event(2, "07-01-2027 21:00:00");
        event(3, null);
        // The literal string "null" and a missing end are both stored as an empty string.
        assertEquals(",07-01-2027 21:00:00,", column(TeamwappContract.Event.CONTENT_URI, "end"));
        // Each event starts with my_signup unknown.
        assertEquals("unknown,unknown,unknown", column(TeamwappContract.Event.CONTENT_URI, "my_signup"));

        ContentValues signup = new ContentValues();
        signup.put("my_signup", "y");
        // An update on the plain content URI with only an id selection changes exactly one row.
        assertEquals(1, mResolver.update(TeamwappContract.Event.CONTENT_URI, signup, "id = 2", null));
        assertEquals("unknown,y,unknown", column(TeamwappContract.Event.CONTENT_URI, "my_signup"));
        assertEquals("y", column(TeamwappContract.Event.buildUri(2), "my_signup"));
    }

    @Test
    public void commentsBelongToTheEventInTheirPath() {
        for (int id = 1; id <= 3; id++) {
            ContentValues comment = withUser(new ContentValues(), 1);
            comment.put("id", id);
            comment.put("event_id", 99);
            comment.put("message", "reactie " + id);
            comment.put("post_time", "2026-11-04 09:01:00");
            Uri uri = TeamwappContract.EventComment.buildUri(id == 3 ? 8 : 7);
            // Unlike albums, insert here returns the URI it was given, and event_id 99 is replaced
            // by the event id from the path.
            assertEquals(uri, mResolver.insert(uri, comment));
        }
        assertEquals("reactie 1,reactie 2", column(TeamwappContract.EventComment.buildUri(7), "message"));
        assertEquals("reactie 2", column(TeamwappContract.EventComment.buildUri(7, 2), "message"));

        assertEquals(1, mResolver.delete(TeamwappContract.EventComment.buildUri(7, 1), null, null));
        // Event 8 has one comment, so the event-wide delete removes only that one.
        assertEquals(1, mResolver.delete(TeamwappContract.EventComment.buildUri(8), null, null));
        assertEquals("reactie 2", column(TeamwappContract.EventComment.buildUri(7), "message"));
    }

    @Test
    public void signUpsBelongToTheEventInTheirPathAndReplacePerUser() {
        // Rows are event, user and sign-up: the fourth row is user 1 again on event 7 and replaces
        // the first.
        for (String[] row : new String[][] {{"7", "1", "n"}, {"7", "2", "y"}, {"8", "1", "y"}, {"7", "1", "y"}}) {
            ContentValues signup = withUser(new ContentValues(), Integer.parseInt(row[1]));
            signup.put("event_id", 99);
            signup.put("signed_up", row[2]);
            signup.put("drive", "unknown");
            signup.put("attended_event", "unknown");
            signup.put("last_changed_date", "");
            mResolver.insert(TeamwappContract.EventSignUp.buildUri(Integer.parseInt(row[0])), signup);
        }
        // The replaced row sorts after user 2 by _id, and both now say y.
        assertEquals("2,1", column(TeamwappContract.EventSignUp.buildUri(7), "user_id"));
        assertEquals("y,y", column(TeamwappContract.EventSignUp.buildUri(7), "signed_up"));

        // Event 7 holds two sign-ups, and event 8's row is not touched.
        assertEquals(2, mResolver.delete(TeamwappContract.EventSignUp.buildUri(7), null, null));
        assertEquals("1", column(TeamwappContract.EventSignUp.buildUri(8), "user_id"));
    }
}
