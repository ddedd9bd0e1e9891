/*
 * Fetches one user from the remote API by the id passed in the intent and stores the result in the
 * content provider. handleIntent builds the request URL, and the response handler's three
 * callbacks route the outcome. On success the user row is inserted, its new id is read back from
 * the returned URI, and that id keys the user's relation rows. Failures and exceptions are handed
 * to the base service's send methods.
 */
package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.json.UserMapper;
import nl.quarera.teamwapp.json.UserTeamwebMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONObject;

public class UserService extends BaseIntentService {
    /**
     * The user id is appended directly to this base, so an id of 42 yields the path /api/user/42.
     */
    private static final String URL = "https://www.sportsite.example/api" + "/user/";

    public static final String PARAM_USER_ID = "user_id";

    public UserService() {
        super("UserService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        // A missing extra falls back to 0, which is still requested as /user/0 rather than
        // rejected.
        final int id = intent.getIntExtra(PARAM_USER_ID, 0);

        String url = URL + id;

        getHttpClient().get(url, getRequestParams(),
                new JsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        JSONMapper userMapper = new UserMapper();
                        ContentValues userValues = userMapper.mapToContentValues(response);

                        Uri userUri = getContentResolver().insert(
                                TeamwappContract.Users.CONTENT_URI, userValues);
                        // The relation rows below are keyed by the id taken from the insert
                        // result, not by the request id, so they follow the row the provider
                        // reports.
                        int userId = TeamwappContract.Users.getId(userUri);

                        // replace the user's teamweb relations with the ones in the response
                        UserTeamwebMapper userTeamwebMapper = new UserTeamwebMapper();
                        ContentValues[] teamwebValues = userTeamwebMapper
                                .mapMemberObjectArrayToContentValues(response, "quarera");

                        userUri = TeamwappContract.UserQuarera.buildUri(userId);
                        // Delete must come before bulkInsert so relations absent from the response
                        // do not survive; an empty or missing "quarera" array leaves the user
                        // with none.
                        getContentResolver().delete(userUri, null, null);
                        getContentResolver().bulkInsert(userUri, teamwebValues);

                        sendSuccess();
                    }

                    @Override
                    public void onFailure(JSONObject errorResponse) {
                        sendError(errorResponse);
                    }

                    @Override
                    public void onException(Throwable exception) {
                        sendException(exception);
                    }
                });
    }
}
