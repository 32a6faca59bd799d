/*
 * Holds one lazily created Volley RequestQueue for the whole process. getInstance is synchronized
 * so that concurrent first calls build only one manager. The context matters only on that first
 * call, and later calls ignore it. Requests added through addToRequestQueue run on Volley's own
 * dispatch threads.
 */
package com.fenvozo.stovesdk.manager;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * One Volley request queue for the whole app.
 */
public class RequestManager {

    private static RequestManager instance;
    private RequestQueue requestQueue;

    private RequestManager(Context context) {
        // Uses the application context so the queue does not keep the caller's activity alive.
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized RequestManager getInstance(Context context) {
        if (instance == null) {
            instance = new RequestManager(context);
        }
        return instance;
    }

    public RequestQueue getRequestQueue() {
        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
