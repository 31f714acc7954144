/*
 * Loads the tag list from the backend through BaseService. The JSON array is passed to the
 * caller's listener as a string, or the error message is passed if the request fails.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.listeners.OnEventListener;

import org.json.JSONArray;

public class TagService {
    Context context;
    BaseService baseService;
    static final String TAG = "Tag Service";

    public TagService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    public void getTagsJSON(OnEventListener<String> OnEventListener) {
        baseService.GET("/tags", null, 8000, false, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:"+data.toString());
                OnEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String msg, int code, boolean handled) {
                Log.v(TAG, "error: " + msg);
                OnEventListener.onFailure(msg);
                // Returns false to BaseService after the listener has been told of the error.
                return false;
            }
        });
    }
}
