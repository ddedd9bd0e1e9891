/*
 * Builds HTTP requests from a URL and RequestParams and hands each one to TeamwappHttpRequest
 * together with this instance's single client and context. GET and DELETE go through withQuery,
 * POST and PUT through withBody, and all four first pass their URL through serverUrl, so the
 * server override applies to every method.
 */
package nl.quarera.teamwapp.http;

import java.net.URI;

import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpEntityEnclosingRequestBase;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpPut;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HttpContext;

/**
 * Synchronous client for the team site's API: GET and DELETE carry the parameters in the query,
 * POST and PUT in the body. When the system property "teamwapp.server" is set (for example
 * "http://127.0.0.1:8089"), every request goes to that scheme, host and port instead, keeping the
 * URL's own path and query.
 */
public class TeamwappHttpClient {
    public static final String PROPERTY_SERVER = "teamwapp.server";

    /**
     * Shared by every request made through this instance, so whatever state the client and context
     * keep carries over from one call to the next.
     */
    private final DefaultHttpClient mHttpClient = new DefaultHttpClient();
    private final HttpContext mHttpContext = new BasicHttpContext();

    public void get(String url, RequestParams params, HttpResponseHandler responseHandler) {
        execute(new HttpGet(withQuery(url, params)), responseHandler);
    }

    public void delete(String url, RequestParams params, HttpResponseHandler responseHandler) {
        execute(new HttpDelete(withQuery(url, params)), responseHandler);
    }

    public void post(String url, RequestParams params, HttpResponseHandler responseHandler) {
        execute(withBody(new HttpPost(serverUrl(url)), params), responseHandler);
    }

    public void put(String url, RequestParams params, HttpResponseHandler responseHandler) {
        execute(withBody(new HttpPut(serverUrl(url)), params), responseHandler);
    }

    private String withQuery(String url, RequestParams params) {
        url = serverUrl(url);
        // Uses "&" when the URL already has a query, so a URL ending in ?a=1 with params b=2 ends
        // in ?a=1&b=2. Null params leave the URL unchanged, while params with no entries still add
        // a bare separator.
        return params == null ? url : url + (url.contains("?") ? "&" : "?") + params.getParamString();
    }

    private HttpUriRequest withBody(HttpEntityEnclosingRequestBase request, RequestParams params) {
        // Null params send the request with no body at all.
        if (params != null) {
            request.setEntity(params.getEntity());
        }
        return request;
    }

    private void execute(HttpUriRequest request, HttpResponseHandler responseHandler) {
        new TeamwappHttpRequest(mHttpClient, mHttpContext, request, responseHandler).execute();
    }

    private static String serverUrl(String url) {
        String server = System.getProperty(PROPERTY_SERVER);
        // An unset or empty property returns the URL unchanged, and URI.create is never reached.
        if (server == null || server.length() == 0) {
            return url;
        }
        URI uri = URI.create(url);
        String query = uri.getRawQuery();
        // Trailing slashes are stripped from the property because the raw path starts with one: a
        // property ending in ":8089/" with path /api/album gives ":8089/api/album". The raw path
        // and query keep their percent-encoding, while any fragment or user info of the given URL
        // is dropped.
        return server.replaceAll("/+$", "") + uri.getRawPath() + (query == null ? "" : "?" + query);
    }
}
