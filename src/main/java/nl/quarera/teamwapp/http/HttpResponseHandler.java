package nl.quarera.teamwapp.http;

import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.util.EntityUtils;

/**
 * Base callback sink for a raw HTTP response. A status of 300 or above counts as failure, anything
 * below as success.
 */
public class HttpResponseHandler {
    public void onSuccess(String response) {
        // To be overriden in trivial cases
    }

    public void onFailure(String response) {
        // To be overriden in trivial cases
    }

    public void onException(Throwable e) {
        // To be overriden in trivial cases
    }

    // Handle the response
    public void handleResponse(HttpResponse response) {
        StatusLine status = response.getStatusLine();
        // Stays empty when there is no entity or reading it fails. Success or failure is still
        // dispatched afterwards.
        String responseBody = "";

        try {
            HttpEntity responseEntity = response.getEntity();

            if (responseEntity != null) {
                HttpEntity entity = new BufferedHttpEntity(responseEntity);
                responseBody = EntityUtils.toString(entity);
            }
        }
        catch (IOException e) {
            // A read error reports onException, then still goes on to onSuccess or onFailure with
            // an empty body.
            onException(e);
        }

        if (status.getStatusCode() >= 300) {
            handleFailure(responseBody);
        }
        else {
            handleSuccess(responseBody);
        }
    }

    // Handle a successful response
    public void handleSuccess(String responseBody) {
        onSuccess(responseBody);
    }

    // Handle a failure response
    public void handleFailure(String responseBody) {
        onFailure(responseBody);
    }
}
