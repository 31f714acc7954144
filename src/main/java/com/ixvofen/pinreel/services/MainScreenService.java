/*
 * Fetches the main screen JSON from the server and passes it back as a string, leaving parsing to
 * the caller.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.listeners.OnEventListener;

import org.json.JSONObject;

public class MainScreenService {
    BaseService baseService;
    Context context;
    static final String TAG = "mainscreen Service";

    public MainScreenService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * Uses the longer GET overload with a timeout of 8000 rather than the default call. For
     * example, 12 items with video templates give /mainscreen?size=12&include_videos=1, and false
     * sends 0. Errors are passed to onFailure.
     */
    public void getMainscreenJSON(boolean includeVideoTemplates, int numberOfItems, final OnEventListener<String> onEventListener) {
        int timeout = 8000;
        String queryString = "/mainscreen?size=" + numberOfItems + "&include_videos=" + (includeVideoTemplates ? "1" : "0");
        baseService.GET(queryString, null, timeout, false, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                onEventListener.onFailure(error);
                return true;
            }
        });
    }
}
