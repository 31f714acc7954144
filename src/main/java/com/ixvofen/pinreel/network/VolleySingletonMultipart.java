/*
 * The same lazily created, process-wide holder as VolleySingleton but with its own RequestQueue,
 * so requests added here are dispatched separately from those on VolleySingleton's queue.
 */
package com.ixvofen.pinreel.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * A second Volley queue for uploads, so large multipart requests do not hold up API calls.
 */
public class VolleySingletonMultipart {
    private static VolleySingletonMultipart instance;
    private final RequestQueue requestQueue;

    private VolleySingletonMultipart(Context context) {
        requestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    /**
     * Later calls ignore their context; only the first call's application context backs the queue.
     */
    public static synchronized VolleySingletonMultipart getInstance(Context context) {
        if (instance == null) {
            instance = new VolleySingletonMultipart(context);
        }
        return instance;
    }

    public <T> void addToRequestQueue(Request<T> request) {
        requestQueue.add(request);
    }
}
