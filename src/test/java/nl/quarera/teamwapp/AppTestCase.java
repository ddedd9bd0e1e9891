package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.IntentService;
import android.content.Intent;
import android.database.Cursor;
import android.database.CursorWrapper;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;

import com.android.internal.view.menu.ContextMenuBuilder;

import java.util.function.BooleanSupplier;

import nl.quarera.teamwapp.activity.TeamwappActivity;
import nl.quarera.teamwapp.http.TeamwappHttpClient;
import nl.quarera.teamwapp.login.Session;
import nl.quarera.teamwapp.provider.TeamwappContract;
import nl.quarera.teamwapp.provider.TeamwappProvider;
import nl.quarera.teamwapp.service.LoginService;
import nl.quarera.teamwapp.stubs.TeamSiteServer;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;

/**
 * Starts the team site's stand-in for each test and points the app at it; plays Android's part in
 * running the services that the app starts and in delivering loader results.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected TeamSiteServer mServer;

    /** Android's content resolver hands out the provider's cursors wrapped; Robolectric's does not. */
    public static class WrappedCursorsProvider extends TeamwappProvider {
        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            return new CursorWrapper(super.query(uri, projection, selection, selectionArgs, sortOrder));
        }
    }

    @Before
    public void startServer() throws Exception {
        Robolectric.buildContentProvider(WrappedCursorsProvider.class).create(TeamwappContract.CONTENT_AUTHORITY);
        mServer = new TeamSiteServer(TeamSiteServer.SEED_FILE);
        System.setProperty(TeamwappHttpClient.PROPERTY_SERVER, mServer.getUrl());
    }

    @After
    public void stopServer() {
        System.clearProperty(TeamwappHttpClient.PROPERTY_SERVER);
        mServer.stop();
    }

    protected Teamwapp app() {
        return (Teamwapp) RuntimeEnvironment.getApplication();
    }

    protected Session session() {
        return new Session(app());
    }

    /** Runs every service that the app has started, in order, until none is left. */
    @SuppressWarnings("unchecked")
    protected void runServices() throws Exception {
        Intent intent;
        while ((intent = shadowOf(app()).getNextStartedService()) != null) {
            Class<? extends IntentService> service = (Class<? extends IntentService>) Class.forName(intent.getComponent().getClassName());
            Robolectric.buildIntentService(service, intent).create().handleIntent().destroy();
            idle();
        }
    }

    protected void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until the condition holds; loaders deliver from real threads. */
    protected void waitFor(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(20);
        }
        fail("timed out waiting for " + what);
    }

    /** Logs in through LoginService, as the login screen does, and chooses the team. */
    protected void logIn(String username, String password, int teamwebId) throws Exception {
        Intent intent = new Intent(app(), LoginService.class);
        intent.putExtra(LoginService.PARAM_USERNAME, username);
        intent.putExtra(LoginService.PARAM_PASSWORD, password);
        Robolectric.buildIntentService(LoginService.class, intent).create().handleIntent().destroy();
        session().setTeamweb(teamwebId);
    }

    /** The activity that the app started last, created as Android would create it. */
    protected <T extends Activity> T startedActivity(Class<T> expected) {
        Intent intent = shadowOf(app()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(expected, intent).setup().get();
    }

    /** Opens a screen from the main menu, as the user does, and runs the services it starts. */
    protected <T extends Activity> T openFromMainMenu(int entry, Class<T> screen) throws Exception {
        Robolectric.buildActivity(TeamwappActivity.class).setup().get().findViewById(entry).performClick();
        T activity = startedActivity(screen);
        runServices();
        return activity;
    }

    protected static ListView listOf(FragmentActivity activity, String tag) {
        return ((ListFragment) activity.getSupportFragmentManager().findFragmentByTag(tag)).getListView();
    }

    /** The dialog that the screen shows, after it has been added. */
    protected Dialog dialog(FragmentActivity activity) {
        idle();
        Dialog dialog = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    protected static View row(ListView list, int position) {
        return list.getAdapter().getView(position + list.getHeaderViewsCount(), null, list);
    }

    /** Rows of a list that has adapter rows besides its headers and footers. */
    protected static int rows(ListView list) {
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Builds the options menu as Android does and selects the item with this title. */
    protected static boolean selectOptionsItem(Activity activity, String title) {
        RoboMenu menu = new RoboMenu(activity);
        activity.onCreatePanelMenu(Window.FEATURE_OPTIONS_PANEL, menu);
        activity.onPreparePanel(Window.FEATURE_OPTIONS_PANEL, null, menu);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).getTitle().toString().equals(title)) {
                assertTrue(title + " is hidden", menu.getItem(i).isVisible());
                return activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
            }
        }
        throw new AssertionError("no menu item " + title);
    }

    /** Long-presses a list row, headers counted, and selects the context menu item with this title. */
    protected static boolean selectContextItem(Fragment fragment, AdapterView<?> list, int position, String title) {
        View row = list.getAdapter().getView(position, null, list);
        AdapterView.AdapterContextMenuInfo info = new AdapterView.AdapterContextMenuInfo(row, position, list.getAdapter().getItemId(position));
        ContextMenuBuilder menu = new ContextMenuBuilder(fragment.getActivity());
        menu.setCurrentMenuInfo(info);
        fragment.onCreateContextMenu(menu, list, info);
        for (int i = 0; i < menu.size(); i++) {
            if (menu.getItem(i).isVisible() && menu.getItem(i).getTitle().toString().equals(title)) {
                return fragment.getActivity().onMenuItemSelected(Window.FEATURE_CONTEXT_MENU, menu.getItem(i));
            }
        }
        return false;
    }

    /** Taps a list row as the user does, headers counted. */
    protected static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
    }

    protected static String text(View root, int id) {
        return ((android.widget.TextView) root.findViewById(id)).getText().toString();
    }
}
