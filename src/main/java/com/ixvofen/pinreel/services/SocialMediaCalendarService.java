/*
 * Fetches calendar data from the backend through BaseService. Each method hands the caller's
 * listener the raw JSON string of the response object, or the error message on failure.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.listeners.OnEventListener;

import org.json.JSONObject;

public class SocialMediaCalendarService {
    Context context;
    BaseService baseService;
    static final String TAG = "cal Service";

    public SocialMediaCalendarService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    public void getCalendarJSON(OnEventListener<String> OnEventListener) {
        baseService.GET("/events/upcoming", new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:"+data.toString());
                OnEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                OnEventListener.onFailure(msg);
                // Both methods return false from onError after the listener has been notified.
                return false;
            }
        });
    }

    /**
     * Requests one event with a size query, so id 7 and size 3 give /events/7?size=3. The response
     * object is forwarded unparsed as a string.
     */
    public void getEventJSON(long id, int size, OnEventListener<String> OnEventListener) {
        baseService.GET("/events/"+id+"?size="+size, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:"+data.toString());
                OnEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                OnEventListener.onFailure(msg);
                return false;
            }
        });
    }
}
