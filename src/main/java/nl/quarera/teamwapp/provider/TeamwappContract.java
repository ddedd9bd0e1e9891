/*
 * Holds the names shared by the database and provider code: the content authority and base URI,
 * path segments, table names, and column names grouped into interfaces. Column interfaces extend
 * the user and teamweb reference interfaces, so every table that stores a poster or a teamweb uses
 * the same column strings. Each nested class joins a column interface with BaseColumns. It builds
 * URIs by appending segments to a base and reads ids back from fixed segment positions. Those
 * positions depend on the path shapes built here, so builders and parsers must change together.
 */
package nl.quarera.teamwapp.provider;

import android.net.Uri;
import android.provider.BaseColumns;

public class TeamwappContract {
    /**
     * Must match the authority the app's provider is declared with, or resolver calls on these
     * URIs find no provider.
     */
    public static final String CONTENT_AUTHORITY = "nl.quarera.teamwapp";

    public static final Uri BASE_CONTENT_URI =  Uri.parse("content://" + CONTENT_AUTHORITY);

	/**
	 * PATH_USERS_QUARERA, PATH_SIGNUP, PATH_COMMENTS and PATH_ITEM follow an id inside a longer
	 * path; the rest start a top-level path.
	 */
	public static final String PATH_USERS = "users";
	public static final String PATH_USERS_QUARERA = "quarera";
	public static final String PATH_TEAMIES = "teamies";
    public static final String PATH_MESSAGEBOARD = "messageboard";
    public static final String PATH_EVENT = "event";
    public static final String PATH_SIGNUP = "signup";
    public static final String PATH_COMMENTS = "comments";
    public static final String PATH_ALBUM = "album";
    public static final String PATH_ITEM = "item";
	
	/**
	 * Table names as written into SQL; DatabaseHelper creates and drops tables under these names.
	 */
	public interface Tables {
		String USER = "User";
		String USER_TEAMWEB = "UserTeamweb";
		String TEAMWEB = "Teamweb";
        String MESSAGEBOARD = "Messageboard";
        String EVENT = "Event";
        String EVENT_COMMENT = "EventComment";
        String EVENT_SIGNUP = "EventSignUp";
        String ALBUM = "Album";
        String ALBUM_ITEM = "AlbumItem";
        String ALBUM_ITEM_COMMENT = "AlbumItemComment";
	}

    public interface UserColumns {
		String ID = "id";
		String USERNAME = "username";
		String FIRSTNAME = "firstname";
		String SURNAME = "surname";
        String GENDER = "gender";
		String ABOUT_ME = "about_me";
		String PHOTO = "photo";
        String BIRTHDAY = "birthday";
        String CITY = "city";
        String ADDRESS = "address";
        String ZIPCODE = "zipcode";
        String COUNTRY = "country";
        String EMAIL_ADDRESS = "email_address";
        String PHONE_NUMBER = "phone_number";
        String CELLPHONE_NUMBER = "cellphone_number";
        String TWITTER_ACCOUNT = "twitter_account";
    }

    /**
     * USER_ID and TEAMWEB_ID have the same strings as the reference columns below, so link rows
     * and content rows name these fields alike.
     */
    public interface UserTeamwebColumns {
        String USER_ID = "user_id";
        String TEAMWEB_ID = "teamweb_id";
        String TEAMWEB_NAME = "teamweb_name";
        String TEAMIE_IS_ADMIN = "teamie_is_admin";
        String TEAMIE_ROLE = "teamie_role";
        String TEAMIE_TASK = "teamie_task";
    }

    /**
     * DatabaseHelper uses these shared columns directly when building each table that refers to a
     * teamweb or a poster.
     */
    public interface TeamwebReferenceColumns {
        String TEAMWEB_ID = "teamweb_id";
    }

    public interface UserReferenceColumns {
        String USER_ID = "user_id";
        String USER_FIRSTNAME = "user_firstname";
        String USER_SURNAME = "user_surname";
    }

    public interface MessageboardColumns extends UserReferenceColumns, TeamwebReferenceColumns {
        String ID = "id";
        String MESSAGE = "message";
        String POST_TIME = "post_time";
    }

    public interface EventColumns extends UserReferenceColumns, TeamwebReferenceColumns {
        String ID = "id";
        String CATEGORY = "category";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String LOCATION = "location";
        String NEEDS_DRIVERS = "needs_drivers";
        String RECORD_SJAAK_AFHAAK = "record_sjaak_afhaak";
        String POST_TIME = "post_time";
        String START = "start";
        String END = "end";
        String MEETING_TIME = "meeting_time";
        String MY_SIGNUP = "my_signup";
    }

    public interface EventCommentColumns extends UserReferenceColumns {
        String ID = "id";
        String EVENT_ID = "event_id";
        String MESSAGE = "message";
        String POST_TIME = "post_time";
    }

    public interface EventSignUpColumns extends UserReferenceColumns{
        String EVENT_ID = "event_id";
        String SIGNED_UP = "signed_up";
        String DRIVE = "drive";
        String ATTENDED_EVENT = "attended_event";
        String LAST_CHANGED_DATE = "last_changed_date";
    }

    public interface AlbumColumns extends UserReferenceColumns, TeamwebReferenceColumns {
        String ID = "id";
        String TITLE = "title";
        String DESCRIPTION = "description";
        String POST_TIME = "post_time";
        String THUMBNAIL = "thumbnail";
    }

