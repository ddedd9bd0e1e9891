/*
 * Runs one HTTP request on the calling thread, blocking until the client returns, and hands the
 * response to an optional handler. A null handler is allowed. An IOException from the client goes
 * to the handler's onException instead, so handleResponse runs only when a response actually
 * arrived.
 */
package nl.quarera.teamwapp.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.AbstractHttpClient;
import org.apache.http.protocol.HttpContext;

public class TeamwappHttpRequest {
    private final AbstractHttpClient mClient;
    private final HttpContext mContext;
    private final HttpUriRequest mRequest;
    private final HttpResponseHandler mResponseHandler;

    public TeamwappHttpRequest(AbstractHttpClient client, HttpContext context, HttpUriRequest request, HttpResponseHandler responseHandler) {
        this.mClient = client;
        this.mContext = context;
        this.mRequest = request;
        this.mResponseHandler = responseHandler;
    }

    public void execute() {
        try {
            HttpResponse response = mClient.execute(mRequest, mContext);

            if (mResponseHandler != null) {
                mResponseHandler.handleResponse(response);
            }
        }
        catch (IOException e) {
            if (mResponseHandler != null) {
                mResponseHandler.onException(e);
            }
        }
    }
}
