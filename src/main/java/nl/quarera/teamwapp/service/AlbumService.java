/*
 * Syncs a teamweb's albums with the club-site API through the four base actions. Listing sends the
 * teamweb id as a query parameter and swaps that teamweb's local rows for the server's array.
 * Create and edit send title and description, then store the album object the server returns, and
 * delete removes the local row only after the server confirms. Every outcome reaches the caller's
 * status receiver through the base class senders.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.AlbumMapper;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumService extends BaseActionsIntentService {

	/**
	 * This key is used both as an intent extra and as a request parameter name.
	 */
	public static final String PARAM_TEAMWEB_ID = "teamweb_id";
	public static final String PARAM_TITLE = "title";
	public static final String PARAM_DESCRIPTION = "description";
	
	private static final String URL = "https://www.clubsite.example/api/album/";
	
	public AlbumService() {
		super("AlbumService");
	}

	@Override
	protected void handleListAction(Intent intent) {
		final int teamwebId = intent.getIntExtra(PARAM_TEAMWEB_ID, 0);
		
		RequestParams params = getRequestParams();
		// The id is sent as its decimal string, so a missing extra sends "0".
		params.put(PARAM_TEAMWEB_ID, String.valueOf(teamwebId));
				
		getHttpClient().get(URL, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				JSONMapper jsonMapper = new AlbumMapper();
				// The delete below is filtered by teamweb_id, so albums of other teamwebs stay in
				// the table while this teamweb's set is fully replaced.
				ContentValues[] values = jsonMapper
						.mapObjectArrayToContentValues(response);

				// Delete this teamweb's existing records
				getContentResolver().delete(TeamwappContract.Album.CONTENT_URI,
						"teamweb_id = ?", new String[] { String.valueOf(teamwebId) });

				// Insert new records
				getContentResolver().bulkInsert(
						TeamwappContract.Album.CONTENT_URI, values);

				// Send a success message
				sendSuccess();
			}

			@Override
			public void onFailure(JSONObject errorResponse) {
				sendError(errorResponse);
			}
			
			@Override
			public void onException(Throwable e) {
				sendException(e);
			}
		});
	}

	@Override
	protected void handleCreateAction(Intent intent) {
		final Bundle extras = intent.getExtras();
		// The teamweb id ties the new album to its owner on the server, and the returned object
		// carries it into the local table.
		final int teamwebId = extras.getInt(PARAM_TEAMWEB_ID, 0);
		String title = extras.getString(PARAM_TITLE);
		String description = extras.getString(PARAM_DESCRIPTION);
	
		RequestParams params = getRequestParams();

		params.put(PARAM_TEAMWEB_ID, String.valueOf(teamwebId));
		params.put(PARAM_TITLE, title);
		params.put(PARAM_DESCRIPTION, description);
		
		// Create posts to the bare collection URL, and the new album's id comes back only in the
		// server response.
		getHttpClient().post(URL, params, new JsonHttpResponseHandler() {
			
			public void onSuccess(JSONObject response) {
				JSONMapper jsonMapper = new AlbumMapper();
				getContentResolver().insert(TeamwappContract.Album.CONTENT_URI, jsonMapper.mapToContentValues(response));
				
				sendSuccess(extras);
			}
			
			public void onFailure(JSONObject errorResponse) {
				sendError(errorResponse);
			}
			
			@Override
			public void onException(Throwable e) {
				sendException(e);
			}
		});
	}

	@Override
	protected void handleEditAction(Intent intent) {
		final Bundle extras  = intent.getExtras();

		// The album id selects the resource, for example id 5 gives URL + "5".
		int id = extras.getInt(PARAM_ID, 0);
		String title = extras.getString(PARAM_TITLE);
		String description = extras.getString(PARAM_DESCRIPTION);
		
		String url = URL + id;
				
		RequestParams params = getRequestParams();
		
		// Only title and description are sent, so an edit cannot move the album to another
		// teamweb.
		params.put(PARAM_TITLE, title);
		params.put(PARAM_DESCRIPTION, description);
		
		getHttpClient().put(url, params, new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				JSONMapper jsonMapper = new AlbumMapper();
				// The updated album from the server is written through insert on the table URI,
				// the same way as a newly created one.
				getContentResolver().insert(TeamwappContract.Album.CONTENT_URI, jsonMapper.mapToContentValues(response));
				
				sendSuccess(extras);
			}
			
			@Override
			public void onFailure(JSONObject errorResponse) {
				sendError(errorResponse);
			}
			
			@Override
			public void onException(Throwable e) {
				sendException(e);
			}
		});
	}

	@Override
	protected void handleDeleteAction(Intent intent) {
		final Bundle extras  = intent.getExtras();
		int id = extras.getInt(PARAM_ID, 0);
		
		// The delete request targets the single-album URL built from the id extra.
		String url = URL + id;
		
		getHttpClient().delete(url, getRequestParams(), new JsonHttpResponseHandler() {
			
			@Override
			public void onSuccess(JSONObject response) {
				// The local row is removed only after the server has accepted the delete, so a
				// failed request leaves the cache unchanged.
				getContentResolver().delete(TeamwappContract.Album.buildUri(id), null, null);
				sendSuccess(extras);
			}
			
			@Override
			public void onFailure(JSONObject errorResponse) {
				sendError(errorResponse);
			}
			
			@Override
			public void onException(Throwable e) {
				sendException(e);
			}
		});
	}
}
