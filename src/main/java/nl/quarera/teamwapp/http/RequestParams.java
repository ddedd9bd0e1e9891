/*
 * Collects request parameters and turns them into either a URL query or a request body. Text
 * values go into an insertion-ordered map, and a single file slot holds a stream with its name and
 * content type. getEntity uses form encoding when no stream is set and multipart otherwise, with
 * each text value as its own UTF-8 part ahead of the file part.
 */
package nl.quarera.teamwapp.http;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.LinkedHashMap;
import java.util.Map;

import org.apache.http.Consts;
import org.apache.http.HttpEntity;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.message.BasicNameValuePair;

/**
 * Text parameters of a request and at most one streamed file; with a file the body is multipart.
 */
public class RequestParams {
    /**
     * Keeps insertion order, so the query and body list parameters in the order they were first
     * put; putting a key again replaces its value but keeps its place.
     */
    private final Map<String, String> mParams = new LinkedHashMap<String, String>();
    private String mFileKey;
    private InputStream mFileStream;
    private String mFileName;
    private String mFileContentType;

    public void put(String key, String value) {
        mParams.put(key, value);
    }

    /**
     * There is only one file slot, so a second call replaces the first file, its name and its type
     * entirely.
     */
    public void put(String key, InputStream stream, String fileName, String contentType) {
        mFileKey = key;
        mFileStream = stream;
        mFileName = fileName;
        mFileContentType = contentType;
    }

    /**
     * The text parameters as a URL query, without the leading "?".
     */
    public String getParamString() {
        // Form encoding in UTF-8: put("q", "a b") then put("n", "1") gives q=a+b&n=1.
        return URLEncodedUtils.format(getParamsList(), "UTF-8");
    }

    public HttpEntity getEntity() {
        // A file put with a null stream counts as no file, and the body is then a plain form.
        if (mFileStream == null) {
            return new UrlEncodedFormEntity(getParamsList(), Consts.UTF_8);
        }

        MultipartEntityBuilder builder = MultipartEntityBuilder.create();
        for (NameValuePair param : getParamsList()) {
            builder.addTextBody(param.getName(), param.getValue(), ContentType.create("text/plain", Consts.UTF_8));
        }
        // The stream is read when the entity is written out, not while it is built here.
        builder.addBinaryBody(mFileKey, mFileStream, ContentType.create(mFileContentType), mFileName);
        return builder.build();
    }

    private List<NameValuePair> getParamsList() {
        List<NameValuePair> list = new ArrayList<NameValuePair>();
        for (Map.Entry<String, String> entry : mParams.entrySet()) {
            list.add(new BasicNameValuePair(entry.getKey(), entry.getValue()));
        }
        return list;
    }
}
