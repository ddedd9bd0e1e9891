/*
 * Robolectric tests of the album screens, which all live inside AlbumActivity and are found by
 * fragment tag: the albums list, one album with its photo grid, a pager of photo pages with their
 * comments, and a single comment. Photos come from a media store provider registered by the test,
 * so the gallery and camera intents can be answered without a device. Each test starts logged in
 * to team 10 with the team's one album listed. The helpers add photos, open them and comment the
 * way a user would, and run the queued services after each action that talks to the server.
 */
package nl.quarera.teamwapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;

import nl.quarera.teamwapp.activity.AlbumActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Jobs 18 to 26: albums, photos and photo comments, opened from the main menu. */
public class AlbumJobsTest extends AppTestCase {
    private AlbumActivity mAlbums;

    /** The device's media store: one image file on disk, as the gallery and the camera hand it on. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Static so that the provider instance Robolectric builds sees the file the test prepares;
         * it must be set before any query.
         */
        static File sImage;

        @Override public boolean onCreate() { return true; }
        @Override public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Answers any query with one row whose columns follow the requested projection.
            MatrixCursor cursor = new MatrixCursor(projection);
            Object[] row = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // DATA gives the real file path, MIME_TYPE a PNG type, and every other column a
                // name built from the URI's last segment, so media id 1 reads as foto1.png and id
                // 2 as foto2.png.
                row[i] = projection[i].equals(MediaStore.Images.Media.DATA) ? sImage.getPath()
                        : projection[i].equals(MediaStore.Images.Media.MIME_TYPE) ? "image/png" : "foto" + uri.getLastPathSegment() + ".png";
            }
            cursor.addRow(row);
            return cursor;
        }
        @Override public String getType(Uri uri) { return "image/png"; }
        /** A new entry, as the camera's target, is the second image. */
        @Override public Uri insert(Uri uri, ContentValues values) { return Uri.withAppendedPath(uri, "2"); }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void openTheAlbums() throws Exception {
        // A fresh temporary copy of a real PNG from the app's resources, so uploads send actual
        // image bytes.
        MediaStoreProvider.sImage = File.createTempFile("foto", ".png");
        Files.copy(Paths.get("src/main/res/drawable/userthumb_default.png"), MediaStoreProvider.sImage.toPath(), StandardCopyOption.REPLACE_EXISTING);
        Robolectric.buildContentProvider(MediaStoreProvider.class).create("media");
        logIn("anna", "geheim", 10);
        mAlbums = openFromMainMenu(R.id.textAlbum, AlbumActivity.class);
        // Waits until the list shows exactly the team's one album, so every test begins from the
        // same state.
        waitFor("the team's album", () -> rows(list()) == 1);
    }

    private ListView list() {
        return listOf(mAlbums, "albums");
    }

    private Fragment fragment(String tag) {
        return mAlbums.getSupportFragmentManager().findFragmentByTag(tag);
    }

    private GridView openAlbum() throws Exception {
        // Row 0 is the only album. runServices loads its data, and idle lets the album fragment's
        // transaction finish before its grid is looked up.
        clickRow(list(), 0);
        runServices();
        idle();
        return (GridView) fragment("album").getView().findViewById(R.id.gridview);
    }

    /** Adds a photo from the album's add item: 0 picks one from the gallery, 1 takes one with the camera. */
    private void addPhoto(int way, String mediaId) throws Exception {
        assertTrue(selectOptionsItem(mAlbums, "Toevoegen"));
        // Item 0 of the chooser is the gallery and item 1 the camera.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(way);
        ShadowActivity.IntentForResult request = shadowOf(mAlbums).getNextStartedActivityForResult();
        assertEquals(way == 0 ? Intent.ACTION_PICK : MediaStore.ACTION_IMAGE_CAPTURE, request.intent.getAction());
        // The gallery hands back the picked photo; the camera writes to the entry it is given and hands back nothing
        Uri photo = Uri.parse("content://media/external/images/media/" + mediaId);
        // The camera must be handed the entry returned by the provider's insert, which is always
        // id 2, so addPhoto(1, ...) only passes with mediaId "2".
        assertEquals(way == 0 ? null : photo, request.intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // Delivers the result to the activity as if the chosen app had returned it; the upload
        // then runs with the services.
        shadowOf(mAlbums).receiveResult(request.intent, Activity.RESULT_OK, way == 0 ? new Intent().setData(photo) : null);
        runServices();
        assertEquals("Foto toegevoegd", ShadowToast.getTextOfLatestToast());
    }

    private GridView openAlbumWithPhotos(int count) throws Exception {
        openAlbum();
        for (int i = 1; i <= count; i++) {
            // Photos are picked from the gallery with ids 1 to count, so they are titled foto1.png
            // upwards.
            addPhoto(0, String.valueOf(i));
        }
        return albumGrid(count);
    }

    /** The shown album's grid, once its photos are loaded; back from a photo they load anew. */
    private GridView albumGrid(int count) throws Exception {
        GridView grid = (GridView) fragment("album").getView().findViewById(R.id.gridview);
        // The adapter can still be null while the photos load, hence the null check before the
        // count.
        waitFor(count + " photos", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == count);
        return grid;
    }

    private void openPhoto(GridView grid, int position) throws Exception {
        // performItemClick needs a view, so one is built from the adapter for that position.
        grid.performItemClick(grid.getAdapter().getView(position, null, grid), position, 0);
        runServices();
        // Waits until the pager has a page and that page has its view.
        waitFor("the photo", () -> photoPage() != null);
    }

    /** The photo page that the pager shows. */
    private Fragment photoPageFragment() {
        ViewPager pager = (ViewPager) fragment("album item").getView().findViewById(R.id.viewPager);
        // Returns null while the pager has no adapter or no pages yet, which lets callers wait on
        // it.
        if (pager.getAdapter() == null || pager.getAdapter().getCount() == 0) {
            return null;
        }
        // instantiateItem on the current index yields the fragment the adapter holds for the page
        // on screen.
        return (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
    }

    private View photoPage() {
        Fragment page = photoPageFragment();
        return page == null ? null : page.getView();
    }

    private ListView photoComments() {
        return (ListView) photoPage().findViewById(android.R.id.list);
    }

    /** Comments on the photo page that is shown, from its add item, as the user does. */
    private void commentOnThePhoto(String message) throws Exception {
        // With a photo page open, the add item opens the comment form rather than the photo
        // chooser.
        assertTrue(selectOptionsItem(mAlbums, "Toevoegen"));
        Dialog add = dialog(mAlbums);
        ((EditText) add.findViewById(R.id.message)).setText(message);
        add.findViewById(R.id.save).performClick();
        runServices();
        assertEquals("Reactie geplaatst", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listsTheTeamsAlbums() throws Exception {
        assertEquals("Kampioensfeest", text(row(list(), 0), R.id.title));
        assertEquals("2026-10-30 22:00", text(row(list(), 0), R.id.postTime));
    }

    @Test
    public void addAnAlbum() throws Exception {
        assertTrue(selectOptionsItem(mAlbums, "Toevoegen"));
        Dialog form = dialog(mAlbums);
        View save = form.findViewById(R.id.save);
        // Save starts disabled with an empty title and is enabled once AlbumAddDialog's title
        // check passes.
        assertFalse(save.isEnabled());
        ((EditText) form.findViewById(R.id.title)).setText("Eindfeest");
        assertTrue(save.isEnabled());
        ((EditText) form.findViewById(R.id.description)).setText("In de kantine");
        save.performClick();
        runServices();

        assertEquals("Album toegevoegd", ShadowToast.getTextOfLatestToast());
        // The new album must be first in the list, above the one that was already there.
        waitFor("the new album on top", () -> rows(list()) == 2 && text(row(list(), 0), R.id.title).equals("Eindfeest"));
    }

    @Test
    public void editAnAlbumAsTeamAdmin() throws Exception {
        // Edit is offered here because the user is admin of team 10.
        assertTrue(selectContextItem(fragment("albums"), list(), 0, "Wijzigen"));
        Dialog form = dialog(mAlbums);
        assertEquals("Kampioensfeest", ((EditText) form.findViewById(R.id.title)).getText().toString());
        assertTrue(form.findViewById(R.id.save).isEnabled());
        ((EditText) form.findViewById(R.id.title)).setText("Kampioensfeest 2026");
        ((EditText) form.findViewById(R.id.description)).setText("Met taart");
        form.findViewById(R.id.save).performClick();
        runServices();

        assertEquals("Album gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("the new title", () -> text(row(list(), 0), R.id.title).equals("Kampioensfeest 2026"));
        // Opening the album afterwards checks that the description was saved too, not only the
        // title shown in the list.
        openAlbum();
        waitFor("the new description", () -> text(fragment("album").getView(), R.id.description).equals("Met taart"));
    }

    @Test
    public void deleteAnAlbumAfterConfirming() throws Exception {
        assertTrue(selectContextItem(fragment("albums"), list(), 0, "Verwijderen"));
        dialog(mAlbums).findViewById(R.id.yes).performClick();
        runServices();

        assertEquals("Album verwijderd", ShadowToast.getTextOfLatestToast());
        waitFor("no albums", () -> rows(list()) == 0);
    }

    @Test
    public void openAnAlbumWithItsDetailsAndPhotoGrid() throws Exception {
        GridView grid = openAlbum();
        View album = fragment("album").getView();
        waitFor("the album's details", () -> text(album, R.id.title).equals("Kampioensfeest"));
        // The album has no description, so the placeholder text shows; with no photos the grid's
        // empty view is visible.
        assertEquals("Geen beschrijving", text(album, R.id.description));
        assertEquals(0, grid.getAdapter().getCount());
        assertEquals(View.VISIBLE, album.findViewById(android.R.id.empty).getVisibility());
    }

    @Test
    public void addAPhotoFromTheGalleryAndFromTheCamera() throws Exception {
        GridView grid = openAlbum();
        addPhoto(0, "1");
        waitFor("one photo", () -> grid.getAdapter() != null && grid.getAdapter().getCount() == 1);
        // The camera path needs media id 2, the id the provider's insert hands out.
        addPhoto(1, "2");
        waitFor("two photos", () -> grid.getAdapter().getCount() == 2);

        // Position 1 is the photo taken with the camera.
        ImageView thumbnail = (ImageView) grid.getAdapter().getView(1, null, grid);
        // Waits until the drawable is a decoded bitmap of the asserted width.
        waitFor("the uploaded thumbnail", () -> thumbnail.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) thumbnail.getDrawable()).getBitmap().getWidth() == 48);
    }

    @Test
    public void browseThePhotosOneByOneWithTheirComments() throws Exception {
        openPhoto(openAlbumWithPhotos(2), 0);
        waitFor("the first photo", () -> text(photoPage(), R.id.title).equals("foto1.png"));
        assertTrue(text(photoPage(), R.id.details).startsWith("Anna de Vries | "));
        // The page's WebView is given HTML that points at the test server's photo path, so the
        // image is served by that server.
        assertTrue(shadowOf((WebView) photoPage().findViewById(R.id.image)).getLastLoadData().data.contains(mServer.getUrl() + "/photos/"));

        ((ViewPager) fragment("album item").getView().findViewById(R.id.viewPager)).setCurrentItem(1);
        // Moving to page 1 needs the services run to load the second photo's data.
        runServices();
        waitFor("the second photo", () -> photoPage() != null && text(photoPage(), R.id.title).equals("foto2.png"));
    }

    @Test
    public void deleteAPhotoAfterConfirming() throws Exception {
        openPhoto(openAlbumWithPhotos(1), 0);

        assertTrue(selectOptionsItem(mAlbums, "Verwijderen"));
        dialog(mAlbums).findViewById(R.id.yes).performClick();
        runServices();
        assertEquals("Foto verwijderd", ShadowToast.getTextOfLatestToast());
        // After a photo is deleted, the album fragment is visible again and its grid is empty.
        waitFor("the album without photos", () -> fragment("album").isVisible()
                && ((GridView) fragment("album").getView().findViewById(R.id.gridview)).getAdapter().getCount() == 0);
    }

    @Test
    public void commentOnAPhotoThenOpenEditAndDeleteYourComment() throws Exception {
        openPhoto(openAlbumWithPhotos(1), 0);

        commentOnThePhoto("Mooie foto");
        ListView comments = photoComments();
        waitFor("the comment", () -> rows(comments) == 1 && text(row(comments, 0), R.id.message).equals("Mooie foto"));

        // The comment is clicked at position 1 while rows counts only one, so the comment rows
        // start at position 1.
        clickRow(comments, 1);
        idle();
        View comment = fragment("album item comment").getView();
        waitFor("the opened comment", () -> text(comment, R.id.message).equals("Mooie foto"));
        // Edit is offered from the options menu of the opened comment.
        assertTrue(selectOptionsItem(mAlbums, "Wijzigen"));
        ((EditText) comment.findViewById(R.id.messageEdit)).setText("Hele mooie foto");
        comment.findViewById(R.id.save).performClick();
        runServices();
        assertEquals("Reactie gewijzigd", ShadowToast.getTextOfLatestToast());
        waitFor("the edited comment", () -> text(comment, R.id.message).equals("Hele mooie foto"));

        assertTrue(selectOptionsItem(mAlbums, "Verwijderen"));
        dialog(mAlbums).findViewById(R.id.yes).performClick();
        runServices();
        assertEquals("Reactie verwijderd", ShadowToast.getTextOfLatestToast());
        // Waits until a photo page is shown again and its comment list is empty.
        waitFor("no comments", () -> photoPage() != null && rows(photoComments()) == 0);
    }

    @Test
    public void afterBrowsingAPhotoTheGridsContextMenuStillDeletesThePhoto() throws Exception {
        openPhoto(openAlbumWithPhotos(1), 0);
        // Back from the photo to the album; the grid used below is the one shown after this
        // return.
        mAlbums.onBackPressed();
        idle();

        GridView grid = albumGrid(1);
        // The context menu is taken on the grid after returning from the photo page.
        assertTrue(selectContextItem(fragment("album"), grid, 0, "Verwijderen"));
        dialog(mAlbums).findViewById(R.id.yes).performClick();
        runServices();
        assertEquals("Foto verwijderd", ShadowToast.getTextOfLatestToast());
        waitFor("the album without photos", () -> grid.getAdapter().getCount() == 0);
    }

    @Test
    public void aPhotoCommentsLongPressMenuFollowsTheCommentsOwner() throws Exception {
        // In Dames 2 Anna is a teamie, not its admin
        logIn("anna", "geheim", 20);
        // Reopened because logIn switched the session to team 20 after setup had already opened
        // team 10's albums.
        mAlbums = openFromMainMenu(R.id.textAlbum, AlbumActivity.class);
        waitFor("the team's album", () -> rows(list()) == 1);
        openPhoto(openAlbumWithPhotos(1), 0);
        commentOnThePhoto("Mooie foto");
        // The team's admin comments on the team site itself
        Bundle photo = photoPageFragment().getArguments();
        // The second comment is posted directly to the test server under another account, without
        // going through the app.
        HttpURLConnection post = (HttpURLConnection) new URL(mServer.getUrl() + "/api/album/" + photo.getString("album_id")
                + "/item/" + photo.getString("id") + "/comment?username=carla&password=spits&message=Wie").openConnection();
        post.setRequestMethod("POST");
        assertEquals(200, post.getResponseCode());
        // Going back and reopening the photo reloads its comments, so the other account's comment
        // appears.
        mAlbums.onBackPressed();
        idle();
        openPhoto(albumGrid(1), 0);
        runServices();
        // The other account's "Wie" must be the first comment row.
        waitFor("both comments", () -> rows(photoComments()) == 2 && text(row(photoComments(), 0), R.id.message).equals("Wie"));

        // Edit is refused at positions 0 and 1 and offered at 2, the user's own comment, so the
        // menu follows who wrote each comment and not the user's role in the team.
        assertFalse(selectContextItem(photoPageFragment(), photoComments(), 0, "Wijzigen"));
        assertFalse(selectContextItem(photoPageFragment(), photoComments(), 1, "Wijzigen"));
        assertTrue(selectContextItem(photoPageFragment(), photoComments(), 2, "Wijzigen"));
        idle();
        View comment = fragment("album item comment").getView();
        // The edit field holds the user's own text, which confirms that position 2 was the user's
        // comment.
        waitFor("the member's own comment", () -> text(comment, R.id.messageEdit).equals("Mooie foto"));
    }
}
