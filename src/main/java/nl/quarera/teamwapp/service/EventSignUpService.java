/*
 * Keeps an event's sign-up list and the user's own sign-up state in the local store in step with
 * the server's signup endpoint. The list hook fetches the sign-ups for an event and replaces that
 * event's cached ones. The edit hook sends the user's choice with PUT and, on success, stores the
 * returned sign-up and copies the sent value into the my_signup column of the matching Event row.
 * The create and delete hooks do nothing.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.EventSignUpMapper;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventSignUpService extends BaseActionsIntentService {
    public static final String PARAM_EVENT_ID = "event_id";
    public static final String PARAM_SIGNUP = "signup";

    private static final String URL = "https://www.clubsite.example/api/event/";

    public EventSignUpService() {
        super("EventSignUpService");
    }

    private String getUrl(int event_id) {
        // Event 7 gives the base URL followed by 7/signup; list and edit both use this one path,
        // with no sign-up id in it.
        return URL + event_id + "/signup";
    }

    @Override
    protected void handleListAction(Intent intent) {
        final int event_id = intent.getIntExtra(PARAM_EVENT_ID, 0);

        RequestParams params = getRequestParams();

        getHttpClient().get(getUrl(event_id), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                JSONMapper mapper = new EventSignUpMapper();
                ContentValues[] data = mapper.mapObjectArrayToContentValues(response);

                // Scoped to this event, so the delete followed by bulkInsert replaces only this
                // event's sign-ups.
                Uri uri = TeamwappContract.EventSignUp.buildUri(event_id);

                // Delete old entries and re-insert them.
                getContentResolver().delete(uri, null, null);
                getContentResolver().bulkInsert(uri, data);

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
        // Not used by this service
    }

    @Override
    protected void handleEditAction(Intent intent) {
        final Bundle extras = intent.getExtras();
        final int event_id = extras.getInt(PARAM_EVENT_ID, 0);
        final String signUp = extras.getString(PARAM_SIGNUP);

        String url = getUrl(event_id);

        RequestParams params = getRequestParams();
        // The value read under PARAM_SIGNUP, whose key is signup, is sent under the different key
        // signed_up.
        params.put("signed_up", signUp);

        getHttpClient().put(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new EventSignUpMapper();
                ContentValues data = mapper.mapToContentValues(response);

                getContentResolver().insert(TeamwappContract.EventSignUp.buildUri(event_id), data);

                Uri uri = TeamwappContract.Event.CONTENT_URI;
                ContentValues values = new ContentValues();
                // my_signup gets the value sent in the request, not a field of the server's reply,
                // so the Event row reflects what the user chose.
                values.put("my_signup", signUp);

                // The event id is concatenated into the selection, so for event 7 the update
                // touches the Event rows matching id = 7.
                getContentResolver().update(uri, values, "id = " + event_id, null);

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
        // Not used by this service
    }
}
