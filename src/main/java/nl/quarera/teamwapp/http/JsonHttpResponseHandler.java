/*
 * Turns the base handler's string bodies into JSON and routes them: success bodies go to the
 * JSONObject or JSONArray onSuccess overload, failure bodies that are objects go to
 * onFailure(JSONObject), and parse errors go to onException. An empty body is treated as {},
 * including the empty string the base class passes on after a read error.
 */
package nl.quarera.teamwapp.http;

import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JsonHttpResponseHandler extends HttpResponseHandler {
    public void onSuccess(JSONObject responseBody) {
        // To be overriden in trivial cases
    }

    public void onSuccess(JSONArray responseArray) {
        // To be overriden in trivial cases
    }

    public void onFailure(JSONObject errorResponse) {
        // To be overriden in trivial cases
    }

    @Override
    public void handleSuccess(String responseBody) {
        if(TextUtils.isEmpty(responseBody)) {
            responseBody = "{}";
        }

        try {
            Object jsonResponse = parseResponse(responseBody);

            if (jsonResponse instanceof JSONObject) {
                onSuccess((JSONObject) jsonResponse);
            }
            else if (jsonResponse instanceof JSONArray) {
                onSuccess((JSONArray) jsonResponse);
            }
            else {
                // JSONTokener.nextValue can also yield a String, Number, Boolean or
                // JSONObject.NULL; a body such as 42 ends up here and is reported through
                // onException.
                throw new JSONException("Unexpected type " + jsonResponse.getClass().getName());
            }
        }
        catch(JSONException e) {
            onException(e);
        }
    }

    @Override
    public void handleFailure(String responseBody) {
        if(TextUtils.isEmpty(responseBody)) {
            responseBody = "{}";
        }

        try {
            Object jsonResponse = parseResponse(responseBody);

            // A failure body that parses to anything but an object, such as an array, is dropped
            // without any callback.
            if (jsonResponse instanceof JSONObject) {
                onFailure((JSONObject) jsonResponse);
            }
        }
        catch(JSONException e) {
            onException(e);
        }
    }

    protected Object parseResponse(String responseBody) throws JSONException {
        return new JSONTokener(responseBody).nextValue();
    }
}
