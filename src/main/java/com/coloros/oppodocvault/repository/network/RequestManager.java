package com.coloros.oppodocvault.repository.network;

import android.content.Context;

import com.a.a.a.m;
import com.a.a.n;
import com.a.a.o;

public class RequestManager {
    private static RequestManager instance;
    private Context context;
    private o requestQueue;

    private RequestManager(Context context) {
        this.context = context;
        this.requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so concurrent first calls build one instance. Only the application context is
     * kept, so an Activity passed in is not retained.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Created on first use; the constructor calls this, so later calls return the same queue.
     */
    public o getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = m.a(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(n<T> req) {
        req.a(false);
        requestQueue.a(req);
    }

    public void cancelAll(String tag) {
        requestQueue.a(tag);
    }
}
