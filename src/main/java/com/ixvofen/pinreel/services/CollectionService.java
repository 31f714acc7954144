/*
 * Fetches collections from the API through BaseService's GET helpers and turns the JSON into
 * Collection entities handed to an OnDoneListener. Both calls log errors and return false from
 * onError, so BaseService shows its toast and the listener hears nothing on failure.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CollectionService {
    BaseService baseService;
    Context context;
    static final String TAG="collection Service";

    public CollectionService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * The query string is built into the suffix because BaseService appends params only from a
     * map; for example includeVideos true, id 7 and size 10 give
     * /collections/7?size=10&include_videos=1.
     */
    public void getCollection(boolean includeVideos,long collectionId, int size, OnDoneListener<Collection> listener){
        baseService.GET("/collections/" + collectionId + "?size=" + size + "&include_videos=" + (includeVideos ? "1" : "0"), new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {

                // data is non-null here, since the object GET skips onResponse when the envelope
                // has no data.
                Log.v(TAG,"data:"+data.toString());

                Collection collection = new Collection();
                collection.fromJSON(data);

                listener.onSuccess(collection);
            }

            @Override
            public boolean onError(String message, int status, boolean isOffline) {

                Log.v(TAG,"error: "+message);
                return false;
            }
        });
    }
    public void getByCategory(long categoryId,OnDoneListener<List<Collection>> listener){
        baseService.GET("/categories/" + categoryId + "/collections", new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {

                Log.v(TAG,"data:"+data.toString());

                try {
                    // Elements are cast to JSONObject; a JSONException while reading drops the
                    // whole list without calling the listener.
                    List<Collection> collections=new ArrayList<>();
                    for(int i=0;i<data.length();i++){
                        JSONObject collectionObject= (JSONObject) data.get(i);

                        Collection collection=new Collection();
                        collection.fromJSON(collectionObject);
                        collections.add(collection);

                    }

                    listener.onSuccess(collections);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String message, int status, boolean isOffline) {

                Log.v(TAG,"error: "+message);
                return false;
            }
        });
    }



}
