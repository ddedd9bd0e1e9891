package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.database.Cursor;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Spinner;

import nl.quarera.teamwapp.activity.EventActivity;
import nl.quarera.teamwapp.activity.EventSignUpActivity;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 10 to 17: the agenda, opened from the main menu. */
public class EventJobsTest extends AppTestCase {
    /**
     * The agenda activity opened before each test; every helper reads its fragments from here.
     */
    private EventActivity mAgenda;

    @Before
    public void openTheAgenda() throws Exception {
        // Logging in and choosing team 10 comes before the agenda opens, so the screen starts with
        // a session and a team.
        logIn("anna", "geheim", 10);
        mAgenda = openFromMainMenu(R.id.textAgenda, EventActivity.class);
        // Loaders deliver from real threads, so the list is awaited rather than asserted at once;
        // every test can then rely on these two event rows.
        waitFor("the team's two events", () -> rows(list()) == 2);
    }

    /**
     * Looked up on each call, so it follows whichever fragment tagged "event" the activity holds
     * at that moment.
     */
    private ListView list() {
        return listOf(mAgenda, "event");
    }

    private Fragment fragment(String tag) {
        return mAgenda.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Returns the resource id that the presence icon's drawable was created from, as Robolectric's
     * shadow records it, so tests can compare it with R.drawable values.
     */
    private static int presence(View row) {
        return shadowOf(((ImageView) row.findViewById(R.id.presence)).getDrawable()).getCreatedFromResId();
    }

    /**
     * Reads one column of one event straight from the content provider, bypassing the screen, and
     * closes the cursor before returning.
     */
    private String stored(int eventId, String column) {
        Cursor cursor = app().getContentResolver().query(TeamwappContract.Event.buildUri(eventId), null, null, null, null);
        // An empty cursor makes moveToFirst false, so an id with no row yields null; the delete
        // test relies on this.
        String value = cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndex(column)) : null;
        cursor.close();
        return value;
    }

    /**
     * The row position counts headers, as clickRow expects. The services the tap started are run,
     * then the looper is idled so main-thread work has run before the caller looks up the detail
     * fragment.
     */
    private void openEvent(int row) throws Exception {
        clickRow(list(), row);
        runServices();
        idle();
    }

    /** Chooses present, absent or unknown in the presence dialog that is showing. */
    private void choosePresence(int choice) throws Exception {
        // Clicks the item at that index in the most recent alert dialog, then runs the services
        // the choice started.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(choice);
        runServices();
    }

    @Test
    public void listsTheTeamsEventsWithTheUsersOwnPresence() throws Exception {
        // row() adds the header count itself, so position 0 is the first event.
        assertEquals("Training", text(row(list(), 0), R.id.title));
        assertEquals("07-01-2027 19:30", text(row(list(), 0), R.id.start));
        assertEquals("Thuiswedstrijd", text(row(list(), 1), R.id.title));
        // The user has not signed up for the first event yet, so its icon is R.drawable.onbekend.
        assertEquals(R.drawable.onbekend, presence(row(list(), 0)));
    }

    @Test
    public void addAnEvent() throws Exception {
        assertTrue(selectOptionsItem(mAgenda, "Toevoegen"));
        Dialog form = dialog(mAgenda);
        View save = form.findViewById(R.id.save);
        // Save starts disabled and becomes enabled once a title is typed.
        assertFalse(save.isEnabled());
        ((EditText) form.findViewById(R.id.title)).setText("Oefenwedstrijd");
        assertTrue(save.isEnabled());
        ((Spinner) form.findViewById(R.id.category)).setSelection(1);
        ((EditText) form.findViewById(R.id.location)).setText("Sportpark");
        ((EditText) form.findViewById(R.id.description)).setText("Tegen Zeist");
        // Tapping the start date opens a DatePickerDialog, taken here as the latest dialog shown.
        form.findViewById(R.id.startDate).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 selects the first month and day 8 appears in the
        // list as 08-01.
        picker.updateDate(2027, 0, 8);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        // The test never sets the start time, so the form's own value is read back and reused in
        // the list check below.
        String startTime = text(form.getWindow().getDecorView(), R.id.startTime);
        save.performClick();
        runServices();

        assertEquals("Activiteit toegevoegd", ShadowToast.getTextOfLatestToast());
        // The new event is expected between the two seeded ones, at row 1, which the checks below
        // use.
        waitFor("the new event between the others", () -> rows(list()) == 3);
        assertEquals("Oefenwedstrijd", text(row(list(), 1), R.id.title));
        assertEquals("08-01-2027 " + startTime, text(row(list(), 1), R.id.start));
        // The row's tag holds the event id, used to read the stored columns.
        int id = (Integer) row(list(), 1).getTag();
        // Spinner position 1 is stored as the category value "wedstrijd".
        assertEquals("wedstrijd", stored(id, "category"));
        assertEquals("Sportpark", stored(id, "location"));
        assertEquals("Tegen Zeist", stored(id, "description"));
        // The start time is not fixed by the test, so the end may fall on the same day or, late in
        // the evening, at midnight of the next.
        assertTrue(stored(id, "end").startsWith("08-01-2027 ") || stored(id, "end").startsWith("09-01-2027 00"));
    }

