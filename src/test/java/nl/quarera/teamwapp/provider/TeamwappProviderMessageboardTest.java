package nl.quarera.teamwapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The provider's message board URIs. */
@RunWith(RobolectricTestRunner.class)
public class TeamwappProviderMessageboardTest {
    private final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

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

    private String messages(Uri uri, String selection) {
        Cursor cursor = mResolver.query(uri, null, selection, null, "id DESC");
        StringBuilder texts = new StringBuilder();
        while (cursor.moveToNext()) {
            texts.append(texts.length() == 0 ? "" : ",").append(cursor.getString(cursor.getColumnIndex("message")));
        }
        cursor.close();
        return texts.toString();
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
        assertEquals("vier,drie,twee, gewijzigd,een", messages(TeamwappContract.Messageboard.CONTENT_URI, null));
        assertEquals("twee, gewijzigd", messages(TeamwappContract.Messageboard.buildUri(2), null));
    }

    @Test
    public void theLimitParameterCapsTheRowsAfterSelectionAndOrder() {
        Uri limited = TeamwappContract.Messageboard.CONTENT_URI.buildUpon().appendQueryParameter("limit", "2").build();
        assertEquals("vier,twee", messages(limited, "teamweb_id = 10"));
        assertEquals("drie", messages(limited, "teamweb_id = 20"));
    }

    @Test
    public void deleteBySelectionAndById() {
        assertEquals(1, mResolver.delete(TeamwappContract.Messageboard.CONTENT_URI, "id = ?", new String[] {"4"}));
        assertEquals(1, mResolver.delete(TeamwappContract.Messageboard.buildUri(1), "id = 2", null));
        assertEquals("drie,twee", messages(TeamwappContract.Messageboard.CONTENT_URI, null));
        assertEquals(2, mResolver.delete(TeamwappContract.Messageboard.CONTENT_URI, null, null));
        assertEquals("", messages(TeamwappContract.Messageboard.CONTENT_URI, null));
    }
}
