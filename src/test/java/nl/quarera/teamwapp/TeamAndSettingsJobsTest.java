/*
 * Covers the members list and profile screens, the settings for team and page size, and the ad on
 * each content screen. Each test logs in with team 10 and keeps one main activity in mMain. open()
 * clicks its menu entries, builds the started screen and runs its services. choose() sets a list
 * preference through its dialog. Screens opened later in a test see settings chosen earlier, since
 * each is opened after the choice.
 */
package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.preference.ListPreference;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.ads.AdView;

import nl.quarera.teamwapp.activity.AlbumActivity;
import nl.quarera.teamwapp.activity.EventActivity;
import nl.quarera.teamwapp.activity.EventSignUpActivity;
import nl.quarera.teamwapp.activity.MessageboardActivity;
import nl.quarera.teamwapp.activity.ProfileActivity;
import nl.quarera.teamwapp.activity.SettingsActivity;
import nl.quarera.teamwapp.activity.TeamiesActivity;
import nl.quarera.teamwapp.activity.TeamwappActivity;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;

/** Jobs 27 to 31: teamies, profile, settings and the ad area. */
public class TeamAndSettingsJobsTest extends AppTestCase {
    /**
     * The one main activity that every open() call clicks in.
     */
    private TeamwappActivity mMain;

    @Before
    public void logInToHeren1() throws Exception {
        logIn("anna", "geheim", 10);
        mMain = Robolectric.buildActivity(TeamwappActivity.class).setup().get();
    }

    /**
     * Unlike openFromMainMenu, reuses mMain instead of building a new main activity on each call.
     */
    private <T extends Activity> T open(int entry, Class<T> screen) throws Exception {
        mMain.findViewById(entry).performClick();
        T activity = startedActivity(screen);
        runServices();
        return activity;
    }

    /**
     * True only for a BitmapDrawable 48 pixels wide; any other drawable, or a bitmap of another
     * width, counts as no picture yet.
     */
    private static boolean showsPicture(ImageView image) {
        return image.getDrawable() instanceof BitmapDrawable && ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth() == 48;
    }

