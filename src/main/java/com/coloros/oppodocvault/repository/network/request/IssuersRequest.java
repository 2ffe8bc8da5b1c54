/*
 * Builds an unqueued Volley POST to pull/issuers that fetches the issuer list. Each body carries
 * the client id, a timestamp in seconds and a signature string. The signature is
 * CryptoUtils.sha256 over the secret, client id and timestamp joined together. The raw response
 * text goes to the ResponseListener, and errors go through NetworkHelper.createErrorListener.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.crypto.CryptoUtils;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.util.HashMap;
import java.util.Map;

public class IssuersRequest {
    private Context context;
    private static final String TAG = IssuersRequest.class.getSimpleName();
    private ResponseListener listener;
    private StringRequest request;
    DocVaultApplication application;

    public IssuersRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        // Requires the application context to be a DocVaultApplication, because the keys come from
        // it.
        application = (DocVaultApplication)context.getApplicationContext();
    }

    public Request fetchIssuers() {
        request = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "pull/issuers",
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
            protected Map<String,String> getParams() throws AuthFailureError
            {
                Map<String, String> params = new HashMap<>();
                params.put("clientid", application.getPrimaryKey());
                // Whole seconds since the epoch, for example 1234567890 ms gives "1234567"; it is
                // recomputed each time Volley builds the body.
                final String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                params.put("ts", timeStamp);
                final String secret = application.getSecondaryKey();
                final String key = application.getPrimaryKey();
                // Input is secret, client id, timestamp, with no separators and no org id;
                // reordering the parts gives a different digest.
                final String raw = secret + key + timeStamp;
                params.put("hmac", CryptoUtils.sha256(raw));
                return params;
            }
        };
        // 5000 ms first timeout, one retry at 10000 ms; tagged "general" for group cancellation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;
    }
}
