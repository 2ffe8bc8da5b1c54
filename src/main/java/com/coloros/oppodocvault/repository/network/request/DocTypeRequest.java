package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.a.a.a.l;
import com.a.a.e;
import com.a.a.n;
import com.a.a.p;
import com.coloros.oppodocvault.application.DocVaultApplication;
import com.coloros.oppodocvault.crypto.CryptoUtils;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;

import java.util.HashMap;
import java.util.Map;

public class DocTypeRequest {
    private Context context;
    private static final String TAG = DocTypeRequest.class.getSimpleName();
    private ResponseListener listener;
    DocVaultApplication application;
    public DocTypeRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
        application = (DocVaultApplication)context.getApplicationContext();
    }

    public n fetchDocTypes(final String orgId) {
        l request = new l(1, "https://api.digitallocker.gov.in/public/oauth2/1/pull/doctype",
        new p.b<String>() {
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
            protected Map <String, String> n () {
                Map<String, String> params = new HashMap<>();
                params.put("clientid", application.getPrimaryKey());
                params.put("orgid", orgId);
                String timeStamp = String.valueOf(System.currentTimeMillis() / 1000);
                params.put("ts", timeStamp);
                final String secret = application.getSecondaryKey();
                final String key = application.getPrimaryKey();
                final String raw = secret + key + orgId + timeStamp;
                params.put("hmac", CryptoUtils.sha256(raw));
                return params;
            }
        };
        request.a(new e(5000, 1, 1));
        request.a((Object) "general");
        return request;
    }
}
