/*
 * Builds an unqueued Volley POST to files/<uri> authorised by a bearer token. The raw response
 * text goes to the ResponseListener, and failures go through NetworkHelper.createErrorListener. No
 * body parameters are sent.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.util.HashMap;
import java.util.Map;

public class FileRequest {
    Context context;
    ResponseListener listener;
    private static final String TAG = FileRequest.class.getSimpleName();
    public FileRequest (Context context, ResponseListener listener) {
        this.context = context;
        this. listener = listener;
    }

    /**
     * A null accessToken is not rejected here; the header then carries the text "Bearer null".
     */
    public Request fetchFile(final String accessToken, final String uri) {
        // The uri is appended to the path as given, so the caller must pass it already in URL-safe
        // form.
        StringRequest request = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "files/" + uri,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        handleResponse(response);
                    }

                    public void handleResponse(String response) {
                        listener.onSuccess(response);
                    }
                },
                NetworkHelper.createErrorListener(context, listener)) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
                // The token captured from the argument is put into the header on every attempt,
                // including the retry.
                headers.put("Authorization", "Bearer "+accessToken);
                return headers;
            }
        };

        // 5000 ms first timeout, one retry at 10000 ms; tagged "general" so it can be cancelled
        // with the others.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;

    }
}
