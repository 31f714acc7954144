/*
 * Sends authenticated requests to the Coverr API through a Volley queue and turns the video search
 * response into CoverrVideo objects. GET and PATCH build the URL by appending the relative path to
 * the base address, plus a URL-encoded query when params are given. Both attach a Bearer header
 * built from the SelectionSpec singleton's client id, use an 8-second timeout and turn caching
 * off. getVideos runs on top of GET, parsing the "hits" array and reporting through Callback,
 * while downloadPhotoTrack sends a PATCH whose response is only logged.
 */
package com.zhihu.matisse.internal.unspalsh;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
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

public class CoverrService {

    Context context;
    private static  String COVERR_URL = "https://api.coverr.co/";
    SelectionSpec mSpec;
    public CoverrService(Context context) {
        this.context = context;
        // genHeader reads coverrClientId from this instance at each request, not here at
        // construction.
        mSpec = SelectionSpec.getInstance();
    }
    /**
     * A positive timeout replaces Volley's default retry policy with one retry and a backoff
     * multiplier of 1. Volley adds timeout times multiplier for the retry, so 8000 ms becomes
     * 16000 ms on the second attempt. Zero or less keeps the default policy.
     */
    private void addToQueue(StringRequest req, int timeout, boolean cached){

        if(timeout > 0)
        {
            RetryPolicy retryPolicy = new DefaultRetryPolicy(timeout, 1,1);
            req.setRetryPolicy(retryPolicy);
        }
        req.setShouldCache(cached);

        VolleySingleton.addToQueue(req, context);
    }

    private Map<String, String> genHeader()
    {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mSpec.coverrClientId);
        return headers;
    }
    /**
     * onError receives the Volley error text and the HTTP status, or 0 when no response arrived;
     * GET passes needToLoadCacheData as false.
     */
    public interface ResponseListener{
        void onResponse(String response);
        boolean onError(String errorMessage, int requestCode, boolean needToLoadCacheData);
    }
    /**
     * For example, GET("videos", a map with page=2) requests the base address followed by
     * "videos?page=2".
     */
    public void GET(String url, Map<String, String> params, final ResponseListener listener){

        String URL = COVERR_URL + url;
        if(params != null)
        {
            String query = UrlEncoder.urlEncodeUTF8(params);
            URL += "?" + query;
        }
        StringRequest request = new StringRequest(Request.Method.GET, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("unsplash", "RESPONSE: " + response);
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A timeout or connection failure carries no network response, so the code passed
                // on is 0.
                int code = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                listener.onError(error.toString(), code, false);
            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader();
            }
        };

        addToQueue(request, 8000, false);
    }
    /**
     * Builds the URL, headers and timeout the same way as GET, but uses the PATCH method and sends
     * no body.
     */
    public void PATCH(String url, Map<String, String> params, final ResponseListener listener){

        String URL = COVERR_URL + url;
        if(params != null)
        {
            String query = UrlEncoder.urlEncodeUTF8(params);
            URL += "?" + query;
        }
        StringRequest request = new StringRequest(Request.Method.PATCH, URL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("unsplash", "RESPONSE: " + response);
                        listener.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        }) {

            /**
             * Passing some request headers
             */
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader();
            }
        };

        addToQueue(request, 8000, false);
    }
    /**
     * Reports one download of the given video id to the stats/downloads path; the reply is only
     * logged.
     */
    public void downloadPhotoTrack(String id){
        PATCH("/videos/" + id + "/stats/downloads", null, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.v("coverr", "download RESPONSE: " + response);
            }

            @Override
            public boolean onError(String errorMessage, int requestCode, boolean needToLoadCacheData) {
                return false;
            }
        });

    }

    /**
     * Result interface for getVideos: onResponse gets the parsed page, and onError gets only GET's
     * error text.
     */
    public interface Callback{
        void onResponse(List<CoverrVideo> videoList);
        boolean onError(String errorMessage);
    }
    /**
     * Requests one page of 20 videos with their URLs included, sending the page number as given,
     * so page 3 becomes page=3. The query parameter is added only for a non-empty keyword.
     */
    public void getVideos(String keyword, int page, Callback callback){

        Map<String, String> params = new HashMap<>();
        params.put("page_size", "20");
        params.put("page", "" + page);
        params.put("urls", "true");
        if(keyword != null && keyword.length() > 0)
            params.put("query", keyword);

        GET("videos", params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Each entry of "hits" becomes a CoverrVideo through fromJSON. A reply that is
                    // not an object or has no "hits" throws here, and the error is only logged.
                    JSONObject obj = new JSONObject(response);
                    JSONArray videos = obj.getJSONArray("hits");
                    List<CoverrVideo> videoList = new ArrayList<>();
                    for (int i=0;i<videos.length();i++){
                        CoverrVideo video = new CoverrVideo();
                        video.fromJSON(videos.getJSONObject(i));
                        videoList.add(video);
                    }
                    callback.onResponse(videoList);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String errorMessage, int requestCode, boolean needToLoadCacheData) {
                return callback.onError(errorMessage);
            }
        });
    }
}
