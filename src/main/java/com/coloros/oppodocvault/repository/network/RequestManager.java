/*
 * Keeps one process-wide Volley RequestQueue behind a lazily created singleton bound to the
 * application context. Requests are added with response caching turned off, and they can be
 * cancelled as a group by tag.
 */
package com.coloros.oppodocvault.repository.network;

import android.content.Context;

import com.android.volley.toolbox.Volley;
import com.android.volley.Request;
import com.android.volley.RequestQueue;

public class RequestManager {
    private static RequestManager instance;
    private Context context;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        this.context = context;
        this.requestQueue = getRequestQueue();
    }

    /**
     * Synchronized so that concurrent first calls create only one instance; the context passed on
     * later calls is ignored.
     */
    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context.getApplicationContext());
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(context.getApplicationContext());
        }
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> req) {
        // Turns off Volley's cache for every request, so each response comes from the network.
        req.setShouldCache(false);
        requestQueue.add(req);
    }

    public void cancelAll(String tag) {
        requestQueue.cancelAll(tag);
    }
}
