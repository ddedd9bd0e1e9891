/*
 * Synchronises the events of one teamweb between the server's event endpoint and the local Event
 * table. The list hook fetches the events for a teamweb_id and replaces that teamweb's cached
 * rows. Create and edit send the event fields and store the mapped server reply, while delete
 * removes a row by id once the server accepts it. Network work goes through getHttpClient with the
 * base params from getRequestParams. Local changes happen only inside success callbacks, so
 * failures and exceptions reach the caller through sendError and sendException with the table
 * unchanged.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.EventMapper;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventService extends BaseActionsIntentService {
    public static final String PARAM_TEAMWEB_ID = "teamweb_id";
    public static final String PARAM_CATEGORY = "category";
    public static final String PARAM_TITLE = "title";
    public static final String PARAM_DESCRIPTION = "description";
    public static final String PARAM_LOCATION = "location";
    public static final String PARAM_START = "start";
    public static final String PARAM_END = "end";

    private static final String URL = "https://www.clubsite.example/api/event/";

    public EventService() {
        super("AgendaService");
    }

    @Override
    protected void handleListAction(Intent intent) {
        // With no teamweb_id extra the id is 0, and that 0 is still sent as the filter and used in
        // the delete below.
        final int teamweb_id = intent.getIntExtra(PARAM_TEAMWEB_ID, 0);

        RequestParams params = getRequestParams();
        // The int id is converted to a string for the params; the same constant serves as both the
        // extra key and the query parameter name.
        params.put(PARAM_TEAMWEB_ID, String.valueOf(teamweb_id));

        getHttpClient().get(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                JSONMapper mapper = new EventMapper();
                ContentValues[] data = mapper.mapObjectArrayToContentValues(response);

                // Delete this teamweb's old entries and re-insert them.
                getContentResolver().delete(TeamwappContract.Event.CONTENT_URI, "teamweb_id = ?", new String[]{String.valueOf(teamweb_id)});
                // Rows go into the whole Event table rather than a teamweb-scoped uri, so only the
                // earlier teamweb_id selection limits the delete, which leaves other teamwebs'
                // events in place; it must run before this insert.
                getContentResolver().bulkInsert(TeamwappContract.Event.CONTENT_URI, data);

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
        // Each string field is read from the extras; any that are absent come back as null and are
        // still passed to params.put.
        final int teamweb_id = extras.getInt(PARAM_TEAMWEB_ID, 0);
        final String category = extras.getString(PARAM_CATEGORY);
        final String title = extras.getString(PARAM_TITLE);
        final String description = extras.getString(PARAM_DESCRIPTION);
        final String location = extras.getString(PARAM_LOCATION);
        final String start = extras.getString(PARAM_START);
        final String end = extras.getString(PARAM_END);

        RequestParams params = getRequestParams();
        // Unlike edit, create also sends teamweb_id to tie the new event to a teamweb; edit
        // addresses the event by id in the URL instead.
        params.put(PARAM_TEAMWEB_ID, String.valueOf(teamweb_id));
        params.put(PARAM_CATEGORY, category);
        params.put(PARAM_TITLE, title);
        params.put(PARAM_DESCRIPTION, description);
        params.put(PARAM_LOCATION, location);
        params.put(PARAM_START, start);
        params.put(PARAM_END, end);

        getHttpClient().post(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new EventMapper();
                ContentValues data = mapper.mapToContentValues(response);

                // The stored row is mapped from the server's reply, not from the extras that were
                // sent.
                getContentResolver().insert(TeamwappContract.Event.CONTENT_URI, data);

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
        // The event id is read under the literal key id; if it is absent it is 0 and the request
        // goes to the base URL followed by 0.
        final int id = extras.getInt("id", 0);
        final String category = extras.getString(PARAM_CATEGORY);
        final String title = extras.getString(PARAM_TITLE);
        final String description = extras.getString(PARAM_DESCRIPTION);
        final String location = extras.getString(PARAM_LOCATION);
        final String start = extras.getString(PARAM_START);
        final String end = extras.getString(PARAM_END);

        // URL already ends in a slash, so id 42 yields the base URL followed by 42.
        String url = URL + id;

        RequestParams params = getRequestParams();
        params.put(PARAM_CATEGORY, category);
        params.put(PARAM_TITLE, title);
        params.put(PARAM_DESCRIPTION, description);
        params.put(PARAM_LOCATION, location);
        params.put(PARAM_START, start);
        // Only end is optional on edit: a null end is left out of the request, while the other
        // fields are sent even when null.
        if (end != null) {
            params.put(PARAM_END, end);
        }

        getHttpClient().put(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new EventMapper();
                ContentValues data = mapper.mapToContentValues(response);

                // The edited event is stored with insert into the Event table, the same call
                // create uses.
                getContentResolver().insert(TeamwappContract.Event.CONTENT_URI, data);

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
                // Deletes by the id column with the id bound as a selection argument, and only
                // after the server has reported success.
                getContentResolver().delete(TeamwappContract.Event.CONTENT_URI, "id = ?", new String[]{String.valueOf(id)});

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
