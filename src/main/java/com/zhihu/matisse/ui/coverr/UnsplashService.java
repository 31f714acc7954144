/*
 * Fetches photo listings from the Unsplash API with Volley and turns the JSON replies into
 * UnsplashPhoto lists. getPhotos and search build the query parameters and a parser. GET assembles
 * the URL and attaches the client-id header, and addToQueue sets the timeout and caching before
 * handing the request to the shared Volley queue. Replies arrive asynchronously through
 * ResponseListener, which the public methods adapt to PhotosCallback; downloadPhotoTrack uses the
 * same path but only logs the reply.
 */
package com.zhihu.matisse.ui.coverr;

import android.content.Context;
import android.util.Log;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.zhihu.matisse.entity.SelectionSpec;
import com.zhihu.matisse.entity.UnsplashPhoto;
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

public class UnsplashService {
    /**
     * Default base URL; GET passes it to Config.root together with Config.STOCK_PHOTO_ROOT to pick
     * the root actually used.
     */
    private static String UNSPLASH_URL = "https://api.unsplash.com/";
    Context context;
    /**
     * Obtained once at construction; its unsplashClientId is read each time a request's headers
     * are built.
     */
    SelectionSpec mSpec;

    public UnsplashService(Context context) {
        this.context = context;
        mSpec = SelectionSpec.getInstance();
    }

    public interface PhotosCallback {
        void onResponse(List<UnsplashPhoto> photos);
        boolean onError(String error);
    }

    /**
     * Sends a GET to the photo's download endpoint with no query string; the reply is only logged
     * and failures are ignored.
     */
    public void downloadPhotoTrack(String id) {
        String url = "photos/" + id + "/download";
        GET(url, null, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                Log.v("unsplash", "download RESPONSE: " + response);
            }

            @Override
            public boolean onError(String error, int statusCode, boolean retry) {
                return false;
            }
        });
    }

    public void getPhotos(String query, int page, PhotosCallback cb) {
        // A null or empty query lists photos instead of searching; any non-empty text, even
        // spaces, goes to search.
        if (query != null && query.length() > 0) {
            search(query, page, cb);
            return;
        }
        Map<String, String> params = new HashMap<>();
        // Twenty photos per page; page is passed through as given, so the caller decides the
        // numbering.
        params.put("per_page", "20");
        params.put("page", page + "");
        GET("photos", params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // The listing endpoint replies with a bare JSON array. If parsing fails, the
                    // stack trace is printed and neither callback method runs.
                    JSONArray json = new JSONArray(response);
                    List<UnsplashPhoto> photos = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        UnsplashPhoto photo = new UnsplashPhoto();
                        photo.fromJSON(json.getJSONObject(i));
                        photos.add(photo);
                    }
                    cb.onResponse(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean retry) {
                return cb.onError(error);
            }
        });
    }

    public void search(String query, int page, PhotosCallback cb) {
        Map<String, String> params = new HashMap<>();
        params.put("per_page", "20");
        params.put("page", page + "");
        params.put("query", query);
        GET("search/photos", params, new ResponseListener() {
            @Override
            public void onResponse(String response) {
                try {
                    // Search replies wrap the array in an object under results, unlike the plain
                    // listing.
                    JSONArray json = new JSONObject(response).getJSONArray("results");
                    List<UnsplashPhoto> photos = new ArrayList<>();
                    for (int i = 0; i < json.length(); i++) {
                        UnsplashPhoto photo = new UnsplashPhoto();
                        photo.fromJSON(json.getJSONObject(i));
                        photos.add(photo);
                    }
                    cb.onResponse(photos);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int statusCode, boolean retry) {
                return cb.onError(error);
            }
        });
    }

    public void GET(String url, Map<String, String> params, ResponseListener lst) {
        // url is appended to the root as a relative path such as search/photos; parameters are
        // URL-encoded and joined after a question mark only when a map is given.
        String getURL = Config.root(Config.STOCK_PHOTO_ROOT, UNSPLASH_URL) + url;
        if (params != null) getURL = getURL + "?" + UrlEncoder.urlEncodeUTF8(params);
        StringRequest stringRequest = new StringRequest(Request.Method.GET, getURL,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.v("unsplash", "RESPONSE: " + response);
                        lst.onResponse(response);
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The status code is 0 when there is no network response at all, such as after a
                // timeout. retry is always false, and the listener's boolean result is not used
                // here.
                lst.onError(String.valueOf(error), error.networkResponse != null ? error.networkResponse.statusCode : 0, false);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // Volley calls this when it sends the request, so each request carries the
                // client-id header.
                return genHeader();
            }
        };

        addToQueue(stringRequest, 8000, false);
    }

    public interface ResponseListener {
        void onResponse(String response);
        boolean onError(String error, int statusCode, boolean retry);
    }

    private Map<String, String> genHeader() {
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Client-ID " + mSpec.unsplashClientId);
        return headers;
    }

    /**
     * timeout is in milliseconds. A value above zero replaces the retry policy with that initial
     * timeout plus Volley's default retry count and backoff; otherwise Volley's default policy is
     * kept. The retry flag also switches response caching, so GET, which passes false, never
     * caches.
     */
    private void addToQueue(StringRequest stringRequest, int timeout, boolean retry) {
        if (timeout > 0) {
            stringRequest.setRetryPolicy(new DefaultRetryPolicy(timeout,
                    DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        stringRequest.setShouldCache(retry);
        VolleySingleton.addToQueue(stringRequest, context);
    }
}
