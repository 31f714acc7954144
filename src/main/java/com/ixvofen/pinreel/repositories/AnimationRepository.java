/*
 * Loads the list of animations of one type through SimpleCache and turns the returned JSON array
 * into Animation objects. getAnimations builds a SimpleCache keyed by type, and its createCall
 * asks AnimationService for the JSON. The string result comes back through a listener, is decoded
 * by decodeAnimations, and is passed on with its status. getInstance hands out one shared
 * instance.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.services.AnimationService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AnimationRepository {
    static AnimationRepository repo;
    Application application;
    AppExecutors mAppExecutors;
    AnimationService service;

    public static AnimationRepository getInstance(Application application) {
        if (repo == null)
            repo = new AnimationRepository(application);
        return repo;
    }

    public AnimationRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        service = new AnimationService(application);
    }

    /**
     * Returns without ever calling the listener when no Application is set. The cache key includes
     * the type, e.g. type 3 uses "animations_3", so each type is cached separately. refresh goes
     * straight to SimpleCache.
     */
    public void getAnimations(final int type, boolean refresh, final OnDoneListener<Resource<List<Animation>>> onDoneListener) {
        if (application == null)
            return;
        new SimpleCache("animations_" + type, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
                onDoneListener.onSuccess(new Resource<>(resource.status, decodeAnimations(resource.data), null));
            }
        }) {
            @Override
            protected void createCall(String cacheKey, final OnEventListener callback) {
                service.getAnimationsJson(type, callback);
            }
        };
    }

    /**
     * Returns null for null input or on any JSONException, so one bad element discards the whole
     * list. An empty array yields an empty list.
     */
    public List<Animation> decodeAnimations(String json) {
        if (json == null)
            return null;
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
            List<Animation> animations = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Animation animation = new Animation();
                animation.fromJSON((JSONObject) ja.get(i));
                animations.add(animation);
            }
            return animations;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }


}
