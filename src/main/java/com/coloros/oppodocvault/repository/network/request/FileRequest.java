package com.coloros.oppodocvault.repository.network.request;

import android.content.Context;

import com.a.a.a.l;
import com.a.a.a_2;
import com.a.a.e;
import com.a.a.n;
import com.a.a.p;
import com.coloros.oppodocvault.repository.network.NetworkHelper;
import com.coloros.oppodocvault.repository.network.listener.ResponseListener;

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

    public n fetchFile(final String accessToken, final String uri) {
        l request = new l(1, "https://api.digitallocker.gov.in/public/oauth2/1/files/" + uri,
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
            public Map<String, String> i() throws a_2 {
                Map<String, String> headers = new HashMap<>();
                headers.put("Authorization", "Bearer "+accessToken);
                return headers;
            }
        };

        request.a(new e(5000, 1, 1));
        request.a((Object) "general");
        return request;

    }
}
