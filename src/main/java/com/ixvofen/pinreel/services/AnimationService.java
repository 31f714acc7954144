/*
 * Requests animations through BaseService.GET, either as raw JSON array text or decoded into
 * Animation entities, for a filtered list or for a single id. getAnimationsJson forwards the array
 * text and any error to an OnEventListener. getAnimations and getAnimation decode the response
 * themselves and call onSuccess of an OnDoneListener. In those two, errors are only logged, so
 * their listeners hear nothing on failure.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationService {
    static final String TAG="Animation Service";
    Context context;
    BaseService baseService;

    public AnimationService(Context context) {
        baseService=new BaseService(context);
        this.context=context;
    }

    public void getAnimationsJson(int type, OnEventListener<String> onDoneListener) {
        // The search parameter is sent empty, so only the type value varies; for example, type 2
        // gives "/animations?search=&type=2".
        String url="/animations?search=&type="+type;
        baseService.GET(url, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG,"data:"+data.toString());
                onDoneListener.onSuccess(data.toString());

            }

            @Override
            public boolean onError(String message, int code, boolean showAd) {
                Log.v(TAG,"error: "+message);
                onDoneListener.onFailure(message);
                return false;
            }
        });
    }

    public void getAnimations(String searchTerm, int type, OnDoneListener<List<Animation>> onDoneListener) {
        // searchTerm is appended exactly as given, with no encoding step in this method.
        String url="/animations?search="+searchTerm+"&type="+type;
        baseService.GET(url, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG,"data:"+data.toString());

                // If any element fails to parse, the stack trace is printed and onDoneListener is
                // never called, so a partly built list is dropped.
                try {
                    List<Animation> animations=new ArrayList<>();

                    for(int i=0;i<data.length();i++){
                        Animation animation=new Animation();
                        animation.fromJSON((JSONObject)data.get(i));
                        animations.add(animation);
                    }
                    onDoneListener.onSuccess(animations);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }

            // Unlike getAnimationsJson, this handler does not tell the listener about the error.
            @Override
            public boolean onError(String message, int code, boolean showAd) {
                Log.v(TAG,"error: "+message);
                return false;

            }
        });
    }

    public void getAnimation(long id, OnDoneListener<Animation> onDoneListener) {
        String url="/animations/"+id;
        baseService.GET(url, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG,"data:"+data.toString());

                // fromJSON is called here without a try block, so it throws no checked
                // JSONException, and the single object goes straight to onSuccess.
                Animation animation=new Animation();
                animation.fromJSON( data);
                onDoneListener.onSuccess(animation);

            }

            @Override
            public boolean onError(String message, int code, boolean showAd) {
                Log.v(TAG,"error: "+message);
                return false;

            }
        });
    }
}
