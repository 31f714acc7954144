/*
 * Fetches the "my designs" list through SimpleCache under the fixed key "my_designs" and decodes
 * the JSON array into Design objects. getMyDesigns supplies DesignService's call in createCall and
 * forwards the status with the decoded list. There is no shared instance, so each construction
 * creates its own DesignService.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.services.DesignService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DesignRepository {

    AppExecutors mAppExecutors;
    Application application;
    DesignService designService;

    public DesignRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        designService = new DesignService(application);
    }

    /**
     * Does nothing, not even call the listener, when no Application is set. refresh goes straight
     * to SimpleCache.
     */
    public void getMyDesigns(boolean refresh, final OnDoneListener<Resource<List<Design>>> onDoneListener) {
        if (application == null)
            return;

        new SimpleCache("my_designs", refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
                onDoneListener.onSuccess(new Resource<>(resource.status, decodeMyDesigns(resource.data), null));
            }
        }) {
            @Override
            protected void createCall(String cacheKey, final OnEventListener callback) {
                designService.getMyDesignsJSON(callback);
            }
        };
    }

    /**
     * Null input or any JSONException gives null rather than a partial list. An empty array gives
     * an empty list.
     */
    public List<Design> decodeMyDesigns(String json) {
        if (json == null)
            return null;
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
            List<Design> designs = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                Design design = new Design();
                design.fromJSON((JSONObject) ja.get(i));
                designs.add(design);
            }
            return designs;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
