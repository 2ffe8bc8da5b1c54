/*
 * Builds a Volley POST that exchanges an authorization code and its code verifier for tokens at
 * the API's token endpoint. The constructor takes the application object, which later supplies the
 * client id, client secret and redirect URI. requestToken puts these into a form-encoded body and
 * passes the raw response text to the ResponseListener. Failures go through
 * NetworkHelper.createErrorListener with the same listener. The request is returned without being
 * queued, so the caller must add it to a RequestQueue.
 */
package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.android.volley.toolbox.StringRequest;
import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.VaultConstants;

import java.util.HashMap;
import java.util.Map;

public class AuthCodeTokenRequest {
    private Context context;
    private static final String TAG = AuthCodeTokenRequest.class.getSimpleName();
    private ResponseListener listener;
    private DocVaultApplication application;
    private StringRequest tokenRequest;

    public AuthCodeTokenRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        // The cast requires the application context to be a DocVaultApplication; any other
        // Application type throws ClassCastException here.
        application = (DocVaultApplication)context.getApplicationContext();
    }

    /**
     * Returns null without building anything when code is null; tokenRequest is overwritten on
     * each call, so it refers only to the latest request.
     */
    public Request requestToken(final String code, final String code_verifier) {
        if (code == null)
            return null;
        tokenRequest = new StringRequest(Request.Method.POST, VaultConstants.apiBase() + "token",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        listener.onSuccess(response);
                    }
                },
                NetworkHelper.createErrorListener(context, listener)) {
            @Override
            protected Map<String,String> getParams() throws AuthFailureError
            {
                // Volley calls this when it builds the body, so the key values are read from the
                // application at send time, not when requestToken runs.
                final Map<String,String> params=new HashMap<>();
                params.put("code",code);
                params.put("grant_type", "authorization_code");
                params.put("client_id", application.getPrimaryKey());
                params.put("client_secret", application.getSecondaryKey());
                params.put("redirect_uri", application.getRdUriValue());
                params.put("code_verifier", code_verifier);
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                Map<String, String> headers = new HashMap<>();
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

        // 5000 ms first timeout, one retry, backoff multiplier 1: Volley adds timeout times
        // multiplier before retrying, so the retry waits 10000 ms.
        tokenRequest.setRetryPolicy(new DefaultRetryPolicy(5000, 1, 1));
        // The shared tag lets RequestQueue.cancelAll("general") cancel this together with the
        // other requests built in this package.
        tokenRequest.setTag("general");
        return tokenRequest;
    }
}
