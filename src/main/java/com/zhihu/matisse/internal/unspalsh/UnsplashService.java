/*
 * Wraps Unsplash API calls over Volley: GET builds a URL from the base address, a path and
 * URL-encoded query parameters, adds a Client-ID Authorization header from the shared
 * SelectionSpec, and queues the request with an 8-second timeout and caching off. getPhotos and
 * search turn the JSON body into lists of UnsplashPhoto for a PhotosCallback, while
 * downloadPhotoTrack sends a request whose reply is only logged. GET adapts Volley's success and
 * error listeners into one ResponseListener.
 */
package com.zhihu.matisse.internal.unspalsh;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zhihu.matisse.internal.entity.SelectionSpec;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnsplashService {

    private static String UNSPLASH_URL = "https://api.unsplash.com/";
    Context context ;
    SelectionSpec mSpec;
    public UnsplashService(Context ctx){
        context = ctx;
        mSpec = SelectionSpec.getInstance();
    }
    /**
     * A non-positive retryTimeout keeps the request's existing retry policy; a positive one allows
     * one retry with backoff multiplier 1.0, so 8000 gives 8000 ms for the first attempt and 16000
     * ms for the retry.
     */
    private void addToQueue(StringRequest req,int retryTimeout,boolean useCache){
        if(retryTimeout>0) {
            req.setRetryPolicy(new DefaultRetryPolicy(retryTimeout, 1, 1.0f));
        }

        req.setShouldCache(useCache);

        VolleySingleton.addToQueue(req,context);
    }

   /**
    * Built again on each getHeaders call, so a changed unsplashClientId in the spec applies to the
    * next request.
    */
   private Map<String, String> genHeader(){
        Map<String, String> params = new HashMap<>();
       params.put("Authorization", "Client-ID " + mSpec.unsplashClientId);
       return params;
   }
    public void GET(String path,Map<String, String> params,final ResponseListener responseListener){
        String url = UNSPLASH_URL+path;
        if(params!=null){
            url += "?"+ UrlEncoder.urlEncodeUTF8(params);
        }
        StringRequest stringRequest = new StringRequest(Request.Method.GET, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                Log.v("unsplash","RESPONSE: " + response);

                responseListener.onResponse(response);

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Without a network response, as on a timeout or lost connection, the code is 0
                // and connectionError is true; otherwise the HTTP status is passed and
                // connectionError is false.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                responseListener.onError(error.getMessage(), code, error.networkResponse == null);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader();
            }
        };
        addToQueue(stringRequest,8000,false);
    }

    public void downloadPhotoTrack(String id) {

        // Only the reply is logged; errors are dropped.
        GET("/photos/"+id+"/download",null,new ResponseListener() {
            @Override
            public boolean onError(String MESSAGE, int code, boolean connectionError) {
                return false;
            }

            @Override
            public void onResponse(String serverResponse) {
                Log.v("unsplash","download RESPONSE: " + serverResponse);
            }
        });
    }

    public interface PhotosCallback{
        void onResponse(List<UnsplashPhoto> photos);
        boolean onError(String message);
    }
    /**
     * A non-empty query goes to search; a null or empty one lists the general photo feed, 20 per
     * page, with page sent as given.
     */
    public void getPhotos(String query,int page,PhotosCallback callback){

        if(query!=null && query.length()>0){
            //search
            search(query, page, callback);
            return;
        }
        Map<String, String> params = new HashMap<>();

        params.put("per_page","20");
        params.put("page",""+page);

        GET("photos", params, new ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                try {
                    // The list endpoint returns a bare JSON array; on a JSONException neither
                    // callback method is called, so the caller hears nothing.
                    JSONArray array = new JSONArray(serverResponse);

                    List<UnsplashPhoto> list = new ArrayList<>();

                    for(int i=0;i<array.length();i++){
                        UnsplashPhoto photo = new UnsplashPhoto();
                        photo.fromJSON(array.getJSONObject(i));
                        list.add(photo);
                    }
                    callback.onResponse(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String MESSAGE, int code, boolean connectionError) {
                return callback.onError(MESSAGE);
            }
        });
    }
    public void search(String query,int page,final PhotosCallback callback){
        Map<String, String> params = new HashMap<>();

        params.put("per_page","20");
        params.put("page",""+page);
        params.put("query",query);

        GET("search/photos", params, new ResponseListener() {
            @Override
            public void onResponse(String serverResponse) {
                try {
                    // The search endpoint wraps the photos in an object, so they are read from its
                    // "results" array instead.
                    JSONObject resObj = new JSONObject(serverResponse);

                    JSONArray array = resObj.getJSONArray("results");

                    List<UnsplashPhoto> list = new ArrayList<>();

                    for(int i=0;i<array.length();i++){
                        UnsplashPhoto photo = new UnsplashPhoto();
                        photo.fromJSON(array.getJSONObject(i));
                        list.add(photo);
                    }
                    callback.onResponse(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String MESSAGE, int code, boolean connectionError) {
                return callback.onError(MESSAGE);
            }
        });
    }
    /**
     * connectionError is true when no HTTP response arrived, in which case code is 0.
     */
    public interface ResponseListener {
        void onResponse(String serverResponse);
        boolean onError(String MESSAGE, int code, boolean connectionError);
    }
}
