/*
 * Tests, under Robolectric, how the message board activity handles what its service sends back. A
 * success bundle carries only an action code, which decides whether a toast appears and whether
 * the open message screen is closed. Every success notifies the data-changed listener. Failures
 * and exceptions show a message chosen by result code and by exception type, and none of them
 * notify. The helpers send result code 1 and drain the main looper, and topFragment() tells the
 * list from an opened message only by back-stack depth.
 */
package nl.quarera.teamwapp.activity;

import static org.junit.Assert.assertEquals;

import android.os.Bundle;
import android.preference.PreferenceManager;

import java.io.IOException;
import java.net.SocketTimeoutException;

import nl.quarera.teamwapp.fragment.MessageboardListFragment;

import org.json.JSONException;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** What the message board screen does with each result that its service sends back. */
@RunWith(RobolectricTestRunner.class)
public class MessageboardActivityResultTest {
    private MessageboardActivity mBoard;
    private int mDataChanges;

    @Before
    public void openTheBoard() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("user_id", 1).putString("teamweb_id", "10").commit();
        mBoard = Robolectric.buildActivity(MessageboardActivity.class).setup().get();
        mBoard.registerOnDataChangedListener(() -> mDataChanges++);
    }

    /**
     * Sends result code 1 with only the action, then drains the looper so posted work and toasts
     * have run.
     */
    private void success(int action) {
        Bundle result = new Bundle();
        result.putInt("action", action);
        mBoard.onReceiveResult(1, result);
        ShadowLooper.idleMainLooper();
    }

    private String topFragment() {
        // Only the depth is checked: an empty stack means the list, any entry means an opened
        // message.
        return mBoard.getSupportFragmentManager().getBackStackEntryCount() == 0 ? "messageboard" : "messageboard item";
    }

    @Test
    public void eachSuccessReloadsAndTellsWhatWasDone() {
        success(1);
        // Action 1 reloads quietly; null confirms that no toast was shown at all in this test.
        assertEquals(null, ShadowToast.getTextOfLatestToast());
        success(2);
        assertEquals("Bericht geplaatst", ShadowToast.getTextOfLatestToast());
        success(3);
        assertEquals("Bericht gewijzigd", ShadowToast.getTextOfLatestToast());
        // All three actions, including the quiet one, notify the listener.
        assertEquals(3, mDataChanges);
    }

    @Test
    public void aDeleteClosesTheOpenMessageButNotTheList() {
        ((MessageboardListFragment) mBoard.getSupportFragmentManager().findFragmentByTag("messageboard")).displayComment(1, false);
        // Opening message 1 from the list fragment found by its tag pushes one back-stack entry.
        ShadowLooper.idleMainLooper();
        assertEquals("messageboard item", topFragment());

        success(4);
        assertEquals("messageboard", topFragment());
        assertEquals("Bericht verwijderd", ShadowToast.getTextOfLatestToast());
        // A second delete with only the list showing pops nothing, yet it still notifies, which
        // makes the count 2.
        success(4);
        assertEquals("messageboard", topFragment());
        assertEquals(2, mDataChanges);
    }

    @Test
    public void failuresAndExceptionsShowTheirMessage() {
        // Result code 2 with an empty bundle shows the generic failure text.
        mBoard.onReceiveResult(2, new Bundle());
        assertEquals("Er is iets misgegaan.", ShadowToast.getTextOfLatestToast());
        Bundle exception = new Bundle();
        exception.putSerializable("exception_object", new SocketTimeoutException());
        // Result code 3 reads the exception stored under exception_object; a timeout gets its own
        // message even though it is also an IOException.
        mBoard.onReceiveResult(3, exception);
        assertEquals("De teamsite reageert niet.", ShadowToast.getTextOfLatestToast());
        exception.putSerializable("exception_object", new IOException());
        mBoard.onReceiveResult(3, exception);
        assertEquals("Geen verbinding met de teamsite.", ShadowToast.getTextOfLatestToast());
        // An exception that is neither a timeout nor an IOException falls back to the generic
        // text.
        exception.putSerializable("exception_object", new JSONException("kapot"));
        mBoard.onReceiveResult(3, exception);
        assertEquals("Er is iets misgegaan.", ShadowToast.getTextOfLatestToast());
        assertEquals(0, mDataChanges);
    }
}
