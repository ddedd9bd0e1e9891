package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.ActivityThread;
import android.app.Dialog;
import android.database.Cursor;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import nl.quarera.teamwapp.activity.MessageboardActivity;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** Jobs 6 to 9: the message board, opened from the main menu. */
public class MessageboardJobsTest extends AppTestCase {
    /**
     * The board activity opened before each test.
     */
    private MessageboardActivity mBoard;

    @Before
    public void openTheBoard() throws Exception {
        logIn("anna", "geheim", 10);
        mBoard = openFromMainMenu(R.id.textMessageboard, MessageboardActivity.class);
        // The list is filled by a loader, so it is awaited; every test starts from these two rows.
        waitFor("the team's two messages", () -> rows(list()) == 2);
    }

    private ListView list() {
        return listOf(mBoard, "messageboard");
    }

    /**
     * Takes the row position without headers, as row() does.
     */
    private String message(int row) {
        return text(row(list(), row), R.id.message);
    }

    @Test
    public void listsTheTeamsOwnMessagesNewestFirstUpToThePageSizeAndRefreshes() throws Exception {
        assertEquals("Training gaat donderdag gewoon door.", message(0));
        assertEquals("Wie heeft mijn handschoenen gezien?", message(1));
        assertEquals("Bram Jansen | 2026-11-02 19:00", text(row(list(), 1), R.id.details));

        for (int i = 1; i <= 5; i++) {
            // Posts go straight to the activity's callback; runServices then runs all five queued
            // services in start order.
            mBoard.onAddComment("bericht " + i);
        }
        runServices();
        waitFor("seven messages", () -> rows(list()) == 7);
        // Newest first, so the last post is on top.
        assertEquals("bericht 5", message(0));

        // Limits the board to five messages through the preference key that settings also write.
        PreferenceManager.getDefaultSharedPreferences(mBoard).edit().putString("items_messageboard", "5").commit();
        // Clearing every stored message means the list can only be refilled by the refresh.
        app().getContentResolver().delete(TeamwappContract.Messageboard.CONTENT_URI, null, null);
        assertTrue(selectOptionsItem(mBoard, "Verversen"));
        runServices();
        waitFor("the five newest messages again", () -> rows(list()) == 5);
        Cursor stored = app().getContentResolver().query(TeamwappContract.Messageboard.CONTENT_URI, null, null, null, null);
        // The provider holds all seven again while the list shows five, so the page size limits
        // the list, not what is stored.
        assertEquals(7, stored.getCount());
        stored.close();
        assertEquals("bericht 5", message(0));
        // The five newest of seven are posts 5 down to 1; both seeded messages drop off.
        assertEquals("bericht 1", message(4));
    }

    @Test
    public void postAMessage() throws Exception {
        assertTrue(selectOptionsItem(mBoard, "Toevoegen"));
        Dialog dialog = dialog(mBoard);
        View save = dialog.findViewById(R.id.save);
        EditText text = (EditText) dialog.findViewById(R.id.message);
        assertFalse(save.isEnabled());
        text.setText("Wie rijdt er zaterdag?");
        assertTrue(save.isEnabled());
        text.setText("");
        // Clearing the text disables save again, so the button follows the text rather than
        // latching on.
        assertFalse(save.isEnabled());
        text.setText("Wie rijdt er zaterdag?");
        save.performClick();
        runServices();

        assertEquals("Bericht geplaatst", ShadowToast.getTextOfLatestToast());
        waitFor("the new message on top", () -> rows(list()) == 3 && message(0).equals("Wie rijdt er zaterdag?"));
        // Only the name part of the details is checked, since the time is the posting time.
        assertTrue(text(row(list(), 0), R.id.details).startsWith("Anna de Vries | "));
    }

    @Test
    public void openAMessageAndEditYourOwn() throws Exception {
        clickRow(list(), 0);
        idle();
        // The detail fragment is found by its tag after the idle has run the transaction.
        Fragment item = mBoard.getSupportFragmentManager().findFragmentByTag("messageboard item");
        waitFor("the message's details", () -> text(item.getView(), R.id.message).equals("Training gaat donderdag gewoon door."));
        assertTrue(text(item.getView(), R.id.details).startsWith("Anna de Vries | 2026-11-03 08:15"));

        // Editing shows the messageEdit field and a save button inside the detail's view.
        assertTrue(selectOptionsItem(mBoard, "Wijzigen"));
        ((EditText) item.getView().findViewById(R.id.messageEdit)).setText("Training begint om 20:00.");
        item.getView().findViewById(R.id.save).performClick();
        runServices();

        assertEquals("Bericht gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("the new text in the detail", () -> text(item.getView(), R.id.message).equals("Training begint om 20:00."));
        mBoard.onBackPressed();
        idle();
        // After back, the list shows the new text; the test does no refresh, so the list's loader
        // must pick it up.
        waitFor("the new text in the list", () -> rows(list()) == 2 && message(0).equals("Training begint om 20:00."));
    }

    @Test
    public void deleteYourOwnMessageAfterConfirming() throws Exception {
        Fragment board = mBoard.getSupportFragmentManager().findFragmentByTag("messageboard");
        assertTrue(selectContextItem(board, list(), 0, "Verwijderen"));
        dialog(mBoard).findViewById(R.id.yes).performClick();
        runServices();

        assertEquals("Bericht verwijderd", ShadowToast.getTextOfLatestToast());
        waitFor("one message left", () -> rows(list()) == 1);
        // The refresh reloads from the server, so the one message left there must match the one
        // left locally.
        assertTrue(selectOptionsItem(mBoard, "Verversen"));
        runServices();
        waitFor("the server's one message", () -> rows(list()) == 1 && message(0).equals("Wie heeft mijn handschoenen gezien?"));
    }

    @Test
    public void aConfirmationOpenWhenTheSystemStoppedTheAppIsNotShownAgain() throws Exception {
        Fragment board = mBoard.getSupportFragmentManager().findFragmentByTag("messageboard");
        assertTrue(selectContextItem(board, list(), 0, "Verwijderen"));
        Bundle state = new Bundle();
        // Saves state through the instrumentation, as the system does before stopping the app,
        // while the confirmation is open.
        ActivityThread.currentActivityThread().getInstrumentation().callActivityOnSaveInstanceState(mBoard, state);

        // A new activity built from the same intent and the saved state stands for the app being
        // restored.
        MessageboardActivity restored = Robolectric.buildActivity(MessageboardActivity.class, mBoard.getIntent()).setup(state).get();
        idle();
        // The DialogFragment comes back under its tag but without a Dialog, so the confirmation is
        // not shown again.
        assertNull(((DialogFragment) restored.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog());
        // The restored activity still loads the two messages.
        waitFor("the messages", () -> rows(listOf(restored, "messageboard")) == 2);
    }
}
