/*
 * Loads the element tags of one category through SimpleCache and decodes the JSON array into
 * ElementTag objects. getElementTags keys the cache by category and lets createCall fetch the JSON
 * from ElementService. The string result is decoded by decodeTags and sent on with its original
 * status. getInstance returns one shared instance built from the first Application passed in.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.ElementTag;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.SimpleCache;
import com.ixvofen.pinreel.services.ElementService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementRepository {

    AppExecutors mAppExecutors;
    Application application;
    ElementService service;

    static ElementRepository repo;

    public static ElementRepository getInstance(Application application) {
        if (repo == null)
            repo = new ElementRepository(application);
        return repo;
    }

    public ElementRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        service = new ElementService(application);
    }

    /**
     * Returns silently, without calling the listener, when no Application is set. Each category is
     * cached under its own key, e.g. category_id 5 uses "elementtags_5", and refresh is passed to
     * SimpleCache unchanged.
     */
    public void getElementTags(long category_id, boolean refresh, final OnDoneListener<Resource<List<ElementTag>>> onDoneListener) {
        if (application == null)
            return;

        new SimpleCache("elementtags_" + category_id, refresh, application, mAppExecutors, new OnDoneListener<Resource<String>>() {
            @Override
            public void onSuccess(Resource<String> resource) {
                onDoneListener.onSuccess(new Resource<>(resource.status, decodeTags(resource.data), null));
            }
        }) {
            @Override
            protected void createCall(String cacheKey, final OnEventListener callback) {
                service.getElementTagsJSON(category_id, callback);
            }
        };
    }

    /**
     * Returns null for null input or on any JSONException, dropping tags already parsed. An empty
     * array gives an empty list.
     */
    public List<ElementTag> decodeTags(String json) {
        if (json == null)
            return null;
        JSONArray ja = null;
        try {
            ja = new JSONArray(json);
            List<ElementTag> tags = new ArrayList<>();
            for (int i = 0; i < ja.length(); i++) {
                ElementTag tag = new ElementTag();
                tag.fromJSON((JSONObject) ja.get(i));
                tags.add(tag);
            }
            return tags;
        } catch (JSONException e) {
            e.printStackTrace();
            return null;
        }
    }

}