    @Test
    public void editAnEventAsTeamAdmin() throws Exception {
        // selectContextItem counts headers in its position while row() does not.
        assertTrue(selectContextItem(fragment("event"), list(), 1, "Wijzigen"));
        Dialog form = dialog(mAgenda);
        assertEquals("Thuiswedstrijd", ((EditText) form.findViewById(R.id.title)).getText().toString());
        assertEquals(1, ((Spinner) form.findViewById(R.id.category)).getSelectedItemPosition());
        assertEquals("09-01-2027", text(form.getWindow().getDecorView(), R.id.startDate));
        assertEquals("14:00", text(form.getWindow().getDecorView(), R.id.startTime));
        // " - " is what an empty end date shows; the stored end is checked below as an empty
        // string.
        assertEquals(" - ", text(form.getWindow().getDecorView(), R.id.endDate));

        ((EditText) form.findViewById(R.id.title)).setText("Thuiswedstrijd tegen Bunnik");
        form.findViewById(R.id.save).performClick();
        runServices();

        assertEquals("Activiteit gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("the new title", () -> text(row(list(), 1), R.id.title).equals("Thuiswedstrijd tegen Bunnik"));
        // Only the title was edited, so the stored start keeps its value, in the stored format
        // with seconds.
        assertEquals("09-01-2027 14:00:00", stored(2, "start"));
        assertEquals("", stored(2, "end"));
    }

    @Test
    public void deleteAnEventAfterConfirming() throws Exception {
        assertTrue(selectContextItem(fragment("event"), list(), 0, "Verwijderen"));
        // dialog() idles and asserts that the "dialog" fragment is showing before its yes button
        // is clicked.
        dialog(mAgenda).findViewById(R.id.yes).performClick();
        runServices();

        assertEquals("Activiteit verwijderd", ShadowToast.getTextOfLatestToast());
        waitFor("one event left", () -> rows(list()) == 1 && text(row(list(), 0), R.id.title).equals("Thuiswedstrijd"));
        // stored returns null when the provider has no row with id 1, so the local row is gone.
        assertNull(stored(1, "title"));
    }

    @Test
    public void openAnEventWithItsDetailsAndComments() throws Exception {
        openEvent(0);
        // The detail fragment's own view holds the event fields, and its list holds the comments.
        View event = fragment("event item").getView();
        ListView comments = ((ListFragment) fragment("event item")).getListView();
        // Details and comment load separately, so both are awaited in one condition.
        waitFor("the event and its comment", () -> text(event, R.id.title).equals("Training") && rows(comments) == 1);
        assertEquals("training", text(event, R.id.category));
        assertEquals("Veld 2", text(event, R.id.description));
        assertEquals("07-01-2027 19:30", text(event, R.id.start));
        assertEquals("07-01-2027 21:00", text(event, R.id.end));
        assertEquals("07-01-2027 19:15", text(event, R.id.meeting_time));
        assertEquals("Sportpark", text(event, R.id.location));
        assertEquals("Anna de Vries", text(event, R.id.initiator));
        assertEquals("Ja", text(event, R.id.sjaak_afhaak));
        assertEquals("Nee", text(event, R.id.needs_drivers));
        assertEquals("Ik ben er!", text(row(comments, 0), R.id.message));
        assertEquals("Bram Jansen | 2026-11-04 09:01", text(row(comments, 0), R.id.details));

        // Back pops the detail fragment so the agenda list is showing again before the second
        // event is tapped.
        mAgenda.onBackPressed();
        idle();
        openEvent(1);
        View match = fragment("event item").getView();
        ListView none = ((ListFragment) fragment("event item")).getListView();
        waitFor("the match without comments", () -> text(match, R.id.title).equals("Thuiswedstrijd"));
        // With no comment rows, row(none, 0) lands on the first view after the headers, which is
        // the footer TextView.
        View footer = row(none, 0);
        assertEquals("Nog geen reacties", ((android.widget.TextView) footer).getText().toString());
        assertEquals(View.VISIBLE, footer.getVisibility());
        // Empty end, meeting time and location each show " - ".
        assertEquals(" - ", text(match, R.id.end));
        assertEquals(" - ", text(match, R.id.meeting_time));
        assertEquals(" - ", text(match, R.id.location));
    }

    @Test
    public void commentOnAnEventThenOpenEditAndDeleteYourComment() throws Exception {
        openEvent(1);
        ListView comments = ((ListFragment) fragment("event item")).getListView();
        // With the event detail open, the same menu title opens a comment form, which has a
        // message field, instead of the event form.
        assertTrue(selectOptionsItem(mAgenda, "Toevoegen"));
        Dialog add = dialog(mAgenda);
        ((EditText) add.findViewById(R.id.message)).setText("Ik rijd");
        add.findViewById(R.id.save).performClick();
        runServices();
        assertEquals("Reactie geplaatst", ShadowToast.getTextOfLatestToast());
        waitFor("the new comment", () -> rows(comments) == 1 && text(row(comments, 0), R.id.message).equals("Ik rijd"));

        // clickRow counts headers and row() does not, so clickRow position 1 and row position 0
        // both name the single comment behind one header view.
        clickRow(comments, 1);
        idle();
        View comment = fragment("event comment").getView();
        waitFor("the comment", () -> text(comment, R.id.message).equals("Ik rijd"));
        // Editing switches the comment fragment to its messageEdit field and its own save button.
        assertTrue(selectOptionsItem(mAgenda, "Wijzigen"));
        ((EditText) comment.findViewById(R.id.messageEdit)).setText("Ik rijd, 3 plaatsen");
        comment.findViewById(R.id.save).performClick();
        runServices();
        assertEquals("Reactie gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("the edited comment", () -> text(comment, R.id.message).equals("Ik rijd, 3 plaatsen"));

        assertTrue(selectOptionsItem(mAgenda, "Verwijderen"));
        dialog(mAgenda).findViewById(R.id.yes).performClick();
        runServices();
        assertEquals("Reactie verwijderd", ShadowToast.getTextOfLatestToast());
        // After the delete, only the "event item" entry is left on the back stack, so the comment
        // fragment was popped and the event detail is showing.
        assertEquals("event item", mAgenda.getSupportFragmentManager().getBackStackEntryAt(0).getName());
        assertEquals(1, mAgenda.getSupportFragmentManager().getBackStackEntryCount());
        waitFor("no comments", () -> rows(comments) == 0);
    }

    @Test
    public void signUpFromTheListAndTheIconFollows() throws Exception {
        // Each change goes through the row's context menu and the presence dialog; the icon is
        // awaited because the list reloads asynchronously.
        assertTrue(selectContextItem(fragment("event"), list(), 0, "Aanwezigheid"));
        choosePresence(0);
        assertEquals("Aanwezigheid gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("present", () -> presence(row(list(), 0)) == R.drawable.aanwezig);

        assertTrue(selectContextItem(fragment("event"), list(), 0, "Aanwezigheid"));
        choosePresence(1);
        waitFor("absent", () -> presence(row(list(), 0)) == R.drawable.afwezig);

        assertTrue(selectContextItem(fragment("event"), list(), 0, "Aanwezigheid"));
        choosePresence(2);
        waitFor("unknown", () -> presence(row(list(), 0)) == R.drawable.onbekend);
        // Choice 2 is stored as "unknown" in my_signup; choice 0 is stored as "y", as the last
        // test shows.
        assertEquals("unknown", stored(1, "my_signup"));
    }

    @Test
    public void theSignUpScreenListsEveryMemberAndLetsYouChangeYourOwn() throws Exception {
        openEvent(0);
        // Tapping the presence view in the detail starts EventSignUpActivity; startedActivity
        // checks the class and builds the activity from the started intent.
        fragment("event item").getView().findViewById(R.id.presence).performClick();
        EventSignUpActivity signUps = startedActivity(EventSignUpActivity.class);
        runServices();
        ListView members = listOf(signUps, "event signups");
        waitFor("both members", () -> rows(members) == 2);
        assertEquals("Anna de Vries", text(row(members, 0), R.id.text));
        assertEquals(R.drawable.onbekend, presence(row(members, 0)));
        assertEquals("Bram Jansen", text(row(members, 1), R.id.text));
        // The second member is already marked present in the seed.
        assertEquals(R.drawable.aanwezig, presence(row(members, 1)));

        clickRow(members, 1);
        // No alert dialog has been shown yet in this test, so null proves that tapping the other
        // member's row opened none.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        clickRow(members, 0);
        choosePresence(1);
        assertEquals("Aanwezigheid gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("anna absent", () -> presence(row(members, 0)) == R.drawable.afwezig);

        // The options item opens the same presence dialog for the user's own sign-up.
        assertTrue(selectOptionsItem(signUps, "Wijzigen"));
        choosePresence(0);
        waitFor("anna present", () -> presence(row(members, 0)) == R.drawable.aanwezig);
        // Present is stored as "y" in the event's my_signup column.
        assertEquals("y", stored(1, "my_signup"));
    }
}
