package nl.quarera.teamwapp.service;

import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;

import nl.quarera.teamwapp.http.JsonHttpResponseHandler;
import nl.quarera.teamwapp.http.RequestParams;
import nl.quarera.teamwapp.json.JSONMapper;
import nl.quarera.teamwapp.json.TeamieMapper;
import nl.quarera.teamwapp.json.UserMapper;
import nl.quarera.teamwapp.provider.TeamwappContract;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the members of one teamweb and stores them both as users and as user-teamweb links.
 */
public class TeamieService extends BaseIntentService {
    public static final String PARAM_TEAMWEB_ID = "teamweb_id";

    /**
     * URL where to get the data for this service
     */
    private static final String URL = "https://www.clubsite.example/api/teamie/";

    public TeamieService() {
        super("TeamieService");
    }

    @Override
    protected void handleIntent(Intent intent) {
        final int id = intent.getIntExtra(PARAM_TEAMWEB_ID, 0);

        RequestParams params = getRequestParams();
        // Uses the literal key "teamweb_id", which matches PARAM_TEAMWEB_ID.
        params.put("teamweb_id", String.valueOf(id));

        getHttpClient().get(URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray response) {
                // Save these users in the users table
                JSONMapper userMapper = new UserMapper();
                ContentValues[] data = userMapper.mapObjectArrayToContentValues(response);
                // The same response array is mapped twice: once here into user rows, and again
                // below into teamweb link rows.
                getContentResolver().bulkInsert(TeamwappContract.Users.CONTENT_URI, data);

                // Now save the teamie data
                JSONMapper mapper = new TeamieMapper();
                data = mapper.mapObjectArrayToContentValues(response);

                for (ContentValues cv : data) {
                    Uri uri;

                    // Add the teamweb id to the content values
                    cv.put("teamweb_id", id);

                    // Get the user id from it
                    int user_id = cv.getAsInteger("user_id");

                    // The logged-in user's links were already created at login, so that row is
                    // updated; inserting would add a duplicate link.
                    if (user_id == getSession().getUserId()) {
                        // For the logged in user, update the existing row of this teamweb
                        uri  = TeamwappContract.UserQuarera.buildUri(user_id);
                        getContentResolver().update(uri, cv, "teamweb_id = ?", new String[]{String.valueOf(id)});
                    } else {
                        // For other users insert a new row.
                        uri = TeamwappContract.UserQuarera.buildUri(user_id);
                        // Rows for other users are inserted on every call and are never cleared
                        // first, so repeated loads rely on the provider to handle duplicates.
                        getContentResolver().insert(uri, cv);
                    }
                }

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
}
