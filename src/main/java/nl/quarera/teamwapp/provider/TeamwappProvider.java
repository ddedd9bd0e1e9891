/*
 * Maps content URIs for users, team memberships, the messageboard, events and albums onto SQLite
 * tables from the helper that getDatabaseHelper returns. One static UriMatcher turns each incoming
 * URI into an integer code. query, insert, delete and update each switch on that code, pick the
 * table, and narrow the rows using ids read from the path through TeamwappContract helpers. Writes
 * call notifyChange on the URI they were given, and a membership insert also notifies the matching
 * teamies URI, so observers of either URI can reload.
 */
package nl.quarera.teamwapp.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Content provider for the authority "nl.quarera.teamwapp". Each URI shape maps to one table, or
 * to one join for teamies. Any URI not registered in buildUriMatcher makes query, insert, delete
 * and update throw UnsupportedOperationException.
 */
public class TeamwappProvider extends BaseContentProvider {

	/**
	 * Read by query and passed straight through as the SQL LIMIT, so "event?limit=10" returns at
	 * most ten Event rows; when the parameter is absent getQueryParameter returns null and no
	 * LIMIT is applied.
	 */
	public static final String QUERY_PARAMETER_LIMIT = "limit";
	
	// Define URIMatcher integer constants
	private static final int URIMATCHER_USERS = 100;
	/**
	 * Every code must differ from every other and from UriMatcher.NO_MATCH; two patterns sharing a
	 * code would send both URIs down the same branch in every method.
	 */
	private static final int URIMATCHER_USERS_ID = 101;
	private static final int URIMATCHER_USERS_ID_QUARERA = 102;
	
	/**
	 * Only the form with a team id is registered, so a bare "teamies" URI falls to the default
	 * branch and throws.
	 */
	private static final int URIMATCHER_TEAMIES = 103;
	
	private static final int URIMATCHER_MESSAGEBOARD = 104;
	private static final int URIMATCHER_MESSAGEBOARD_ID = 105;
	
	private static final int URIMATCHER_EVENT = 106;
	private static final int URIMATCHER_EVENT_ID = 107;
	private static final int URIMATCHER_EVENT_ID_COMMENT = 108;
	private static final int URIMATCHER_EVENT_ID_COMMENT_ID = 109;
	private static final int URIMATCHER_EVENT_ID_SIGNUP = 110;
	
	private static final int URIMATCHER_ALBUM = 111;
	private static final int URIMATCHER_ALBUM_ID = 112;
	private static final int URIMATCHER_ALBUM_ID_ITEM = 113;
	private static final int URIMATCHER_ALBUM_ID_ITEM_ID = 114;
	private static final int URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT = 115;
	private static final int URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT_ID = 116;
	
	/**
	 * Built once when the class loads, so every provider method matches against the same pattern
	 * table.
	 */
	private static final UriMatcher uriMatcher = buildUriMatcher();
	
