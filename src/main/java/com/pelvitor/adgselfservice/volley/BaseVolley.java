/*
 * Keeps one static Volley RequestQueue for the whole app, tied to the application context of the
 * current activity. Every api call makes a BaseVolley, and its constructor reuses the queue unless
 * that context has changed. Requests then go through addToQueue and can be cancelled by tag.
 */
package com.pelvitor.adgselfservice.volley;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;
import com.pelvitor.adgselfservice.repositories.Repository;

/**
 * Holds the app's one Volley RequestQueue. Requests are cancelled by the tag their screen gives.
 */
public class BaseVolley {
    /**
     * Shared by all instances. Creating a BaseVolley never creates a queue per request.
     */
    private static RequestQueue requestQueue;
    private static Context queueContext;

    public BaseVolley() {
        // Repository.setActivity must have run, or getActivity() is null and this line throws.
        Context context = Repository.getActivity().getApplicationContext();
        // A new application (e.g. the next test run) gets a new queue.
        if (requestQueue == null || queueContext != context) {
            if (requestQueue != null) {
                // The old queue is stopped so its threads do not keep running beside the new one.
                requestQueue.stop();
            }
            requestQueue = Volley.newRequestQueue(context);
            queueContext = context;
        }
    }

    /**
     * The constructor has always set the queue before this can be called on an instance.
     */
    public void addToQueue(Request<?> request) {
        requestQueue.add(request);
    }

    public static void cancelAll(String tag) {
        // Calling this before any request was built does nothing.
        if (requestQueue != null && tag != null) {
            requestQueue.cancelAll(tag);
        }
    }
}
