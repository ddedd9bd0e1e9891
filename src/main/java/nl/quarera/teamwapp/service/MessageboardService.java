/*
 * Mirrors one teamweb's message board between the server's messageboard endpoint and the local
 * Messageboard table. Listing fetches the messages for a teamweb_id and replaces that teamweb's
 * cached rows. Creating posts a message tied to a teamweb, editing puts new text to a message's
 * own URL, and deleting removes a message by id. Each request uses getHttpClient with base params
 * from getRequestParams. The table is written only in a success callback, so failed or thrown
 * requests leave it unchanged and are reported through sendError or sendException.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.json.MessageboardMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class MessageboardService extends BaseActionsIntentService {
    public static final String PARAM_TEAMWEB_ID = "teamweb_id";
    public static final String PARAM_MESSAGE = "message";

    private static final String URL = "https://www.clubsite.example/api/messageboard/";

    public MessageboardService() {
        super("MessageboardService");
    }

    @Override
    protected void handleListAction(Intent intent) {
        // A missing teamweb_id extra becomes 0, which is then sent as the filter and used in the
        // delete selection.
        final int teamweb_id = intent.getIntExtra(PARAM_TEAMWEB_ID, 0);

        RequestParams params = getRequestParams();
        params.put(PARAM_TEAMWEB_ID, String.valueOf(teamweb_id));

        getHttpClient().get(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                JSONMapper mapper = new MessageboardMapper();
                ContentValues[] data = mapper.mapObjectArrayToContentValues(response);

                // Delete this teamweb's old entries and re-insert them.
                getContentResolver().delete(TeamwappContract.Messageboard.CONTENT_URI, "teamweb_id = ?", new String[]{String.valueOf(teamweb_id)});
                // Inserts into the whole table; only the preceding delete is limited to this
                // teamweb, and it must run first or the new rows would be removed along with the
                // old.
                getContentResolver().bulkInsert(TeamwappContract.Messageboard.CONTENT_URI, data);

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
        final int teamweb_id = extras.getInt(PARAM_TEAMWEB_ID, 0);
        final String message = extras.getString(PARAM_MESSAGE);

        RequestParams params = getRequestParams();
        // The new message is tied to a teamweb through the posted teamweb_id; edit sends only the
        // text because the message id is in the URL.
        params.put(PARAM_TEAMWEB_ID, String.valueOf(teamweb_id));
        params.put(PARAM_MESSAGE, message);

        getHttpClient().post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new MessageboardMapper();
                ContentValues data = mapper.mapToContentValues(response);

                // Stores the row mapped from the server's reply, then returns the request extras
                // through sendSuccess.
                getContentResolver().insert(TeamwappContract.Messageboard.CONTENT_URI, data);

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
    protected void handleEditAction(Intent intent) {
        final Bundle extras = intent.getExtras();
        // The message id is read under the literal key id; a missing id gives 0 and the URL
        // becomes the base followed by 0.
        final int id = extras.getInt("id", 0);
        final String message = extras.getString(PARAM_MESSAGE);

        String url = URL + id;

        RequestParams params = getRequestParams();
        params.put(PARAM_MESSAGE, message);

        getHttpClient().put(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new MessageboardMapper();
                ContentValues data = mapper.mapToContentValues(response);

                // The edited message is written back with insert, as create does, rather than with
                // update.
                getContentResolver().insert(TeamwappContract.Messageboard.CONTENT_URI, data);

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
        final Bundle extras = intent.getExtras();
        final int id = extras.getInt("id", 0);

        String url = URL + id;

        RequestParams params = getRequestParams();

        getHttpClient().delete(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Removes the row whose id column equals the deleted message's id, bound as a
                // selection argument.
                getContentResolver().delete(TeamwappContract.Messageboard.CONTENT_URI, "id = ?", new String[]{String.valueOf(id)});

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
