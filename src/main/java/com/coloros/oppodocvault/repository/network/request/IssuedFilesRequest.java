package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.a.a.a.l;
import com.a.a.e;
import com.a.a.n;
import com.a.a.p;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;
import com.coloros.oppodocvault.utils.LogUtils;

import java.util.HashMap;
import java.util.Map;

public class IssuedFilesRequest {
    private Context context;
    private static final String TAG = IssuedFilesRequest.class.getSimpleName();
    private ResponseListener listener;
    private l request;

    public IssuedFilesRequest(Context context, ResponseListener listener) {
        this.context = context;
        this.listener = listener;
    }

    public n fetchIssuedFiles(final String accessToken) {
        if (accessToken == null) {
            LogUtils.log(TAG, "access token is null");
            return null;
        }
        request = new l(1, "https://api.digitallocker.gov.in/public/oauth2/1/files/issued",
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
            public Map<String, String> i() {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+accessToken);
                return headers;
            }

            @Override
            protected String o() {
                return "utf-8";
            }

            @Override
            public String p() {
                return "application/x-www-form-urlencoded";
            }
        };

        request.a(new e(5000, 1, 1));
        request.a((Object) "general");
        return request;
    }
}
