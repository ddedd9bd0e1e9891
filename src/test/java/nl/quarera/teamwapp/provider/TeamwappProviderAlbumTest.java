/*
 * Tests the provider's URIs for albums, album items and photo comments. Rows are inserted through
 * URIs whose path carries the parent ids, and the asserts show that the path ids, not the values
 * passed in, decide album_id and album_item_id. Those same path ids limit what queries and deletes
 * reach. Albums show replace-on-same-id behaviour.
 */
package nl.quarera.teamwapp.provider;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;

/** The provider's album, album item and photo comment URIs. */
public class TeamwappProviderAlbumTest extends ProviderTestCase {

    /**
     * Builds the columns every row shares, then adds the extra columns given as name, value pairs,
     * so columns must have an even length.
     */
    private static ContentValues row(int id, String... columns) {
        ContentValues values = new ContentValues();
        values.put("id", id);
        values.put("user_id", 1);
        values.put("user_firstname", "Anna");
        values.put("user_surname", "de Vries");
        values.put("post_time", "2026-11-01 10:00:00");
        for (int i = 0; i < columns.length; i += 2) {
            values.put(columns[i], columns[i + 1]);
        }
        return values;
    }

    /**
     * Passes album_id "99" on purpose; the asserts below show that the album id in the path is
     * stored instead.
     */
    private Uri item(int albumId, int id, String type) {
        return mResolver.insert(TeamwappContract.AlbumItem.buildUri(albumId), row(id, "album_id", "99", "teamweb_id", "10",
                "title", "foto" + id, "type", type, "url", "u", "thumbnail", "t"));
    }

    @Test
    public void onlyPhotosAreListedAndTheItemPathsIdsScopeQueryAndDelete() {
        // Inserting returns the URI built from the album id and the item id.
        assertEquals(TeamwappContract.AlbumItem.buildUri(7, 1), item(7, 1, "photo"));
        item(7, 2, "video");
        item(7, 3, "photo");
        item(8, 4, "photo");

        // Item 2 is a video and is left out, so only photos are listed.
        assertEquals("foto1,foto3", column(TeamwappContract.AlbumItem.buildUri(7), "title"));
        assertEquals("7,7", column(TeamwappContract.AlbumItem.buildUri(7), "album_id"));
        assertEquals("foto3", column(TeamwappContract.AlbumItem.buildUri(7, 3), "title"));
        // Item 3 belongs to album 7, so asking for it under album 8 finds nothing.
        assertEquals("", column(TeamwappContract.AlbumItem.buildUri(8, 3), "title"));

        assertEquals(1, mResolver.delete(TeamwappContract.AlbumItem.buildUri(7, 1), null, null));
        // Album 7 still holds the video and item 3, so the album-wide delete removes 2 rows, even
        // though only one of them was listed.
        assertEquals(2, mResolver.delete(TeamwappContract.AlbumItem.buildUri(7), null, null));
        assertEquals("foto4", column(TeamwappContract.AlbumItem.buildUri(8), "title"));
    }

    @Test
    public void photoCommentsTakeBothIdsFromTheirPath() {
        Uri photo = TeamwappContract.AlbumItemComment.buildUri(7, 3);
        assertEquals(TeamwappContract.AlbumItemComment.buildUri(7, 3, 1),
                mResolver.insert(photo, row(1, "album_id", "0", "album_item_id", "0", "message", "mooi")));
        // This row passes no parent ids at all and still gets them from the path.
        mResolver.insert(photo, row(2, "message", "prachtig"));
        mResolver.insert(TeamwappContract.AlbumItemComment.buildUri(7, 4), row(3, "message", "ander"));

        assertEquals("mooi,prachtig", column(photo, "message"));
        assertEquals("7,7", column(photo, "album_id"));
        assertEquals("3,3", column(photo, "album_item_id"));
        assertEquals("prachtig", column(TeamwappContract.AlbumItemComment.buildUri(7, 3, 2), "message"));
        // Comment 2 sits under photo 3, so asking for it under photo 4 finds nothing.
        assertEquals("", column(TeamwappContract.AlbumItemComment.buildUri(7, 4, 2), "message"));

        assertEquals(1, mResolver.delete(TeamwappContract.AlbumItemComment.buildUri(7, 3, 2), null, null));
        // After comment 2 is gone, only comment 1 is left under photo 3, so the count is 1.
        assertEquals(1, mResolver.delete(photo, null, null));
        assertEquals("ander", column(TeamwappContract.AlbumItemComment.buildUri(7, 4), "message"));
    }

    @Test
    public void albumsAreReplacedOnTheSameIdAndDeletedByPath() {
        mResolver.insert(TeamwappContract.Album.CONTENT_URI, row(1, "teamweb_id", "10", "title", "een", "thumbnail", ""));
        mResolver.insert(TeamwappContract.Album.CONTENT_URI, row(2, "teamweb_id", "10", "title", "twee", "thumbnail", ""));
        mResolver.insert(TeamwappContract.Album.CONTENT_URI, row(1, "teamweb_id", "10", "title", "een!", "thumbnail", ""));
        // Album 1 was replaced, and the replacement sorts after album 2 by _id.
        assertEquals("twee,een!", column(TeamwappContract.Album.CONTENT_URI, "title"));
        assertEquals(1, mResolver.delete(TeamwappContract.Album.buildUri(2), null, null));
        assertEquals("een!", column(TeamwappContract.Album.CONTENT_URI, "title"));
    }
}
