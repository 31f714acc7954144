/*
 * Queries a remote stock-video API with Volley string requests and turns its JSON replies into
 * CoverrVideo lists. getVideos builds the query parameters, GET appends them to the base URL and
 * adds a bearer header, and the "hits" array of the reply is parsed and handed to a Callback.
 * downloadPhotoTrack sends a PATCH to a per-video stats path and only logs the reply. Both verbs
 * pass through addToQueue, which sets the timeout and retry policy and turns off caching before
 * queuing. All results arrive later, through listener methods.
 */
package com.zhihu.matisse.services;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zhihu.matisse.entity.CoverrVideo;
import com.zhihu.matisse.entity.SelectionSpec;
import com.ixvofen.pinreel.network.UrlEncoder;
import com.ixvofen.pinreel.network.VolleySingleton;
import com.ixvofen.pinreel.Config;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CoverrService {

    private static String COVERR_URL = "https://api.coverr.co/";
    /**
     * Passed to VolleySingleton each time a request is queued.
     */
    Context context;
    /**
     * Shared selection settings; genHeader reads coverrClientId from it for every request.
     */
    SelectionSpec mSpec;

    public CoverrService(Context context) {
        this.context = context;
        mSpec = SelectionSpec.getInstance();
    }
    public interface Callback {
        void onResponse(List<CoverrVideo> results);
        /**
         * The boolean from onError becomes the return value of ResponseListener.onError in
         * getVideos.
         */
        boolean onError(String message );
    }
    public void downloadPhotoTrack(String id) {
        // params is null, so GET-style query encoding is skipped and the URL is just the base plus
        // "videos/{id}/stats/downloads".
        PATCH("videos/"+id +"/stats/downloads", null, new ResponseListener() {
                    @Override public void onResponse(String response) {
                        Log.v("coverr","download RESPONSE: "+response);
                    }
                    @Override public boolean onError(String message, int statusCode, boolean retryOnFailure) {
                        return false;
                    }
                }
        );
    }
    /**
     * For example, query "sea" and page 2 give page_size=20, page=2, urls=true and query=sea. A
     * null or empty query leaves the query key out, so the search is unfiltered.
     */
    public void getVideos(String query, int page, Callback callback) {
        Map<String, String> params = new HashMap<>();
        params.put("page_size",20+"");
        params.put("page",page+"");
        params.put("urls","true");
        if(query!=null&&query.length()>0) {
            params.put("query",query);
        }



        GET("videos", params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                JSONObject jsonObject = new JSONObject(response);
                // getJSONArray throws if "hits" is missing. The catch below then prints the stack
                // trace, and neither callback method runs.
                JSONArray array = jsonObject.getJSONArray("hits");

                List<CoverrVideo> results = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) {
                    CoverrVideo coverrVideo = new CoverrVideo();
                    coverrVideo.fromJSON(array.getJSONObject(i));
                    results.add(coverrVideo);
                }
               callback.onResponse(results);

                } catch (JSONException e) {
                e.printStackTrace();
            }

            }

            @Override
            public boolean onError(String message, int statusCode, boolean retryOnFailure) {
                return callback.onError(message);
            }
        });



    }

    public void GET(String url, Map<String, String> params, ResponseListener listener) {
        // The base comes from Config.root, given the stock-video key and COVERR_URL as the
        // default. The relative path is appended directly, so it must not start with a slash.
        String finalUrl = Config.root(Config.STOCK_VIDEO_ROOT, COVERR_URL) + url;

        if (params != null) {
            // UrlEncoder encodes the whole map. HashMap gives no fixed key order, so the order of
            // parameters in the URL can vary.
            finalUrl += "?" + UrlEncoder.urlEncodeUTF8(params);
        }


        StringRequest postRequest = new StringRequest(Request.Method.GET, finalUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.v("unsplash", "RESPONSE: "+response);
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A VolleyError without a networkResponse, such as a timeout, reports
                        // status 0.
                        int statusCode = error.networkResponse != null ? error.networkResponse.statusCode : 0;
                        // retryOnFailure is always passed as false here.
                        listener.onError(error.toString(), statusCode, false);
                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader();
            }


        };
        addToQueue(postRequest, 8000, false);
    }
    public void PATCH(String url, Map<String, String> params, ResponseListener listener) {
        String finalUrl = Config.root(Config.STOCK_VIDEO_ROOT, COVERR_URL) + url;

        if (params != null) {
            finalUrl += "?" + UrlEncoder.urlEncodeUTF8(params);
        }


        StringRequest postRequest = new StringRequest(Request.Method.PATCH, finalUrl,
                new Response.Listener<String>()
                {
                    @Override
                    public void onResponse(String response) {
                        Log.v("unsplash", "RESPONSE: "+response);
                        listener.onResponse(response);
                    }
                },
                new Response.ErrorListener()
                {
                    @Override
                    public void onErrorResponse(VolleyError error) {

                    }
                }
        ) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader();
            }


        };
        addToQueue(postRequest, 8000, false);
    }





    public interface ResponseListener {
        void onResponse(String response);
        boolean onError(String message, int statusCode, boolean retryOnFailure);
    }

    private Map<String, String> genHeader() {

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + mSpec.coverrClientId);

        return headers;
    }

    private void addToQueue(StringRequest postRequest, int timeOut, boolean cache) {
        if(timeOut>0) {
            // With 8000 ms, one retry and multiplier 1.0, Volley's default policy gives 8000 ms to
            // the first attempt and 8000 + 8000 × 1.0 = 16000 ms to the retry.
            postRequest.setRetryPolicy(new DefaultRetryPolicy(
                    timeOut,
                    1,
                    1.0f));
        }
        // Both callers pass false, so GET replies are never served from Volley's cache.
        postRequest.setShouldCache(cache);
        VolleySingleton.addToQueue(postRequest, context);
    }
}
