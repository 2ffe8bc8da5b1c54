package com.coloros.oppodocvault.repository.network.request;

import com.a.a.a_2;
import com.a.a.k;
import com.a.a.n;
import com.a.a.p;

import java.util.HashMap;
import java.util.Map;

public class ByteArrayRequest extends n<byte[]> {
    private String accessToken;
    public Map<String, String> responseHeaders;
    private final p.b<byte[]> listener;
    private Map<String,String> params;
    public ByteArrayRequest(int method, String url, p.b<byte[]> listener, p.a_2 errorListener, HashMap<String, String> params , String accessToken ) {
        super(method, url, errorListener);
        this.listener=listener;
        a(false);
        this.params=params;
        this.accessToken = accessToken;
    }

    @Override
    protected void b(byte[] response) {
        deliverBytes(response);
    }
    @Override
    protected p<byte[]> a(k response) {
        this.responseHeaders = response.c;
        return p.a(response.b, com.a.a.a.g.a(response));
    }

    protected void deliverBytes(byte[] response) {
        listener.onResponse(response);
    }

    @Override
    protected Map<String, String> n() throws a_2 {
        return params;
    }
    @Override
    public Map<String, String> i() throws a_2 {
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
}
