/*
 * Keeps the locally stored comments of one album item in step with the club-site API. Each handler
 * reads album id, item id and, for edit and delete, the comment id from the intent, then builds a
 * nested URL and sends a request with the shared credential parameters. On success, a JSON
 * response is mapped to ContentValues and written under the matching provider URI, and the result
 * is reported through the status receiver. Failure responses and exceptions are passed straight to
 * sendError and sendException.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.AlbumItemCommentMapper;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumItemCommentService extends BaseActionsIntentService{

	public static final String PARAM_ALBUM_ID = "album_id";
	public static final String PARAM_ALBUM_ITEM_ID = "album_item_id";
	public static final String PARAM_MESSAGE = "message";
	private static final String URL = "https://www.clubsite.example/api/album/";
	
	public AlbumItemCommentService() {
		super("AlbumItemCommentService");
	}
	
	/**
	 * Builds the collection URL, for example albumId 3 and albumItemId 7 give URL +
	 * "3/item/7/comment".
	 */
	private String getUrl(int albumId, int albumItemId) {
		return URL + albumId + "/item/" + albumItemId + "/comment";
	}
	
	/**
	 * Appends the comment id to the collection URL, so (3, 7, 12) gives URL +
	 * "3/item/7/comment/12".
	 */
	private String getUrl(int albumId, int albumItemId, int albumItemCommentId) {
		return getUrl(albumId, albumItemId) + "/" + albumItemCommentId;
	}


	@Override
	protected void handleListAction(Intent intent) {
		// A missing extra falls back to 0, and that 0 still goes into the URL and the provider
		// URI.
		final int albumId = intent.getIntExtra(PARAM_ALBUM_ID, 0);
		final int albumItemId = intent.getIntExtra(PARAM_ALBUM_ITEM_ID, 0);
		
		// The base parameters carry apikey, username, password and limit "50", so one list call
		// asks the server for at most 50 comments.
		RequestParams params = getRequestParams();
				
		getHttpClient().get(getUrl(albumId, albumItemId), params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				JSONMapper mapper = new AlbumItemCommentMapper();
				ContentValues[] commentValues = mapper
						.mapObjectArrayToContentValues(response);

				// The list is scoped to this album item, so the delete below clears only this
				// item's comments before the fresh set is inserted.
				Uri uri = TeamwappContract.AlbumItemComment.buildUri(albumId, albumItemId);

				// Delete existing records
				getContentResolver().delete(uri, null, null);

				// Insert new records
				getContentResolver().bulkInsert(uri, commentValues);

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
	protected void handleEditAction(Intent intent) {
		// The intent must carry extras, because the bundle is read directly and later sent back
		// unchanged to the receiver on success.
		final Bundle extras = intent.getExtras();
		int id = extras.getInt(PARAM_ID, 0);
		final int albumId = extras.getInt(PARAM_ALBUM_ID, 0);
		final int albumItemId = extras.getInt(PARAM_ALBUM_ITEM_ID, 0);
		String message = extras.getString(PARAM_MESSAGE);

		String url = getUrl(albumId, albumItemId, id);

		RequestParams params = getRequestParams();
		// The new comment text is the only field sent besides the base parameters.
		params.put(PARAM_MESSAGE, message);

		getHttpClient().put(url, params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONObject response) {
				JSONMapper mapper = new AlbumItemCommentMapper();

				// The comment object returned by the server is inserted under the item's comment
				// URI, not under the single-comment URI.
				getContentResolver().insert(TeamwappContract.AlbumItemComment.buildUri(albumId, albumItemId), mapper.mapToContentValues(response));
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
		final int albumId = extras.getInt(PARAM_ALBUM_ID, 0);
		final int albumItemId = extras.getInt(PARAM_ALBUM_ITEM_ID, 0);

		String url = getUrl(albumId, albumItemId, id);
		
		getHttpClient().delete(url, getRequestParams(), new JsonHttpResponseHandler() {
		
			public void onSuccess(JSONObject response) {
				// Only the local row for this one comment is removed, using the three-part URI
				// that matches the request URL.
				getContentResolver().delete(TeamwappContract.AlbumItemComment.buildUri(albumId, albumItemId, id), null, null);
				sendSuccess(extras);
			}
			
			public void onFailure(JSONObject errorResponse) {
				sendError(errorResponse);
			};
			
			@Override
			public void onException(Throwable e) {
				sendException(e);
			}
		});

	}

	@Override
	protected void handleCreateAction(Intent intent) {
		final Bundle extras = intent.getExtras();
		final int albumId = extras.getInt(PARAM_ALBUM_ID, 0);
		final int albumItemId = extras.getInt(PARAM_ALBUM_ITEM_ID, 0);
		// Without a message extra, getString yields null and that null is what gets put into the
		// request parameters.
		String message = extras.getString(PARAM_MESSAGE);
		
		RequestParams params = getRequestParams();
		params.put(PARAM_MESSAGE, message);

		// The POST goes to the collection URL, and on success the server's new comment is stored
		// locally and the request extras are echoed to the receiver.
		getHttpClient().post(getUrl(albumId, albumItemId), params, new JsonHttpResponseHandler() {
			
			public void onSuccess(JSONObject response) {
				JSONMapper mapper = new AlbumItemCommentMapper();
				
				getContentResolver().insert(TeamwappContract.AlbumItemComment.buildUri(albumId, albumItemId), mapper.mapToContentValues(response));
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
}
