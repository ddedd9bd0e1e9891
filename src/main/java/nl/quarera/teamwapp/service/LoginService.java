package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.json.UserMapper;
import nl.quarera.teamwapp.json.UserTeamwebMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONObject;

/**
 * Logs in by fetching the user record and stores the user, their quarera and the session.
 */
public class LoginService extends BaseIntentService {
    public static final String PARAM_USERNAME = "username";
    public static final String PARAM_PASSWORD = "password";

    public static final String RESULT_USER_ID = "user_id";

    /**
     * URL where to get the data for this service
     */
    private static final String URL = "https://www.clubsite.example/api/user";

    public LoginService() {
        super("LoginService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        final String username = intent.getStringExtra(PARAM_USERNAME);
        final String password = intent.getStringExtra(PARAM_PASSWORD);

        RequestParams params = getRequestParams();
        // The credentials are sent as parameters of a GET request.
        params.put(PARAM_USERNAME, username);
        params.put(PARAM_PASSWORD, password);

        getHttpClient().get(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONObject response) {
                // Save this user in the users table
                JSONMapper userMapper = new UserMapper();
                ContentValues data = userMapper.mapToContentValues(response);
                Uri uri = getContentResolver().insert(TeamwappContract.Users.CONTENT_URI, data);
                // The local user id comes from the URI returned by the insert, so the insert must
                // succeed before the quarera can be linked.
                int id = TeamwappContract.Users.getId(uri);

                // Save the quarera of this user in the user quarera table
                UserTeamwebMapper userTeamwebMapper = new UserTeamwebMapper();
                // Reads the array under the "quarera" member of the same response.
                ContentValues[] teamwebData = userTeamwebMapper.mapMemberObjectArrayToContentValues(response, "quarera");
                uri = TeamwappContract.UserQuarera.buildUri(id);

                // Delete old entries and re-insert them.
                getContentResolver().delete(uri, null, null);
                // Replaces only this user's teamweb links, leaving other users' rows alone.
                getContentResolver().bulkInsert(uri, teamwebData);

                // Set the new session data
                getSession().start(id, username, password);

                // Send the user id back to the caller
                Bundle result = new Bundle();
                result.putInt(RESULT_USER_ID, id);
                sendSuccess(result);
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
