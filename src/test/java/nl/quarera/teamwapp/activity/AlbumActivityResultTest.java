/*
 * Tests, under Robolectric, how the album activity handles success results from its service. The
 * action code and the id keys present in the result bundle together choose the toast text. Each
 * success notifies the registered data-changed listener. A delete closes only the back-stack
 * screen of the kind of thing deleted. success() posts a bundle and drains the main looper before
 * reading the toast, and top() reports the name of the top back-stack entry.
 */
package nl.quarera.teamwapp.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.preference.PreferenceManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the album screen does with each result: albums, photos and photo comments told apart by their keys. */
@RunWith(RobolectricTestRunner.class)
public class AlbumActivityResultTest {
    private AlbumActivity mAlbums;
    /**
     * Counts listener calls; JUnit creates a fresh instance per test, so each test starts at zero.
     */
    private int mDataChanges;

    @Before
    public void openTheAlbums() {
        // The user and team preferences are committed before the activity is built, so they are
        // already stored when it is created and set up.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("user_id", 1).putString("teamweb_id", "10").commit();
        mAlbums = Robolectric.buildActivity(AlbumActivity.class).setup().get();
        // Registered after setup, so any notification fired while the activity was being created
        // is not counted.
        mAlbums.registerOnDataChangedListener(() -> mDataChanges++);
    }

    /**
     * Sends result code 1 with the given action and each key set to 7, the same id the delete test
     * opens with displayAlbum(7), and returns the newest toast text.
     */
    private String success(int action, String... keys) {
        Bundle result = new Bundle();
        result.putInt("action", action);
        for (String key : keys) {
            result.putInt(key, 7);
        }
        mAlbums.onReceiveResult(1, result);
        // Drains the main looper so that work the activity posted, such as toasts and fragment
        // transactions, has run before the caller asserts.
        ShadowLooper.idleMainLooper();
        return ShadowToast.getTextOfLatestToast();
    }

    private String top() {
        int count = mAlbums.getSupportFragmentManager().getBackStackEntryCount();
        // An empty back stack means the album list is showing; otherwise this is the name of the
        // top entry.
        return count == 0 ? "albums" : mAlbums.getSupportFragmentManager().getBackStackEntryAt(count - 1).getName();
    }

    @Test
    public void createsAndEditsAreToldApartByTheirKeys() {
        // With action 2, no key means an album, album_id alone means a photo, and album_id plus
        // album_item_id means a comment.
        assertEquals("Album toegevoegd", success(2));
        assertEquals("Foto toegevoegd", success(2, "album_id"));
        assertEquals("Reactie geplaatst", success(2, "album_id", "album_item_id"));
        assertEquals("Album gewijzigd", success(3, "id"));
        assertEquals("Reactie gewijzigd", success(3, "album_id", "album_item_id"));
        // Five successes above, five notifications.
        assertEquals(5, mDataChanges);
    }

    @Test
    public void aDeleteClosesTheScreenOfWhatWasDeletedOnly() {
        // Builds a back stack of album 7, its first item and a comment screen, so each delete
        // below has a screen to close.
        mAlbums.displayAlbum(7);
        mAlbums.displayAlbumItem(7, 0);
        mAlbums.displayComment(3, false);
        ShadowLooper.idleMainLooper();

        assertEquals("Reactie verwijderd", success(4, "album_id", "album_item_id"));
        // The comment screen was popped, leaving the photo screen on top.
        assertEquals("album item", top());
        assertEquals("Reactie verwijderd", success(4, "album_id", "album_item_id"));
        // A second comment delete finds no comment screen on top and closes nothing.
        assertEquals("album item", top());
        assertEquals("Foto verwijderd", success(4, "album_id", "id"));
        assertEquals("album", top());
        assertEquals("Album verwijderd", success(4, "id"));
        // The photo delete closed the item screen and the album delete closed the album screen;
        // the repeated album delete then leaves the empty stack alone.
        assertEquals("albums", top());
        assertEquals("Album verwijderd", success(4, "id"));
        assertEquals("albums", top());
    }
}