	// Build UriMatcher
	private static UriMatcher buildUriMatcher() {
		// NO_MATCH is what match returns for unregistered URIs; no case label uses it, so such
		// URIs reach the default branches.
		final UriMatcher matcher = new UriMatcher(UriMatcher.NO_MATCH);
		// URIs that insert returns or notifies come from TeamwappContract builders; they only
		// route back here if they carry this same authority.
		final String authority = "nl.quarera.teamwapp";
		
		matcher.addURI(authority, "users", URIMATCHER_USERS);
		// "*" matches exactly one path segment. So "users/5" resolves here and "users/5/quarera"
		// resolves to the next entry; neither shadows the other.
		matcher.addURI(authority, "users/*", URIMATCHER_USERS_ID);
		matcher.addURI(authority, "users/*/quarera", URIMATCHER_USERS_ID_QUARERA);
		
		matcher.addURI(authority, "teamies/*", URIMATCHER_TEAMIES);
		
		matcher.addURI(authority, "messageboard", URIMATCHER_MESSAGEBOARD);
		matcher.addURI(authority, "messageboard/*", URIMATCHER_MESSAGEBOARD_ID);
		
		matcher.addURI(authority, "event", URIMATCHER_EVENT);
		matcher.addURI(authority, "event/*", URIMATCHER_EVENT_ID);
		// The third segment tells these three apart, so "event/4/comments" and "event/4/signup"
		// never collide with "event/4".
		matcher.addURI(authority, "event/*/comments", URIMATCHER_EVENT_ID_COMMENT);
		matcher.addURI(authority, "event/*/comments/*", URIMATCHER_EVENT_ID_COMMENT_ID);
		matcher.addURI(authority, "event/*/signup", URIMATCHER_EVENT_ID_SIGNUP);
		
		matcher.addURI(authority, "album", URIMATCHER_ALBUM);
		matcher.addURI(authority, "album/*", URIMATCHER_ALBUM_ID);
		matcher.addURI(authority, "album/*/item", URIMATCHER_ALBUM_ID_ITEM);
		matcher.addURI(authority, "album/*/item/*", URIMATCHER_ALBUM_ID_ITEM_ID);
		matcher.addURI(authority, "album/*/item/*/comments", URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT);
		matcher.addURI(authority, "album/*/item/*/comments/*", URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT_ID);
		
		return matcher;
	}

