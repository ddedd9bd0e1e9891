/*
 * Syncs the items of one album with the club-site API and uploads new photos to it. A list request
 * replaces every locally stored item of the album with the server's array. Create looks up the
 * chosen photo in the MediaStore and attaches the file as a multipart part before posting, and
 * delete removes the item on the server before removing its local row. Edit does nothing and sends
 * no result.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.AlbumItemMapper;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class AlbumItemService extends BaseActionsIntentService{

	public static final String PARAM_ALBUM_ID = "album_id";
	public static final String PARAM_PHOTO_URI = "photo_uri";
	private static final String URL = "https://www.clubsite.example/api/album/";
	
	public AlbumItemService() {
		super("AlbumItemService");
	}
	
	/**
	 * For albumId 3 this gives URL + "3/item", and the two-argument form appends the item id,
	 * giving URL + "3/item/9".
	 */
	private String getUrl(int albumId) {
		return URL + albumId + "/item";
	}
	
	private String getUrl(int albumId, int id) {
		return getUrl(albumId) + "/" + id;
	}

	@Override
	protected void handleListAction(Intent intent) {
		final int albumId = intent.getIntExtra(PARAM_ALBUM_ID, 0);
		
		RequestParams params = getRequestParams();
				
		getHttpClient().get(getUrl(albumId), params, new JsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				JSONMapper mapper = new AlbumItemMapper();
				ContentValues[] albumItems = mapper
						.mapObjectArrayToContentValues(response);

				// Stored rows are scoped per album, so refreshing one album leaves the items of
				// other albums untouched.
				Uri uri = TeamwappContract.AlbumItem.buildUri(albumId);

				// Delete existing records
				getContentResolver().delete(uri, null, null);

				// Insert new records
				getContentResolver().bulkInsert(uri, albumItems);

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
		// Editing album items is not supported
	}

	@Override
	protected void handleDeleteAction(Intent intent) {
		final Bundle extras  = intent.getExtras();
		// A missing id extra becomes 0, and 0 is then used in both the request URL and the
		// provider URI.
		int id = extras.getInt(PARAM_ID, 0);
		final int albumId = extras.getInt(PARAM_ALBUM_ID, 0);

		String url = getUrl(albumId, id);
		
		getHttpClient().delete(url, getRequestParams(), new JsonHttpResponseHandler() {
		
			public void onSuccess(JSONObject response) {
				getContentResolver().delete(TeamwappContract.AlbumItem.buildUri(albumId, id), null, null);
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

		// The album id is read from the intent itself, while the extras bundle is kept only so it
		// can be echoed back on success.
		final int albumId = intent.getIntExtra(PARAM_ALBUM_ID, 0);
		Uri photoUri = intent.getParcelableExtra(PARAM_PHOTO_URI);
			
		RequestParams params = getRequestParams();

		// Marks the upload as a photo item, alongside the base credential parameters.
		params.put("type", "photo");
		
		Cursor photoCursor = null;
		try {
		    // Queries only the file path, display name and MIME type of the picked image, which
		    // the multipart part below needs.
		    photoCursor = 
					MediaStore.Images.Media.query(getContentResolver(), photoUri, new String[] { MediaStore.Images.Media.DATA, MediaStore.Images.Media.DISPLAY_NAME, MediaStore.Images.Media.MIME_TYPE});
			
			// When the cursor is empty, the getString calls below throw, and the catch block
			// reports that exception.
			photoCursor.moveToFirst();
			
			String imagePath = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Images.Media.DATA));
			String imageName = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Images.Media.DISPLAY_NAME));
			String mimeType = photoCursor.getString(photoCursor.getColumnIndex(MediaStore.Images.Media.MIME_TYPE));
			
			File file = new File(imagePath);
			
			// Opens the file on disk and attaches it under the key "photo" with its original name
			// and MIME type.
			params.put("photo", new BufferedInputStream(new FileInputStream(file)), imageName, mimeType);
		} catch (Exception e) {
			sendException(e);
			return;
		} finally {
			// The cursor is closed whether the lookup succeeded or not.
			if (photoCursor != null) {
				photoCursor.close();
			}
		}
		
		getHttpClient().post(getUrl(albumId), params, new JsonHttpResponseHandler() {
			
			public void onSuccess(JSONObject response) {
				JSONMapper mapper = new AlbumItemMapper();
				
				// The item the server returns is added to this album's local items.
				getContentResolver().insert(TeamwappContract.AlbumItem.buildUri(albumId), mapper.mapToContentValues(response));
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
