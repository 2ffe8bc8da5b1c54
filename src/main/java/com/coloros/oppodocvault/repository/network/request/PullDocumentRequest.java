/*
 * Builds an unqueued Volley POST to pull/pulldocument that asks for a document of an organisation
 * and doc type, authorised by a bearer token. The form body merges fixed fields with the caller's
 * parameter map. The raw response text goes to the ResponseListener, and failures go through
 * NetworkHelper.createErrorListener.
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

public class PullDocumentRequest {
    private Context context;
    private static final String TAG = PullDocumentRequest.class.getSimpleName();
    private ResponseListener listener;

    public PullDocumentRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public Request pullDocument(final String orgId, final String docType, final String consent, final HashMap<String, String> params, final String accessToken) {
        // A null token is logged and null is returned, so callers must check the result before
        // enqueuing it.
        if (accessToken == null) {
            LogUtils.log(TAG, "access token is null");
            return null;
        }
        StringRequest request = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "pull/pulldocument",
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
                // Sets Content-Type explicitly alongside the form body that Volley encodes from
                // getParams.
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }

            @Override
            protected  Map <String,String> getParams () {
                Map<String, String> map = new HashMap<>();
                map.put("orgid", orgId);
                map.put("doctype", docType);
                map.put("consent", "Y");
                // Applied last, so a caller key named orgid, doctype or consent replaces the value
                // above. A null params map throws NullPointerException when the body is built.
                map.putAll(params);
                return map;
            }
        };

        // 5000 ms first timeout, one retry at 10000 ms; tagged "general" for group cancellation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;
    }
}
