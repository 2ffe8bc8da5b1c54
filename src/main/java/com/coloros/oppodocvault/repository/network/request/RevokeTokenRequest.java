package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;
import android.util.Base64;

import com.a.a.a.l;
import com.a.a.e;
import com.a.a.n;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

public class RevokeTokenRequest {
    private Context context;
    private static final String TAG = RevokeTokenRequest.class.getSimpleName();
    private ResponseListener listener;
    private l request;
    private DocVaultApplication application;

    public RevokeTokenRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        application = (DocVaultApplication)context.getApplicationContext();
    }

    public n revokeToken(final String token, final int token_type) {
        request = new l(1, "https://api.digitallocker.gov.in/public/oauth2/1/revoke",
                response -> onRevokeResponse(response),
                NetworkHelper.createErrorListener(context, listener)) {
            @Override
            protected Map<String, String> n() {
                Map<String, String> params = new HashMap<>();
                params.put("token", token);
                params.put("token_type_hint", ((token_type == 0) ? "access_token" : "refresh_token"));
                return params;
            }

            @Override
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<>();
                String creds = String.format("%s:%s", application.getPrimaryKey(), application.getSecondaryKey());
                byte[] credBytes = creds.getBytes(Charset.forName("UTF-8"));
                byte[] encodedBytes = Base64.encode(credBytes, Base64.NO_WRAP);
                headers.put("Authorization", "Basic " + new String(encodedBytes, StandardCharsets.UTF_8));
                headers.put("Content-Type", "application/x-www-form-urlencoded");
                return headers;
            }
        };

        request.a(new e(5000, 1, 1));
        request.a((Object) "general");
        return request;
    }

    private void onRevokeResponse(String response) {
        listener.onSuccess(response);
    }
}
