/*
 * Builds an unqueued Volley POST that trades a refresh token for new tokens at the same token
 * endpoint as the code exchange; only grant_type tells the two apart. The client id and secret
 * travel as HTTP Basic credentials in the header rather than in the body. The raw response text
 * goes to the ResponseListener, and failures go through NetworkHelper.createErrorListener.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;
import android.util.Base64;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RefreshTokenRequest {
    private Context context;
    private static final String TAG = RefreshTokenRequest.class.getSimpleName();
    private ResponseListener listener;
    private StringRequest request;
    private DocVaultApplication application;

    public RefreshTokenRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        application = (DocVaultApplication) context.getApplicationContext();
    }

    /**
     * The field keeps only the request from the latest call.
     */
    public Request refreshToken(final String refreshToken) {
        request = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "token",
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
            protected Map<String, String> getParams() {
                Map<String, String> params = new HashMap<>();
                // The token is read from the captured argument when Volley builds the body.
                params.put("refresh_token", refreshToken);
                params.put("grant_type", "refresh_token");
                return params;
            }

            @Override
            public Map<String, String> getHeaders() {
                Map<String, String> headers = new HashMap<>();
                // Client id and secret joined with a colon; for example, id "a" and secret "b"
                // give "a:b", which encodes to "YTpi".
                String creds = String.format("%s:%s", application.getPrimaryKey(), application.getSecondaryKey());
                // NO_WRAP keeps the output on one line; Android's default flags add a trailing
                // newline, which would end up inside the header value.
                byte[] encodedBytes = Base64.encode(creds.getBytes(Charset.forName("UTF-8")), Base64.NO_WRAP);
                // Base64 output is plain ASCII, so decoding it as UTF-8 gives the same characters.
                headers.put("Authorization", "Basic " + new String(encodedBytes, StandardCharsets.UTF_8));
                headers.put("Content-Type", "application/x-www-form-urlencoded");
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
        // 5000 ms first timeout, one retry at 10000 ms; tagged "general" for group cancellation.
        request.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        request.setTag("general");
        return request;
    }
}
