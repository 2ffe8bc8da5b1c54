/*
 * Builds an unqueued Volley POST to files/issued that lists the issued documents for the user
 * identified by a bearer token. No form parameters are added. The raw response text goes to the
 * ResponseListener, and failures go through NetworkHelper.createErrorListener.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.util.HashMap;
import java.util.Map;

public class IssuedFilesRequest {
    private Context context;
    private static final String TAG = IssuedFilesRequest.class.getSimpleName();
    private ResponseListener listener;
    private StringRequest request;

    public IssuedFilesRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Request fetchIssuedFiles(final String accessToken) {
        // A null token is logged and null is returned, so callers must check the result before
        // enqueuing it.
        if (accessToken == null) {
            LogUtils.log(TAG, "access token is null");
            return null;
        }
        // The field keeps only the latest request and is replaced on each call.
        request = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "files/issued",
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
            public Map<String, String> getHeaders() {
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
        };

        // 5000 ms first timeout, one retry waiting 10000 ms; tagged "general" for group
        // cancellation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;
    }
}
