/*
 * Base class for provider tests under Robolectric. It gives subclasses the application's
 * ContentResolver and a helper that flattens one column of a query into a comma-joined string, so
 * a whole result set fits in one assertEquals.
 */
package nl.quarera.teamwapp.provider;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import java.util.StringJoiner;

import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public abstract class ProviderTestCase {
    protected final ContentResolver mResolver = RuntimeEnvironment.getApplication().getContentResolver();

    /** One column of the rows that the URI gives, joined with commas. */
    protected String column(Uri uri, String selection, String sortOrder, String column) {
        // A null projection returns every column, and null selection arguments mean the selection
        // must be written out in full.
        Cursor cursor = mResolver.query(uri, null, selection, null, sortOrder);
        StringJoiner values = new StringJoiner(",");
        // A query with no rows yields the empty string.
        while (cursor.moveToNext()) {
            values.add(cursor.getString(cursor.getColumnIndex(column)));
        }
        cursor.close();
        return values.toString();
    }

    protected String column(Uri uri, String column) {
        // Sorts by _id, so rows come back in the order they were stored, and a replaced row counts
        // as stored last.
        return column(uri, null, "_id", column);
    }
}
