package com.ixmeria.tiaotiaotong.http;

import android.content.Context;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's one Volley queue. init runs at sign-in; later calls keep the queue made first.
 */
public class RequestManager {

    private static RequestQueue sRequestQueue;

    private RequestManager() {}

    public static void init(Context context) {
        if (sRequestQueue == null) {
            sRequestQueue = Volley.newRequestQueue(context);
        }
    }

    public static RequestQueue getRequestQueue() {
        return sRequestQueue;
    }
}
