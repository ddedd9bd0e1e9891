/*
 * Tests the add-event dialog's start and end rules. The dialog is shown over the event activity
 * with a coach role stored, and then mStart and mEnd are set directly to fixed values. Each setter
 * is called with plain numbers, and shown() joins the four date and time views into one string for
 * comparison.
 */
package nl.quarera.teamwapp.dialog;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import java.text.SimpleDateFormat;

import nl.quarera.teamwapp.activity.EventActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The event form's date and time rules: a new start moves the end to one hour after it. */
@RunWith(RobolectricTestRunner.class)
public class EventItemDialogTest {
    /**
     * Same pattern as the text expected in the views, so parsed values and shown text line up.
     */
    private final SimpleDateFormat mFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
    private EventAddDialog mForm;

    @Before
    public void showTheForm() throws Exception {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putInt("user_id", 1).putString("teamweb_id", "10").putString("role", "coach").commit();
        EventActivity agenda = Robolectric.buildActivity(EventActivity.class).setup().get();
        mForm = new EventAddDialog();
        mForm.show(agenda.getSupportFragmentManager(), "dialog");
        ShadowLooper.idleMainLooper();
        // Set after the looper drains, so these values replace whatever the dialog chose when it
        // was created.
        mForm.mStart = mFormat.parse("10-03-2014 20:00");
        mForm.mEnd = mFormat.parse("10-03-2014 23:00");
    }

    private String shown() {
        return mForm.mStartDateTextView.getText() + " " + mForm.mStartTimeTextView.getText() + " - "
                + mForm.mEndDateTextView.getText() + " " + mForm.mEndTimeTextView.getText();
    }

    @Test
    public void aNewStartDateKeepsTheTimeAndPutsTheEndAnHourLater() {
        // Months are zero-based here, so 2 is March; the date moves and 20:00 stays, and the end
        // becomes 21:00 on the new date.
        mForm.setStartDate(2014, 2, 12);
        assertEquals("12-03-2014 20:00 - 12-03-2014 21:00", shown());
        // Makes mStart and mEnd refer to one and the same Date object.
        mForm.mStart = mForm.mEnd = mForm.mStart;
        mForm.setStartTime(23, 30);
        mForm.setStartDate(2014, 11, 31);
        // 23:30 on 31 December plus one hour rolls the end into the next year.
        assertEquals("31-12-2014 23:30 - 01-01-2015 00:30", shown());
    }

    @Test
    public void aNewStartTimePutsTheEndAnHourLaterOnTheEndsOwnDate() {
        // Month 5 is June: with the end on 05-06, a 23:15 start puts the end an hour after it on
        // the day after the end's own date, while the start date stays put.
        mForm.setEndDate(2014, 5, 5);
        mForm.setStartTime(23, 15);
        assertEquals("10-03-2014 23:15 - 06-06-2014 00:15", shown());
        mForm.mEnd = null;
        // With no end, the end is taken from the start's own date plus one hour.
        mForm.setStartTime(18, 0);
        assertEquals("10-03-2014 18:00 - 10-03-2014 19:00", shown());
    }

    @Test
    public void endDateAndTimeChangeOnlyTheEnd() {
        mForm.setEndDate(2014, 2, 11);
        mForm.setEndTime(9, 5);
        assertEquals("10-03-2014 20:00 - 11-03-2014 09:05", shown());
        mForm.mEnd = null;
        mForm.updateStartEndViews();
        // With mEnd null, refreshing the views leaves the end views without any date or time.
        assertEquals("10-03-2014 20:00 -  -   - ", shown());
    }
}
