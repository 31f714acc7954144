/*
 * Loads the music catalogue grouped into categories through BaseService.GET. Each entry of the
 * reply array is parsed into a MusicCategory, and the full list goes to the caller's listener.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.entities.MusicCategory;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MusicService {
    BaseService baseService;
    Context context;
    static final String TAG = "Music Service";

    public MusicService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * Builds the list in reply order and hands it to onSuccess only after the whole array has
     * parsed. A JSONException on any entry drops the partial list. A request error is only logged.
     * In both cases onDoneListener gets no call.
     */
    public void getMusicByCategories(final OnDoneListener<List<MusicCategory>> onDoneListener) {
        String queryString = "/music/categories";
        baseService.GET(queryString, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    List<MusicCategory> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        MusicCategory musicCategory = new MusicCategory();
                        musicCategory.fromJSON((JSONObject) data.get(i));
                        list.add(musicCategory);
                    }
                    onDoneListener.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }
}
