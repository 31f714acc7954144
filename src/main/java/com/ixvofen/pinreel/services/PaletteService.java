/*
 * Reads the shared palettes and the user's own palettes as raw JSON text, and creates, updates and
 * deletes the user's palettes through BaseService. Reads use GET and pass the array text to the
 * listener unparsed. Writes use POST with a timeout of 10000, and insert and update report the
 * long the server returns in its add field. saveMyPalette is the entry point for writes and picks
 * insert or update from the palette's id.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaletteService {
    BaseService baseService;
    Context context;
    static final String TAG = "Palette Service";

    public PaletteService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * Fetches /palettes and returns the array text unparsed. Errors go to onFailure.
     */
    public void getPalettesJSON(final OnEventListener<String> onEventListener) {
        String queryString = "/palettes";
        baseService.GET(queryString, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                onEventListener.onFailure(error);
                return false;
            }
        });
    }

    /**
     * An id of 0 sends the palette to insertMyPalette and a POST to /user/palettes. Any other id,
     * such as 42, goes to updateMyPalette and /user/palettes/42.
     */
    public void saveMyPalette(Palette palette, OnEventListener<Long> onEventListener) {
        if (palette.id == 0)
            insertMyPalette(palette, onEventListener);
        else
            updateMyPalette(palette, onEventListener);
    }

    /**
     * Sends the palette's JSON text in the add field to /user/palettes/<id>. The listener gets the
     * long read from the reply's add field. If that field is missing, the JSONException is only
     * printed and the listener gets no call.
     */
    public void updateMyPalette(Palette palette, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("add", palette.toJSONObject().toString());
        String queryString = "/user/palettes/" + palette.id;
        baseService.POST(queryString, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    onEventListener.onSuccess(Decoder.getLong(data, "add"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }

    /**
     * Same request shape as the update, but without an id in the path. The id comes back in add.
     */
    public void insertMyPalette(Palette palette, final OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("add", palette.toJSONObject().toString());
        String queryString = "/user/palettes";
        baseService.POST(queryString, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    onEventListener.onSuccess(Decoder.getLong(data, "add"));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }

    /**
     * Fetches /user/palettes as unparsed array text. These are the records written by the insert
     * and update calls.
     */
    public void getMyPalettesJSON(final OnEventListener<String> onEventListener) {
        String queryString = "/user/palettes";
        baseService.GET(queryString, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                onEventListener.onFailure(error);
                return false;
            }
        });
    }


    /**
     * Posts an empty form to /user/palettes/<id>/delete. Success reports 0 rather than the id, and
     * the reply body is not read.
     */
    public void deleteMyPalette(long id, OnEventListener<Long> onEventListener) {
        Map<String, String> params = new HashMap<>();
        String queryString = "/user/palettes/" + id + "/delete";
        baseService.POST(queryString, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                onEventListener.onSuccess(0L);
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 10000);
    }
}