    public interface AlbumItemColumns extends UserReferenceColumns, TeamwebReferenceColumns {
        String ID = "id";
        String ALBUM_ID = "album_id";
        String TITLE = "title";
        String TYPE = "type";
        String URL = "url";
        String THUMBNAIL = "thumbnail";
        String POST_TIME = "post_time";
    }

    public interface AlbumItemCommentColumns extends UserReferenceColumns {
        String ID = "id";
        String ALBUM_ID = "album_id";
        String ALBUM_ITEM_ID = "album_item_id";
        String MESSAGE = "message";
        String POST_TIME = "post_time";
    }

	public static class Users implements UserColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_USERS).build();
		
		public static Uri buildUri(int id) {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
		}
		
		public static int getId(Uri uri) {
			return Integer.parseInt(uri.getPathSegments().get(1));
		}
	}

    /**
     * Builds users/{userId}/quarera, the URI Session.setTeamweb queries.
     */
    public static class UserQuarera implements UserTeamwebColumns, BaseColumns {
        public static Uri buildUri(int userId) {
            return Users.buildUri(userId).buildUpon().appendPath(PATH_USERS_QUARERA).build();
        }
    }

	/**
	 * The id appended by buildUri sits at segment 1, which getTeamwebId returns.
	 */
	public static class Teamies implements UserColumns, UserTeamwebColumns, BaseColumns {
		public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_TEAMIES).build();
		
		public static Uri buildUri(int id) {
			return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
		}

        public static int getTeamwebId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }
	}

    /**
     * Same shape as Users: messageboard/{id}, with the id at segment 1.
     */
    public static class Messageboard implements MessageboardColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_MESSAGEBOARD).build();

        public static Uri buildUri(int id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int getId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }
    }

    /**
     * event/{id} is also the prefix for the comment and sign-up URIs, which is why their event id
     * is read from segment 1 as well.
     */
    public static class Event implements EventColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_EVENT).build();

        public static Uri buildUri(int id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int getId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }
    }

    /**
     * event/{eventId}/comments/{id}: for event 12 and comment 5 the segments are [event, 12,
     * comments, 5], so getEventId gives 12 and getId gives 5. The one-argument form has no segment
     * 3.
     */
    public static class EventComment implements EventCommentColumns, BaseColumns {
        public static Uri buildUri(int eventId) {
            return Event.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).appendPath(PATH_COMMENTS).build();
        }

        public static Uri buildUri(int eventId, int id) {
            return buildUri(eventId).buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int getEventId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }

        public static int getId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(3));
        }
    }

    /**
     * event/{eventId}/signup/{userId}: the last segment is a user id, not a sign-up id, matching
     * the table's key of event plus user.
     */
    public static class EventSignUp implements EventSignUpColumns, BaseColumns {
        public static Uri buildUri(int eventId) {
            return Event.CONTENT_URI.buildUpon().appendPath(String.valueOf(eventId)).appendPath(PATH_SIGNUP).build();
        }

        public static Uri buildUri(int eventId, int userId) {
            return buildUri(eventId).buildUpon().appendPath(String.valueOf(userId)).build();
        }

        public static int getEventId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }

        public static int getUserId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(3));
        }
    }

    /**
     * album/{id} is also the prefix of the item and item-comment URIs.
     */
    public static class Album implements AlbumColumns, BaseColumns {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_ALBUM).build();

        public static Uri buildUri(int id) {
            return CONTENT_URI.buildUpon().appendPath(String.valueOf(id)).build();
        }

        public static int getId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }
    }

    /**
     * album/{albumId}/item/{itemId}: for album 2 and item 9 the segments are [album, 2, item, 9],
     * so getAlbumId returns 2 and getItemId returns 9.
     */
    public static class AlbumItem implements AlbumItemColumns, BaseColumns {
        public static Uri buildUri(int albumId) {
            return Album.CONTENT_URI.buildUpon().appendPath(String.valueOf(albumId)).appendPath(PATH_ITEM).build();
        }

        public static Uri buildUri(int albumId, int itemId) {
            return buildUri(albumId).buildUpon().appendPath(String.valueOf(itemId)).build();
        }

        public static int getAlbumId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }

        public static int getItemId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(3));
        }
    }

    /**
     * Builds the same album/{albumId}/item/{itemId} prefix as AlbumItem by hand, so the two must
     * keep the same shape for the shared segment positions to hold.
     */
    public static class AlbumItemComment implements AlbumItemCommentColumns, BaseColumns {
        public static Uri buildUri(int albumId, int itemId) {
            return Album.CONTENT_URI.buildUpon().appendPath(String.valueOf(albumId)).appendPath(PATH_ITEM)
                    .appendPath(String.valueOf(itemId)).appendPath(PATH_COMMENTS).build();
        }

        public static Uri buildUri(int albumId, int itemId, int commentId) {
            return buildUri(albumId, itemId).buildUpon().appendPath(String.valueOf(commentId)).build();
        }

        public static int getAlbumId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(1));
        }

        public static int getItemId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(3));
        }

        /**
         * For album 2, item 9, comment 4 the segments are [album, 2, item, 9, comments, 4], so
         * index 5 gives 4. A list URI without a comment id has only five segments, and this throws
         * IndexOutOfBoundsException.
         */
        public static int getCommentId(Uri uri) {
            return Integer.parseInt(uri.getPathSegments().get(5));
        }
    }
}
