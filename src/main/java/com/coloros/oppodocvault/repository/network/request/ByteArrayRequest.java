/*
 * Volley request that yields the raw response body as bytes instead of text, and keeps the
 * response headers for the success listener to inspect. It sends a bearer token header and, if
 * given, form-encoded parameters.
 */
package com.coloros.oppodocvault.repository.network.request;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends Request<byte[]> {
    private String accessToken;
    /**
     * Filled in parseNetworkResponse on Volley's worker thread before deliverResponse runs, so
     * listeners can read it; null until a response is parsed.
     */
    public Map<String, String> responseHeaders;
    private final Response.Listener<byte[]> listener;
    private Map<String,String> params;
    public ByteArrayRequest(int method, String url, Response.Listener<byte[]> listener, Response.ErrorListener errorListener, HashMap<String, String> params , String accessToken ) {
        super(method, url, errorListener);
        this.listener=listener;
        // With caching off, every download goes to the network.
        setShouldCache(false);
        this.params=params;
        this.accessToken = accessToken;
    }

    @Override
    protected void deliverResponse(byte[] response) {
        deliverBytes(response);
    }
    @Override
    protected Response<byte[]> parseNetworkResponse(NetworkResponse response) {
        this.responseHeaders = response.headers;
        // Headers are stored first; parseCacheHeaders builds the cache entry that Response.success
        // expects.
        return Response.success(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
    }

    protected void deliverBytes(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams() throws AuthFailureError {
        // Returns the map passed to the constructor as it is, which may be null.
        return params;
    }
    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer "+accessToken);
        return headers;
    }

    @Override
    protected String getParamsEncoding() {
        return "utf-8";
    }

    @Override
    public String getBodyContentType() {
        return "application/x-www-form-urlencoded";
    }
}
