/*
 * Keeps the local comment rows of one event in step with the server's comment endpoint for that
 * event. Each action hook reads ids and text from the intent, builds a path under the event with
 * getUrl, and sends a GET, POST, PUT or DELETE through getHttpClient with the base params from
 * getRequestParams. Only the success callback writes the mapped result through the content
 * resolver and then calls sendSuccess. Failure and exception callbacks pass straight to sendError
 * and sendException, so the local store is left untouched when a request fails.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.EventCommentMapper;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

public class EventCommentService extends BaseActionsIntentService {
    public static final String PARAM_EVENT_ID = "event_id";
    public static final String PARAM_MESSAGE = "message";

    private static final String URL = "https://www.clubsite.example/api/event/";

    public EventCommentService() {
        super("EventCommentService");
    }

    /**
     * Event 12 gives the base URL followed by 12/comment; a missing event id arrives here as 0 and
     * yields 0/comment.
     */
    private String getUrl(int event_id) {
        return URL + event_id + "/comment";
    }

    /**
     * Appends the comment id to the collection path, so event 12 and comment 5 give the base URL
     * followed by 12/comment/5; edit and delete both use this form.
     */
    private String getUrl(int event_id, int id) {
        return getUrl(event_id) + "/" + id;
    }

    @Override
    protected void handleListAction(Intent intent) {
        // event_id is final because the anonymous handler below reads it after this method has
        // returned; without the extra it is 0.
        final int event_id = intent.getIntExtra(PARAM_EVENT_ID, 0);

        RequestParams params = getRequestParams();

        getHttpClient().get(getUrl(event_id), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                JSONMapper mapper = new EventCommentMapper();
                ContentValues[] data = mapper.mapObjectArrayToContentValues(response);

                // The uri is scoped to this event, so the delete below clears only this event's
                // comments before the fresh list goes in; running the insert first would have the
                // delete remove the new rows as well.
                Uri uri = TeamwappContract.EventComment.buildUri(event_id);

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
        // getExtras returns null when the intent carries no extras, so callers must supply them or
        // the next line throws.
        final Bundle extras = intent.getExtras();
        final int event_id = extras.getInt(PARAM_EVENT_ID, 0);
        final String message = extras.getString(PARAM_MESSAGE);

        RequestParams params = getRequestParams();
        params.put("message", message);

        getHttpClient().post(getUrl(event_id), params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new EventCommentMapper();
                ContentValues data = mapper.mapToContentValues(response);

                // Stores the row mapped from the server's reply rather than from the message that
                // was sent.
                getContentResolver().insert(TeamwappContract.EventComment.buildUri(event_id), data);

                // Hands the original request extras back through sendSuccess, unlike the list
                // action, which sends none.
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
        // The comment id is read under the literal key id, which has no PARAM_ constant; a missing
        // value yields 0.
        final int id = extras.getInt("id", 0);
        final int event_id = extras.getInt(PARAM_EVENT_ID, 0);
        final String message = extras.getString(PARAM_MESSAGE);

        String url = getUrl(event_id, id);

        RequestParams params = getRequestParams();
        params.put("message", message);

        getHttpClient().put(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                JSONMapper mapper = new EventCommentMapper();
                ContentValues data = mapper.mapToContentValues(response);

                // The edited comment is written with insert on the event's comment uri, the same
                // call create uses.
                getContentResolver().insert(TeamwappContract.EventComment.buildUri(event_id), data);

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
        final int event_id = extras.getInt(PARAM_EVENT_ID, 0);

        String url = getUrl(event_id, id);

        RequestParams params = getRequestParams();

        getHttpClient().delete(url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Removes only the single comment addressed by both event and comment id, and only
                // after the server has reported success.
                getContentResolver().delete(TeamwappContract.EventComment.buildUri(event_id, id), null, null);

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
