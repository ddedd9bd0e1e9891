/*
 * Defines the SQLite schema behind the content provider: tables for users, user–teamweb links,
 * message board posts, events with comments and sign-ups, and albums with items and item comments.
 * SQLiteOpenHelper calls onCreate for a new database and onUpgrade when the stored version is
 * lower than DATABASE_VERSION. Both build tables through the private create methods, whose CREATE
 * TABLE IF NOT EXISTS lets them run on a database that already has some of the tables. Each table
 * has a local autoincrement _id, and a UNIQUE ... ON CONFLICT REPLACE constraint makes inserting
 * an existing row overwrite the stored copy. resetDatabase drops the tables and rebuilds them
 * empty.
 */
package nl.quarera.teamwapp.provider;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.BaseColumns;

import nl.quarera.teamwapp.provider.TeamwappContract.AlbumColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.AlbumItemColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.AlbumItemCommentColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.EventColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.EventCommentColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.EventSignUpColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.MessageboardColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.Tables;
import nl.quarera.teamwapp.provider.TeamwappContract.TeamwebReferenceColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.UserColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.UserReferenceColumns;
import nl.quarera.teamwapp.provider.TeamwappContract.UserTeamwebColumns;

public class DatabaseHelper extends SQLiteOpenHelper {

	/**
	 * Schema version numbers; DATABASE_VERSION is the one SQLiteOpenHelper compares with the
	 * number saved in the database file.
	 */
	private static final int VERSION_0_8_1 = 4;
    private static final int VERSION_0_9_1 = 5;
    private static final int VERSION_1_0_1 = 6;

	public static final String DATABASE_NAME = "teamwapp.db";
	/**
	 * Raising this makes the next open call onUpgrade with the old and new numbers, so a new value
	 * needs matching steps there.
	 */
	public static final int DATABASE_VERSION = VERSION_1_0_1;
	
