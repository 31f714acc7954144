/*
 * Sends a list of strings to the "/ai/caption" endpoint through BaseService.POST, then reports
 * either the returned caption text or the error message to an OnEventListener.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AiCaptionService {
    static final String TAG="ai cap Service";
    Context context;
    BaseService baseService;

    public AiCaptionService(Context context) {
        baseService=new BaseService(context);
        this.context=context;
    }
    public void generateCaption(List<String> list, OnEventListener<String> onDoneListener) {

        Map<String, String> params = new HashMap<>();

        // The whole list travels as one string value under the key "parameters", built by
        // Decoder.toStringArrayJson and then turned into text with toString.
        params.put("parameters",Decoder.toStringArrayJson(list).toString());
        baseService.POST("/ai/caption", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG,"data:"+data.toString());
                String caption;
                // If the response has no "caption" field, a RuntimeException is thrown from this
                // callback, and onFailure is not called in that case.
                try {
                    caption=data.getString("caption");
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
                onDoneListener.onSuccess(caption);

            }

            @Override
            public boolean onError(String message, int code, boolean showAd) {
                Log.v(TAG,"error: "+message);
                // Errors go to onFailure with the server message. This handler returns true, while
                // the AnimationService handlers return false.
                onDoneListener.onFailure(message);
                return true;

            }
        });
    }

}