	@Override
	public String getType(Uri uri) {
		// Returns null for every URI, so no MIME type is reported for any of them.
		return null;
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection,
			String[] selectionArgs, String sortOrder) {
		final SQLiteDatabase db = getDatabaseHelper().getReadableDatabase();
		// A fresh builder is needed on each call because setTables and appendWhere keep their
		// state on the builder.
		final SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
		final int match = uriMatcher.match(uri);
		Cursor c;
		
		String limit = uri.getQueryParameter(QUERY_PARAMETER_LIMIT);
		
		switch (match) {
	        case URIMATCHER_USERS: {
	        	qBuilder.setTables("User");
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_USERS_ID: {
	        	qBuilder.setTables("User");
	        	// SQLiteQueryBuilder joins appendWhere text and the caller's selection with AND,
	        	// so "users/5" with selection "name = ?" runs WHERE (id = 5) AND (name = ?).
	        	qBuilder.appendWhere("id = " + TeamwappContract.Users.getId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_USERS_ID_QUARERA: {
	        	// The quarera path reads the user's membership rows from UserTeamweb, not the User
	        	// row itself.
	        	qBuilder.setTables("UserTeamweb");
	        	qBuilder.appendWhere("user_id = " + TeamwappContract.Users.getId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_TEAMIES: {
	        	// Any column name both tables share must be qualified with "ut." or "u." in the
	        	// projection, selection and sortOrder, or SQLite rejects it as ambiguous.
	        	qBuilder.setTables("UserTeamweb AS ut INNER JOIN User AS u ON ut.user_id = u.id");
	        	qBuilder.appendWhere("ut.teamweb_id = " + TeamwappContract.Teamies.getTeamwebId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_MESSAGEBOARD: {
	        	qBuilder.setTables("Messageboard");
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_MESSAGEBOARD_ID: {
	        	qBuilder.setTables("Messageboard");
	        	qBuilder.appendWhere("id = " + TeamwappContract.Messageboard.getId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_EVENT: {
	        	qBuilder.setTables("Event");
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_EVENT_ID: {
	        	qBuilder.setTables("Event");
	        	qBuilder.appendWhere("id = " + TeamwappContract.Event.getId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_EVENT_ID_COMMENT: {
	        	qBuilder.setTables("EventComment");
	        	qBuilder.appendWhere("event_id = " + TeamwappContract.EventComment.getEventId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_EVENT_ID_COMMENT_ID: {
	        	qBuilder.setTables("EventComment");
	        	qBuilder.appendWhere("id = " + TeamwappContract.EventComment.getId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_EVENT_ID_SIGNUP: {
	        	qBuilder.setTables("EventSignUp");
	        	qBuilder.appendWhere("event_id = " + TeamwappContract.EventSignUp.getEventId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_ALBUM: {
	        	qBuilder.setTables("Album");
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_ALBUM_ID: {
	        	qBuilder.setTables("Album");
	        	qBuilder.appendWhere("id = " + TeamwappContract.Album.getId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_ALBUM_ID_ITEM: {
	        	qBuilder.setTables("AlbumItem");
	        	// The listing adds a fixed type = 'photo' filter, so "album/2/item" returns only
	        	// photo items of album 2, while the by-id branch below applies no type filter.
	        	qBuilder.appendWhere("album_id = " + TeamwappContract.AlbumItem.getAlbumId(uri) + " AND type = 'photo'");
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_ALBUM_ID_ITEM_ID: {
	        	qBuilder.setTables("AlbumItem");
	        	// Both ids must match, so asking for item 9 under an album it does not belong to
	        	// yields an empty cursor.
	        	qBuilder.appendWhere("id = " + TeamwappContract.AlbumItem.getItemId(uri) + " AND album_id = " + TeamwappContract.AlbumItem.getAlbumId(uri));
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT: {
	        	qBuilder.setTables("AlbumItemComment");
	        	qBuilder.appendWhere("album_item_id = " + TeamwappContract.AlbumItemComment.getItemId(uri)); 
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        case URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT_ID: {
	        	qBuilder.setTables("AlbumItemComment");
	        	qBuilder.appendWhere("id = " + TeamwappContract.AlbumItemComment.getCommentId(uri) 
	        			+ " AND album_item_id = " + TeamwappContract.AlbumItemComment.getItemId(uri)); 
	        	c = qBuilder.query(db, projection, selection, selectionArgs, null, null, sortOrder, limit);
	        	break;
	        }
	        default: {
	            throw new UnsupportedOperationException("Unknown uri: " + uri);
	        }
		}
		
		return c;
	}
	
	@Override
	public Uri insert(Uri uri, ContentValues values) {
		// insertOrThrow throws on a constraint failure, which skips both the notification and the
		// building of newUri.
		final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		final int match = uriMatcher.match(uri);
		
		Uri newUri;

		switch(match) {
			case URIMATCHER_USERS: {
				db.insertOrThrow("User", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				// The returned URI uses the id the caller put in values, not the row id that
				// insertOrThrow returns, so callers must supply "id" themselves.
				newUri = TeamwappContract.Users.buildUri(values.getAsInteger("id"));
				break;
			}
			case URIMATCHER_USERS_ID_QUARERA: {
				// The user id from the path overwrites any user_id already in values, and this put
				// changes the caller's ContentValues object.
				values.put("user_id", TeamwappContract.Users.getId(uri));
				db.insertOrThrow("UserTeamweb", null, values);
				// Two notifications:
				// - For people looking at the user-quarera of a user
				getContext().getContentResolver().notifyChange(uri, null);
				// - For people looking at the teamies of a teamweb
				getContext().getContentResolver().notifyChange(TeamwappContract.Teamies.buildUri(values.getAsInteger("teamweb_id")), null);
				// A membership row gets no URI of its own, so Uri.EMPTY is returned instead.
				newUri = Uri.EMPTY;
				break;
			}
			
			case URIMATCHER_MESSAGEBOARD: {
				db.insertOrThrow("Messageboard", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = TeamwappContract.Messageboard.buildUri(values.getAsInteger("id"));
				break;
			}
			
			case URIMATCHER_EVENT: {
				// Store a literal "null" end as an empty string
				if ("null".equals(values.getAsString("end"))) {
					// Only the exact string "null" is replaced; when the key is absent getAsString
					// returns null, the equals test fails, and nothing is stored for end.
					values.put("end", "");
				}
				db.insertOrThrow("Event", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = TeamwappContract.Event.buildUri(values.getAsInteger("id"));
				break;
			}
			
			case URIMATCHER_EVENT_ID_COMMENT: {
				int eventId = TeamwappContract.EventComment.getEventId(uri);
				values.put("event_id", eventId);
				db.insertOrThrow("EventComment", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				
				// The returned URI is built from the event id alone, not from any id of the new
				// comment.
				newUri = TeamwappContract.EventComment.buildUri(eventId);
				break;
			}
			
			case URIMATCHER_EVENT_ID_SIGNUP: {
				int eventId = TeamwappContract.EventSignUp.getEventId(uri);
				values.put("event_id", eventId);
				db.insertOrThrow("EventSignUp", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				newUri = TeamwappContract.EventSignUp.buildUri(eventId);
				break;
			}
			
			case URIMATCHER_ALBUM: {
				db.insertOrThrow("Album", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				
				newUri = TeamwappContract.Album.buildUri(values.getAsInteger("id"));
				break;
			}
			
			case URIMATCHER_ALBUM_ID_ITEM: {
				int albumId = TeamwappContract.AlbumItem.getAlbumId(uri);
				
				values.put("album_id", albumId);
				db.insertOrThrow("AlbumItem", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				
				// The item URI needs both the album id from the path and the item id the caller
				// supplied in values.
				newUri = TeamwappContract.AlbumItem.buildUri(albumId, values.getAsInteger("id"));
				break;
			}
			
			case URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT: {
				int albumId = TeamwappContract.AlbumItemComment.getAlbumId(uri);
				int itemId = TeamwappContract.AlbumItemComment.getItemId(uri);
				
				// Both path ids are written into the comment row, overriding any values the caller
				// passed for these keys.
				values.put("album_id", albumId);
				values.put("album_item_id", itemId);
				
				db.insertOrThrow("AlbumItemComment", null, values);
				getContext().getContentResolver().notifyChange(uri, null);
				
				newUri = TeamwappContract.AlbumItemComment.buildUri(albumId, itemId, values.getAsInteger("id"));
				break;
			}
			
			default: {
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}

		return newUri;
	}
	
	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		final int match = uriMatcher.match(uri);
		int count;
		
		// Passing "1" as the where clause makes SQLite delete every row and still report the
		// count; for example, deleting "event" with a null selection empties Event and returns its
		// row count.
		if (selection == null) {
			selection = "1";
		}
		
		switch(match) {
			case URIMATCHER_USERS: {
				count = db.delete("User", selection, selectionArgs);
				break;
			}
			case URIMATCHER_USERS_ID: {
				// Id branches build their own parameterised clause and ignore the caller's
				// selection and selectionArgs entirely.
				String uriSelection = "id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.Users.getId(uri)) };
				
				count = db.delete("User", uriSelection, uriSelectionArgs);
				break;
			}
			case URIMATCHER_USERS_ID_QUARERA: {
				String uriSelection = "user_id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.Users.getId(uri)) };
				
				count = db.delete("UserTeamweb", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_MESSAGEBOARD: {
				count = db.delete("Messageboard", selection, selectionArgs);
				break;
			}
			
			case URIMATCHER_MESSAGEBOARD_ID: {
				String uriSelection = "id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.Messageboard.getId(uri)) };
				
				count = db.delete("Messageboard", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_EVENT: {
				count = db.delete("Event", selection, selectionArgs);
				break;
			}
			
			case URIMATCHER_EVENT_ID: {
				String uriSelection = "id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.Event.getId(uri)) };
				
				count = db.delete("Event", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_EVENT_ID_COMMENT: {
				// Removes every comment of the event in the path, not just one.
				String uriSelection = "event_id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.EventComment.getEventId(uri)) };
				
				count = db.delete("EventComment", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_EVENT_ID_COMMENT_ID: {
				String uriSelection = "id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.EventComment.getId(uri)) };
				
				count = db.delete("EventComment", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_EVENT_ID_SIGNUP: {
				String uriSelection = "event_id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.EventSignUp.getEventId(uri)) };
				
				count = db.delete("EventSignUp", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_ALBUM: {
				count = db.delete("Album", selection, selectionArgs);
				break;
			}
			
			case URIMATCHER_ALBUM_ID: {
				String uriSelection = "id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.Album.getId(uri)) };
				
				count = db.delete("Album", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_ALBUM_ID_ITEM: {
				String uriSelection = "album_id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.AlbumItem.getAlbumId(uri)) };
				
				count = db.delete("AlbumItem", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_ALBUM_ID_ITEM_ID: {
				String uriSelection = "id = ?";
				// Only the item id narrows this delete; the album id in the path is not used here.
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.AlbumItem.getItemId(uri)) };
				
				count = db.delete("AlbumItem", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT: {
				String uriSelection = "album_item_id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.AlbumItemComment.getItemId(uri)) };
				
				count = db.delete("AlbumItemComment", uriSelection, uriSelectionArgs);
				break;
			}
			
			case URIMATCHER_ALBUM_ID_ITEM_ID_COMMENT_ID: {
				String uriSelection = "id = ?";
				String[] uriSelectionArgs = new String[] { String.valueOf(TeamwappContract.AlbumItemComment.getCommentId(uri)) };
				
				count = db.delete("AlbumItemComment", uriSelection, uriSelectionArgs);
				break;
			}
			
			default: {
				// Unknown URIs throw before the notification below, so observers are not told of a
				// change.
				throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		
		// Runs for every matched URI even when count is 0, and only the URI passed in is notified,
		// not its parent or child URIs.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection,
			String[] selectionArgs) {
		final SQLiteDatabase db = getDatabaseHelper().getWritableDatabase();
		
		// Only the membership and event-list shapes can be updated; every other URI, even one that
		// matches, throws below.
		final int match = uriMatcher.match(uri);
		int count;
		
		switch(match) {
			// The caller's selection is kept in parentheses and "user_id = ?" is appended, so the
			// user id must be the last argument. For selection "teamweb_id = ?", args ["7"] and path
			// user 3, the clause becomes "(teamweb_id = ?) AND user_id = ?" with args ["7", "3"].
			case URIMATCHER_USERS_ID_QUARERA: {
				// Start from the given selection args, or none
				List<String> queryArgs = Arrays.asList(selectionArgs == null ? new String[] {} : selectionArgs);
				
				// Make mutable copy of the fixed-size list
				queryArgs = new ArrayList<String>(queryArgs);
				// Add to the back so we won't have to replace selectionArgs
				queryArgs.add(String.valueOf(TeamwappContract.Users.getId(uri)));
				
				// The key columns are never updated
				values.remove("user_id");
				// Removing these keys changes the caller's ContentValues, so both keys are gone
				// from it after update returns.
				values.remove("teamweb_id");
				
				// If values held only the two key columns it is now empty, and
				// SQLiteDatabase.update throws IllegalArgumentException for empty values.
				count = db.update("UserTeamweb", values, 
						selection == null ? "user_id = ?" : "(" + selection + ") AND user_id = ?", 
						queryArgs.toArray(new String[queryArgs.size()]));
				break;
			}
			case URIMATCHER_EVENT: {
				// The caller's selection passes through unchanged, so a null selection updates
				// every Event row.
				count = db.update("Event", values, selection, selectionArgs);
				break;
			}
			default: {
	            throw new UnsupportedOperationException("Unknown uri: " + uri);
			}
		}
		
		// Notifies only the exact URI given; unlike insert, a membership update sends no teamies
		// notification.
		getContext().getContentResolver().notifyChange(uri, null);
		return count;
	}

}