	public DatabaseHelper(Context context) {
		// A null cursor factory means the default cursor; the file is opened or created on the
		// first getReadableDatabase or getWritableDatabase call, not here.
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {

        // Runs only for a database with no saved version; order does not matter because no table
        // here declares a foreign key.
        createUserTable(db);
        createUserTeamwebTable(db);
        createMessageboardTable(db);
        createEventTable(db);
        createEventCommentTable(db);
        createEventSignUpTable(db);
        createAlbumTable(db);
        createAlbumItemTable(db);
        createAlbumItemCommentTable(db);
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // A database at version 4 or 5 gets the event tables. At version 6 onUpgrade is not called
        // at all. IF NOT EXISTS leaves tables that are already present untouched, so this step
        // only adds missing tables and never alters existing ones.
        if (oldVersion <= VERSION_0_9_1) {
            createEventTable(db);
            createEventCommentTable(db);
            createEventSignUpTable(db);
        }

        // With DATABASE_VERSION at 6, both checks cover the same old versions: upgrading from 5,
        // for example, runs both blocks and creates any missing event and album tables.
        if (oldVersion < VERSION_1_0_1) {
            createAlbumTable(db);
            createAlbumItemTable(db);
            createAlbumItemCommentTable(db);
        }
	}

    /**
     * The fields from BIRTHDAY on default to the empty string, so an insert may leave them out,
     * while the fields up to PHOTO are required. Inserting a user whose id already exists deletes
     * the old row and stores the new one with a fresh _id.
     */
    private void createUserTable(SQLiteDatabase db) {

        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.USER + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +UserColumns.ID+" INTEGER NOT NULL,"
                +UserColumns.USERNAME+" TEXT NOT NULL,"
                +UserColumns.FIRSTNAME+" TEXT NOT NULL,"
                +UserColumns.SURNAME+" TEXT NOT NULL,"
                +UserColumns.GENDER+" INTEGER NOT NULL,"
                +UserColumns.ABOUT_ME+" TEXT NOT NULL,"
                +UserColumns.PHOTO+" TEXT NOT NULL,"
                +UserColumns.BIRTHDAY+" TEXT DEFAULT '',"
                +UserColumns.CITY+" TEXT DEFAULT '',"
                +UserColumns.ADDRESS+" TEXT DEFAULT '',"
                +UserColumns.ZIPCODE+" TEXT DEFAULT '',"
                +UserColumns.COUNTRY+" TEXT DEFAULT '',"
                +UserColumns.EMAIL_ADDRESS+" TEXT DEFAULT '',"
                +UserColumns.PHONE_NUMBER+" TEXT DEFAULT '',"
                +UserColumns.CELLPHONE_NUMBER+" TEXT DEFAULT '',"
                +UserColumns.TWITTER_ACCOUNT+" TEXT DEFAULT '',"
                + "UNIQUE (" + UserColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createUserTeamwebTable(SQLiteDatabase db) {

        // One row per user and teamweb pair, so a second insert for the same pair replaces the
        // first. The admin flag defaults to 0, which Session.setTeamweb reads as not admin, and
        // role and task may be null.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.USER_TEAMWEB + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +UserTeamwebColumns.USER_ID+" INTEGER NOT NULL,"
                +UserTeamwebColumns.TEAMWEB_ID+" INTEGER NOT NULL,"
                +UserTeamwebColumns.TEAMWEB_NAME+" TEXT,"
                +UserTeamwebColumns.TEAMIE_IS_ADMIN+" INTEGER NOT NULL DEFAULT 0,"
                +UserTeamwebColumns.TEAMIE_ROLE+" TEXT,"
                +UserTeamwebColumns.TEAMIE_TASK+" TEXT,"
                + "UNIQUE (" + UserTeamwebColumns.USER_ID + ", " + UserTeamwebColumns.TEAMWEB_ID+ ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createMessageboardTable(SQLiteDatabase db) {

        // Each post stores its poster's user id and names and its teamweb id. A post id is unique
        // across all teamwebs, so a repeated id replaces the stored post.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.MESSAGEBOARD + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +MessageboardColumns.ID+" INTEGER NOT NULL,"
                +TeamwebReferenceColumns.TEAMWEB_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_FIRSTNAME+" TEXT NOT NULL,"
                +UserReferenceColumns.USER_SURNAME+" TEXT NOT NULL,"
                +MessageboardColumns.MESSAGE+" TEXT NOT NULL,"
                +MessageboardColumns.POST_TIME+" TEXT NOT NULL,"
                + "UNIQUE (" + MessageboardColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createEventTable(SQLiteDatabase db) {

        // Start, end and meeting times are TEXT. END and MEETING_TIME default to the empty string
        // and MY_SIGNUP to 'unknown', so inserts may omit them. Both integer flags default to 0.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.EVENT + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +EventColumns.ID+" INTEGER NOT NULL,"
                +TeamwebReferenceColumns.TEAMWEB_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_FIRSTNAME+" TEXT NOT NULL,"
                +UserReferenceColumns.USER_SURNAME+" TEXT NOT NULL,"
                +EventColumns.CATEGORY+" TEXT NOT NULL,"
                +EventColumns.TITLE+" TEXT NOT NULL,"
                +EventColumns.DESCRIPTION+" TEXT DEFAULT '',"
                +EventColumns.LOCATION+" TEXT DEFAULT '',"
                +EventColumns.NEEDS_DRIVERS+" INTEGER NOT NULL DEFAULT 0,"
                +EventColumns.RECORD_SJAAK_AFHAAK+" INTEGER NOT NULL DEFAULT 0,"
                +EventColumns.POST_TIME+" TEXT NOT NULL,"
                +EventColumns.START+" TEXT NOT NULL,"
                +EventColumns.END+" TEXT NOT NULL DEFAULT '',"
                +EventColumns.MEETING_TIME+" TEXT NOT NULL DEFAULT '',"
                +EventColumns.MY_SIGNUP+" TEXT NOT NULL DEFAULT 'unknown',"
                + "UNIQUE (" + EventColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createEventCommentTable(SQLiteDatabase db) {

        // Comments link to an event only through EVENT_ID, and a comment id is unique across all
        // events.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.EVENT_COMMENT + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +EventCommentColumns.ID+" INTEGER NOT NULL,"
                +EventCommentColumns.EVENT_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_FIRSTNAME+" TEXT NOT NULL,"
                +UserReferenceColumns.USER_SURNAME+" TEXT NOT NULL,"
                +EventCommentColumns.MESSAGE+" TEXT NOT NULL,"
                +EventCommentColumns.POST_TIME+" TEXT NOT NULL,"
                + "UNIQUE (" + EventCommentColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createEventSignUpTable(SQLiteDatabase db) {

        // Sign-ups have no id column of their own and are keyed by event and user, so a user's new
        // answer for an event replaces the earlier row.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.EVENT_SIGNUP + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +EventSignUpColumns.EVENT_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_FIRSTNAME+" TEXT NOT NULL,"
                +UserReferenceColumns.USER_SURNAME+" TEXT NOT NULL,"
                +EventSignUpColumns.SIGNED_UP+" TEXT NOT NULL,"
                +EventSignUpColumns.DRIVE+" TEXT NOT NULL,"
                +EventSignUpColumns.ATTENDED_EVENT+" TEXT NOT NULL,"
                +EventSignUpColumns.LAST_CHANGED_DATE+" TEXT NOT NULL,"
                + "UNIQUE (" + EventSignUpColumns.EVENT_ID + ", " + UserReferenceColumns.USER_ID+ ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createAlbumTable(SQLiteDatabase db) {

        // Albums belong to a teamweb and store their poster's names. DESCRIPTION is the only
        // optional text, and an album id is unique across all teamwebs.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.ALBUM + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +AlbumColumns.ID+" INTEGER NOT NULL,"
                +TeamwebReferenceColumns.TEAMWEB_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_FIRSTNAME+" TEXT NOT NULL,"
                +UserReferenceColumns.USER_SURNAME+" TEXT NOT NULL,"
                +AlbumColumns.TITLE+" TEXT NOT NULL,"
                +AlbumColumns.DESCRIPTION+" TEXT DEFAULT '',"
                +AlbumColumns.POST_TIME+" TEXT NOT NULL,"
                +AlbumColumns.THUMBNAIL+" TEXT NOT NULL,"
                + "UNIQUE (" + AlbumColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createAlbumItemTable(SQLiteDatabase db) {

        // Items carry both their album id and their teamweb id. TYPE defaults to the empty string,
        // and an item id is unique across all albums.
        db.execSQL("CREATE TABLE IF NOT EXISTS "+ Tables.ALBUM_ITEM + " ("
                +BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                +AlbumItemColumns.ID+" INTEGER NOT NULL,"
                +AlbumItemColumns.ALBUM_ID+" INTEGER NOT NULL,"
                +TeamwebReferenceColumns.TEAMWEB_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_ID+" INTEGER NOT NULL,"
                +UserReferenceColumns.USER_FIRSTNAME+" TEXT NOT NULL,"
                +UserReferenceColumns.USER_SURNAME+" TEXT NOT NULL,"
                +AlbumItemColumns.TITLE+" TEXT NOT NULL,"
                +AlbumItemColumns.POST_TIME+" TEXT NOT NULL,"
                + AlbumItemColumns.TYPE+" TEXT DEFAULT '',"
                +AlbumItemColumns.URL+" TEXT NOT NULL,"
                +AlbumItemColumns.THUMBNAIL+" TEXT NOT NULL,"
                + "UNIQUE (" + AlbumItemColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

    private void createAlbumItemCommentTable(SQLiteDatabase db) {

        // Each comment stores both its album id and its item id, matching the
        // album/{albumId}/item/{itemId}/comments path built in TeamwappContract.
        db.execSQL("CREATE TABLE IF NOT EXISTS " + Tables.ALBUM_ITEM_COMMENT + " ("
                + BaseColumns._ID+" INTEGER PRIMARY KEY AUTOINCREMENT,"
                + AlbumItemCommentColumns.ID +" INTEGER NOT NULL,"
                + AlbumItemCommentColumns.ALBUM_ID +" INTEGER NOT NULL,"
                + AlbumItemCommentColumns.ALBUM_ITEM_ID +" INTEGER NOT NULL,"
                + UserReferenceColumns.USER_ID +" INTEGER NOT NULL,"
                + UserReferenceColumns.USER_FIRSTNAME +" TEXT NOT NULL,"
                + UserReferenceColumns.USER_SURNAME +" TEXT NOT NULL,"
                + AlbumItemCommentColumns.MESSAGE +" TEXT NOT NULL,"
                + AlbumItemCommentColumns.POST_TIME +" TEXT NOT NULL,"
                + "UNIQUE (" + AlbumItemCommentColumns.ID + ") ON CONFLICT REPLACE" +
                ")");
    }

	/**
	 * Runs on the writable database, which opens or creates the file first. IF EXISTS makes each
	 * drop a no-op for a missing table. All stored rows are lost.
	 */
	public void resetDatabase() {
		
		SQLiteDatabase db = getWritableDatabase();

		db.execSQL("DROP TABLE IF EXISTS " + Tables.USER);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.USER_TEAMWEB);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.TEAMWEB);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.MESSAGEBOARD);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENT_COMMENT);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.EVENT_SIGNUP);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ALBUM);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ALBUM_ITEM);
        db.execSQL("DROP TABLE IF EXISTS " + Tables.ALBUM_ITEM_COMMENT);
		
		// Calling onCreate directly reuses the fresh-install statements, so a reset database has
		// the same tables as a new one.
		onCreate(db);
	}
}
