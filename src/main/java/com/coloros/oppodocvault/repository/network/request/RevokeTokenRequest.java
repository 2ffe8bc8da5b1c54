/*
 * Builds an unqueued Volley POST to the revoke endpoint that invalidates an access or refresh
 * token. The client id and secret are sent as HTTP Basic credentials. The success lambda forwards
 * the raw text through onRevokeResponse to the ResponseListener, and failures go through
 * NetworkHelper.createErrorListener.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RevokeTokenRequest {
    private Context context;
    private static final String TAG = RevokeTokenRequest.class.getSimpleName();
    private ResponseListener listener;
    private StringRequest request;
    private DocVaultApplication application;

    public RevokeTokenRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        application = (DocVaultApplication)context.getApplicationContext();
    }

    /**
     * token_type chooses the hint: 0 means access token, anything else means refresh token.
     */
    public Request revokeToken(final String token, final int token_type) {
        request = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "revoke",
                response -> onRevokeResponse(response),
                NetworkHelper.createErrorListener(context, listener)) {
            @Override
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                // 0 maps to "access_token"; every other value, such as 1 or -1, maps to
                // "refresh_token".
                params.put("token_type_hint", ((token_type == 0) ? "access_token" : "refresh_token"));
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // The same Basic credentials as the refresh request: Base64 of "<id>:<secret>" on
                // one line, with no newline.
                String creds = String.format("%s:%s", application.getPrimaryKey(), application.getSecondaryKey());
                byte[] credBytes = creds.getBytes(Charset.forName("UTF-8"));
                byte[] encodedBytes = Base64.encode(credBytes, Base64.NO_WRAP);
                headers.put("Authorization", "Basic " + new String(encodedBytes, StandardCharsets.UTF_8));
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        // 5000 ms first timeout, one retry at 10000 ms; tagged "general" for group cancellation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;
    }

    /**
     * Passes the response text on to the listener unchanged.
     */
    private void onRevokeResponse(String response) {
        listener.onSuccess(response);
    }
}
