/*
 * Sends a Volley request whose body is a prepared form-encoded string and whose answer reaches the
 * listener as decoded text. The caller builds the request, sets the body and then queues it.
 * Volley calls getBody and parses the network bytes on its network thread, then passes the text to
 * deliverResponse.
 */
package android.common.http;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.UnsupportedEncodingException;

/**
 * The Volley request HttpEngine sends: the body goes out as given (form content type, UTF-8) and
 * the answer is read as text, UTF-8 unless the server names another charset.
 */
class InternalRequest extends Request<String> {
    private static final String CHARSET = "UTF-8";

    private final Response.Listener<String> listener;
    private String requestBody;

    public InternalRequest(int method, String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    public void setRequestBody(String requestBody) {
        this.requestBody = requestBody;
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded; charset=" + CHARSET;
    }

    @Override
    public byte[] getBody() {
        try {
            // For methods that carry a body, setRequestBody must come first, because a null body
            // throws NullPointerException here.
            return requestBody.getBytes(CHARSET);
        } catch (UnsupportedEncodingException e) {
            // Java guarantees UTF-8 support, so this branch is not expected to run.
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected Response<String> parseNetworkResponse(NetworkResponse response) {
        String text;
        try {
            // Uses the charset named in the Content-Type header, or UTF-8 when the header names
            // none.
            text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, CHARSET));
        } catch (UnsupportedEncodingException e) {
            // If the header names an unknown charset, the bytes are decoded with the platform
            // default instead.
            text = new String(response.data);
        }
        // The cache entry is built from the response headers, so Volley's caching follows what the
        // server sent.
        return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(String response) {
        listener.onResponse(response);
    }
}
