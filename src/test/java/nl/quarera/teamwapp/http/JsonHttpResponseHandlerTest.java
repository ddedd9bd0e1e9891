/*
 * Tests how JsonHttpResponseHandler sends a raw HTTP response to its callbacks. The status code
 * and the kind of JSON in the body together decide which callback runs, if any. handle() records
 * each call in a string, so an empty result means no callback ran.
 */
package nl.quarera.teamwapp.http;

import static org.junit.Assert.assertEquals;

import org.apache.http.HttpVersion;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHttpResponse;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** How a response reaches the services: by status, and by what the body holds. */
@RunWith(RobolectricTestRunner.class)
public class JsonHttpResponseHandlerTest {

    /**
     * Builds a response with the given status and an optional UTF-8 body, runs it through a
     * recording handler, and returns the log.
     */
    private static String handle(int status, String body) throws Exception {
        final StringBuilder calls = new StringBuilder();
        BasicHttpResponse response = new BasicHttpResponse(HttpVersion.HTTP_1_1, status, "");
        if (body != null) {
            response.setEntity(new StringEntity(body, "UTF-8"));
        }
        new JsonHttpResponseHandler() {
            @Override public void onSuccess(JSONObject object) { calls.append("object ").append(object); }
            @Override public void onSuccess(JSONArray array) { calls.append("array ").append(array); }
            @Override public void onFailure(JSONObject error) { calls.append("failure ").append(error); }
            @Override public void onException(Throwable e) { calls.append("exception"); }
        }.handleResponse(response);
        return calls.toString();
    }

    @Test
    public void successBodiesGoToTheOverloadForTheirJsonType() throws Exception {
        // 2xx responses: an object body goes to one onSuccess overload and an array body to the
        // other.
        assertEquals("object {\"id\":1}", handle(200, "{\"id\":1}"));
        assertEquals("array [1,2]", handle(299, "[1,2]"));
        // An empty body or no body at all counts as an empty object.
        assertEquals("object {}", handle(200, ""));
        assertEquals("object {}", handle(204, null));
        // A bare JSON string or malformed JSON ends in onException.
        assertEquals("exception", handle(200, "\"text\""));
        assertEquals("exception", handle(200, "{oops"));
    }

    @Test
    public void statusThreeHundredAndAboveIsAFailureWithAnObjectBodyOnly() throws Exception {
        // From 300 upward, an object body, or an empty one read as {}, goes to onFailure.
        assertEquals("failure {\"message\":\"nee\"}", handle(401, "{\"message\":\"nee\"}"));
        assertEquals("failure {}", handle(300, ""));
        // An array body or a body that is not JSON reaches no callback, while an object that fails
        // to parse still raises onException.
        assertEquals("", handle(500, "[1]"));
        assertEquals("", handle(404, "<html>"));
        assertEquals("exception", handle(404, "{oops"));
    }
}
