/*
 * Loads the data for the main screen through SimpleCache and decodes it into a single
 * MainScreenData. getMainScreen keys the cache by both request options, asks MainScreenService for
 * the JSON in createCall, and forwards the status with the decoded object. getInstance hands out
 * one shared instance.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.MainScreenData;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.services.MainScreenService;

import org.json.JSONException;
import org.json.JSONObject;

public class MainScreenRepository {

    static MainScreenRepository repo;
    Application application;
    AppExecutors mAppExecutors;
    MainScreenService mainScreenService;

    public static MainScreenRepository getInstance(Application application) {
        if (repo == null)
            repo = new MainScreenRepository(application);
        return repo;
    }

    public MainScreenRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        mainScreenService = new MainScreenService(application);
    }

    /**
     * Returns without calling the listener when no Application is set. The key combines both
     * options, e.g. max_designs 10 and includeVideos true give "mainscreen_10_true", so each
     * combination is cached apart.
     */
    public void getMainScreen(final boolean includeVideos, boolean refresh, int max_designs, final OnDoneListener<Resource<MainScreenData>> onDoneListener) {
        if (application == null)
            return;
        new SimpleCache("mainscreen_" + max_designs + "_" + includeVideos, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
            onDoneListener.onSuccess(new Resource<>(resource.status, decodeMainScreenData(resource.data), null));
        }
    }) {
        @Override
        protected void createCall(String cacheKey, final OnEventListener callback) {
            mainScreenService.getMainscreenJSON(includeVideos, max_designs, callback);
        }
    };
}

    /**
     * Expects a JSON object, not an array. Null input or a JSONException gives null.
     */
    public MainScreenData decodeMainScreenData(String json) {
        if (json == null)
            return null;
        JSONObject obj = null;
        try {
            obj = new JSONObject(json);
            MainScreenData data = new MainScreenData();
            data.fromJSON(obj);
            return data;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }
}