    /** Opens a settings list as the user does and picks the entry with this label. */
    private void choose(SettingsActivity settings, String key, String entry) {
        // android.R.id.list is the settings screen's preference list.
        ListView list = (ListView) settings.findViewById(android.R.id.list);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Items that are not ListPreferences, or have another key, are skipped.
            if (list.getAdapter().getItem(i) instanceof ListPreference && ((ListPreference) list.getAdapter().getItem(i)).getKey().equals(key)) {
                // Clicking the preference opens its choice dialog, taken next as the latest alert
                // dialog.
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
                ListPreference preference = (ListPreference) list.getAdapter().getItem(i);
                AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
                // findIndexOfValue turns the stored value, such as "20", into the dialog item
                // position to click.
                shadowOf(dialog).clickOnItem(preference.findIndexOfValue(entry));
                // The preference dismisses its dialog through a post to the dialog's window.
                dialog.dismiss();
                idle();
                return;
            }
        }
        // Reached only when no ListPreference in the list has this key.
        throw new AssertionError("no setting " + key);
    }

    @Test
    public void teamiesListTheMembersWithThumbnailsAndATapOpensTheirProfile() throws Exception {
        TeamiesActivity teamies = open(R.id.textTeamies, TeamiesActivity.class);
        ListView list = listOf(teamies, "teamies");
        waitFor("both members", () -> rows(list) == 2);
        assertEquals("Anna de Vries", text(row(list, 0), R.id.text));
        assertEquals("Bram Jansen", text(row(list, 1), R.id.text));
        ImageView thumbnail = (ImageView) row(list, 1).findViewById(R.id.image);
        // The thumbnail arrives after the row is shown, so it is awaited.
        waitFor("Bram's thumbnail", () -> showsPicture(thumbnail));

        clickRow(list, 1);
        idle();
        // The profile opens as a fragment tagged "profile" inside the same activity.
        View profile = teamies.getSupportFragmentManager().findFragmentByTag("profile").getView();
        waitFor("Bram's profile", () -> text(profile, R.id.name).equals("Bram Jansen"));
        assertEquals("Keeper", text(profile, R.id.about_me));
    }

    @Test
    public void profileShowsTheUsersOwnProfileFetchedFresh() throws Exception {
        // With user 1's stored row deleted first, the profile shown cannot come from what was
        // stored before.
        app().getContentResolver().delete(TeamwappContract.Users.buildUri(1), null, null);

        ProfileActivity profile = open(R.id.textProfile, ProfileActivity.class);
        // All profile fields are looked up inside the content_ads view.
        View view = profile.findViewById(R.id.content_ads);
        waitFor("the profile", () -> text(view, R.id.name).equals("Anna de Vries"));
        assertEquals("anna", text(view, R.id.username));
        assertEquals("12-04-1990", text(view, R.id.birthday));
        assertEquals("Oudegracht 1\nUtrecht", text(view, R.id.address));
        assertEquals("030-1234567", text(view, R.id.phone_number));
        assertEquals("06-12345678", text(view, R.id.cellphone_number));
        assertEquals("anna@example.org", text(view, R.id.email));
        assertEquals("@annadv", text(view, R.id.twitter));
        assertEquals("Trainer van Heren 1", text(view, R.id.about_me));
        waitFor("the photo", () -> showsPicture((ImageView) view.findViewById(R.id.photo)));
    }

    @Test
    public void choosingAnotherTeamInTheSettingsMakesItTheSessionsTeam() throws Exception {
        SettingsActivity settings = open(R.id.textSettings, SettingsActivity.class);
        ListPreference team = (ListPreference) settings.findPreference("teamweb_id");
        // The team setting lists two team entries.
        assertEquals("[Heren 1, Dames 2]", java.util.Arrays.toString(team.getEntries()));
        choose(settings, "teamweb_id", "20");

        // Choosing value 20 sets the session's team to 20; the user is a member there but not its
        // admin.
        assertEquals(20, session().getTeamwebId());
        assertFalse(session().isTeamwebAdmin());
        assertTrue(session().isTeamie());
        // The summary shows the chosen entry's label, not its value.
        assertEquals("Dames 2", team.getSummary());
        // A board opened after the change shows team 20's single message.
        MessageboardActivity board = open(R.id.textMessageboard, MessageboardActivity.class);
        waitFor("Dames 2's message", () -> rows(listOf(board, "messageboard")) == 1
                && text(row(listOf(board, "messageboard"), 0), R.id.message).equals("Dames 2 speelt zaterdag uit."));
    }

    @Test
    public void refreshingAnotherTeamsAgendaKeepsTheEventsStoredForTheFirstTeam() throws Exception {
        // Opening the agenda first stores team 10's events; the agenda is then opened again under
        // team 20.
        open(R.id.textAgenda, EventActivity.class);
        choose(open(R.id.textSettings, SettingsActivity.class), "teamweb_id", "20");
        open(R.id.textAgenda, EventActivity.class);

        Cursor heren1 = app().getContentResolver().query(TeamwappContract.Event.CONTENT_URI, null, "teamweb_id = 10", null, null);
        // Team 10's two events are still stored after team 20's agenda loads, so events are kept
        // per team.
        assertEquals(2, heren1.getCount());
        heren1.close();
    }

    @Test
    public void theListsHonourTheChosenPageSize() throws Exception {
        SettingsActivity settings = open(R.id.textSettings, SettingsActivity.class);
        choose(settings, "items_messageboard", "5");
        choose(settings, "items_event", "5");
        choose(settings, "items_album", "5");

        MessageboardActivity board = open(R.id.textMessageboard, MessageboardActivity.class);
        EventActivity agenda = open(R.id.textAgenda, EventActivity.class);
        AlbumActivity albums = open(R.id.textAlbum, AlbumActivity.class);
        for (int i = 0; i < 5; i++) {
            board.onAddComment("bericht " + i);
            // For i from 0 to 4 the concatenation gives single-digit days 1 to 5, so each built
            // date keeps a valid two-digit day.
            agenda.onAddEvent("activiteit " + i, "overig...", "", "", "2027-02-0" + (i + 1) + " 10:00:00", "2027-02-0" + (i + 1) + " 11:00:00");
            albums.onAddAlbum("album " + i, "");
        }
        runServices();
        // Seven messages and seven events are two seeded plus five posted; six albums are one
        // seeded plus five. Only five of each are shown.
        waitFor("five of seven messages", () -> rows(listOf(board, "messageboard")) == 5);
        waitFor("five of seven events", () -> rows(listOf(agenda, "event")) == 5);
        waitFor("five of six albums", () -> rows(listOf(albums, "albums")) == 5);

        // Value "0" lets a board opened afterwards show all seven messages, so zero means no
        // limit.
        choose(settings, "items_messageboard", "0");
        MessageboardActivity unlimited = open(R.id.textMessageboard, MessageboardActivity.class);
        waitFor("all seven messages", () -> rows(listOf(unlimited, "messageboard")) == 7);
    }

    @Test
    public void eachContentScreenShowsTheAdBelowItsContent() throws Exception {
        // Six screens are checked; the sign-up screen is built directly with event 1 instead of
        // through open().
        Activity[] screens = {open(R.id.textMessageboard, MessageboardActivity.class), open(R.id.textAgenda, EventActivity.class),
                open(R.id.textAlbum, AlbumActivity.class), open(R.id.textTeamies, TeamiesActivity.class),
                open(R.id.textProfile, ProfileActivity.class),
                Robolectric.buildActivity(EventSignUpActivity.class, new Intent(app(), EventSignUpActivity.class).putExtra("event_id", 1)).setup().get()};
        for (Activity screen : screens) {
            AdView ad = (AdView) screen.findViewById(R.id.adView);
            assertTrue(ad.isShown());
            assertEquals("Advertentie", ((TextView) ad).getText().toString());
            ViewGroup parent = (ViewGroup) ad.getParent();
            // The ad comes after content_ads in the same parent, so it sits below the content.
            assertTrue(parent.indexOfChild(ad) > parent.indexOfChild(screen.findViewById(R.id.content_ads)));
        }
    }
}
