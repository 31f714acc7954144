/*
 * Reports rating and feedback events for one app key to a remote API as form-encoded POST requests
 * sent through Volley. The two popup-shown events send only a flag. Rating and text submissions
 * first pass through addAnalytics, which adds device, locale, battery and network fields unless
 * that is disabled. Every path ends in send, which builds the URL and queues the request. The id
 * read from a successful reply is kept in feedbackId and appended to later URLs, so calls made
 * after that reply address the same record. The log flag gates every debug line.
 */
package com.ixvofen.ratebolt;

import android.content.Context;
import android.graphics.Point;
import android.util.Log;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.ixvofen.pinreel.Config;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

class Feedback {

    Context context;
    String appKey;
    //log debugging information to logcat only if this is true - set it to true when you are testing your integration
    boolean log = false;
    /**
     * Stays -1 until a reply carries an id, and only a positive value is added to the URL.
     */
    int feedbackId = -1;
    /**
     * When true, addAnalytics returns the map untouched, so rating and feedback posts carry only
     * their own field plus the version.
     */
    boolean disableAnalytics = false;

    public Feedback(Context context, String appkey) {
        this.context = context;
        this.appKey = appkey;
    }

    public void disableAnalytics(boolean b) {
        disableAnalytics = b;
    }


    /**
     * Event tells the system that the rating popup has been shown to the user.
     */
    public void sendRatingReq() {
        Map<String, String> params = new HashMap<>();
        // Unlike the rating and text posts, this event skips addAnalytics and carries only this
        // flag and the version.
        params.put("ratingreq", "1");
        send(params);
    }

    /**
     * Event tells the system that the feedback popup has been shown to the user.
     */
    public void sendFeedbackReq() {
        Map<String, String> params = new HashMap<>();
        params.put("feedbackreq", "1");
        send(params);
    }

    /**
     * Submit a star rating.
     *
     * @param rating the star rating
     */
    public void sendRating(int rating) {
        Map<String, String> params = new HashMap<>();
        // The value is sent as given, turned into a decimal string; for example, 4 becomes "4".
        params.put("rating", rating + "");

        send(addAnalytics(params));
    }

    /**
     * Submit feedback text.
     *
     * @param text feedback text
     */
    public void sendFeedback(String text) {
        Map<String, String> params = new HashMap<>();
        params.put("feedback", text);

        send(addAnalytics(params));
    }

    /**
     * Send data to RateBolt servers
     *
     * @param params data to be sent
     */
    public void send(final Map<String, String> params) {

        //log version
        params.put("ratebolt-version", 0 + "");

        // A new Volley queue is created on each call, and the request is added to it at the end;
        // by this point send has already put the version field into the caller's map.
        RequestQueue requestQueue = Volley.newRequestQueue(context);
        // For example, with feedbackId 42 the path ends in /app/<appKey>/feedback/42, and with -1
        // or 0 it ends at /feedback, as it does for every call made before a reply with an id is
        // parsed.
        String url = Config.root(Config.FEEDBACK_ROOT, "https://ratebolt.com/api") + "/app/" + appKey + "/feedback" + (feedbackId > 0 ? "/" + feedbackId : "");

        if (log) Log.e("RateBolt", url);//for debugging

        StringRequest jsObjRequest = new StringRequest
                (Request.Method.POST, url, new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        if (log) Log.e("Reply", response);
                        // A reply that is not JSON, or that lacks an integer id, raises
                        // JSONException, which is swallowed and leaves feedbackId as it was.
                        try {
                            //parse json response
                            JSONObject json = new JSONObject(response);

                            //get id of received feedback
                            feedbackId = json.getInt("id");
                        } catch (JSONException e) {
                            if (log) e.printStackTrace();
                        }

                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors stay silent unless log is set; in that case the server's response
                        // body, if there is one, is decoded as UTF-8 and logged.
                        if (log) {
                            Log.e("RateBolt", "Error");
                            error.printStackTrace();
                            if (error.networkResponse != null) {
                                try {
                                    Log.e("RateBolt", new String(error.networkResponse.data, "UTF-8"));
                                } catch (UnsupportedEncodingException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }) {
                    @Override
                    protected Map<String, String> getParams() {
                        // Volley form-encodes this map as the POST body, so every field added by
                        // send and addAnalytics reaches the server.
                        return params;
                    }
                };
        requestQueue.add(jsObjRequest);
    }

    /**
     * Fills the given map in place and returns that same map, so callers can pass the result
     * straight to send. Numbers become strings by concatenation, the plugged state becomes 1 or 0,
     * and the screen Point is split into a width from x and a height from y.
     */
    public Map<String, String> addAnalytics(Map<String, String> params) {
        if (disableAnalytics)
            return params;
        //output analytics variables to logcat for debugging
        if (log) {
            Log.v("ANALYTICS", "Device Manufacturer: " + Analytics.getDeviceManufacturer());
            Log.v("ANALYTICS", "Device Model: " + Analytics.getDeviceModel());
            Log.v("ANALYTICS", "Device Brand: " + Analytics.getDeviceBrand());
            Log.v("ANALYTICS", "Device Board: " + Analytics.getDeviceBoard());
            Log.v("ANALYTICS", "Device Orientation: " + Analytics.getDeviceOrientation(context));
            Log.v("ANALYTICS", "Android version: " + Analytics.getAndroidVersion());
            Log.v("ANALYTICS", "Android Release: " + Analytics.getAndroidRelease());
            Log.v("ANALYTICS", "Free ram: " + Analytics.getFreeRamMemorySize(context));
            Log.v("ANALYTICS", "Total RAM: " + Analytics.getTotalRamMemorySize(context));
            Log.v("ANALYTICS", "Total Internal ROM: " + Analytics.getTotalInternalMemorySize());
            Log.v("ANALYTICS", "Free Internal ROM: " + Analytics.getAvailableInternalMemorySize());
            Point point = Analytics.getScreenSize(context);
            Log.v("ANALYTICS", "Screen size: " + point.x + " x " + point.y);
            Log.v("ANALYTICS", "Country: " + Analytics.getCountry(context));
            Log.v("ANALYTICS", "Language: " + Analytics.getLanguage());
            Log.v("ANALYTICS", "Locale: " + Analytics.getLocale());
            Log.v("ANALYTICS", "App version Name: " + Analytics.getAppVersionName(context));
            Log.v("ANALYTICS", "App version Code: " + Analytics.getAppVersionCode(context));
            Log.v("ANALYTICS", "Battery % " + Analytics.getBatteryPercentage(context));
            Log.v("ANALYTICS", "Plugged " + Analytics.isPlugged(context));
            Log.v("ANALYTICS", "Carrier " + Analytics.getCarrierName(context));
            Log.v("ANALYTICS", "Network Connection " + Analytics.getNetworkConnection(context));
        }
        //add analytics
        params.put("data-manufacturer", Analytics.getDeviceManufacturer());
        params.put("data-model", Analytics.getDeviceModel());
        params.put("data-board", Analytics.getDeviceBoard());
        params.put("data-brand", Analytics.getDeviceBrand());
        params.put("data-orientation", Analytics.getDeviceOrientation(context) + "");
        params.put("data-os-version", Analytics.getAndroidVersion() + "");
        params.put("data-os-release", Analytics.getAndroidRelease());
        params.put("data-free-ram", Analytics.getFreeRamMemorySize(context) + "");
        params.put("data-total-ram", Analytics.getTotalRamMemorySize(context) + "");
        params.put("data-free-rom", Analytics.getAvailableInternalMemorySize() + "");
        params.put("data-total-rom", Analytics.getTotalInternalMemorySize() + "");
        Point point = Analytics.getScreenSize(context);
        params.put("data-screen-width", point.x + "");
        params.put("data-screen-height", point.y + "");
        params.put("data-country-code", Analytics.getCountry(context));
        params.put("data-language", Analytics.getLanguage());
        params.put("data-locale", Analytics.getLocale());
        params.put("data-version-name", Analytics.getAppVersionName(context));
        params.put("data-version-code", Analytics.getAppVersionCode(context) + "");
        params.put("data-battery", Analytics.getBatteryPercentage(context) + "");
        params.put("data-plugged", Analytics.isPlugged(context) ? "1" : "0");
        params.put("data-carrier", Analytics.getCarrierName(context));
        params.put("data-network", Analytics.getNetworkConnection(context));
        params.put("data-platform", Analytics.PLATFORM_ANDROID + "");
        return params;
    }

    /**
     * Every Java platform must support UTF-8, so the checked exception is rewrapped as an
     * unchecked one rather than declared.
     */
    static String urlEncodeUTF8(String s) {
        try {
            return URLEncoder.encode(s, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new UnsupportedOperationException(e);
        }
    }

    /**
     * Joins the entries as key=value pairs separated by &, with each side URL-encoded; keys and
     * values must be non-null because toString is called on them. Pair order follows the map's
     * iteration order. For example, a=1 and b="x y" give a=1&b=x+y, because URLEncoder turns a
     * space into a plus sign, and an empty map gives an empty string.
     */
    static String urlEncodeUTF8(Map<?, ?> map) {
        StringBuilder sb = new StringBuilder();
        for (Map.Entry<?, ?> entry : map.entrySet()) {
            // The separator goes before every pair except the first, so the result never starts or
            // ends with &.
            if (sb.length() > 0) {
                sb.append("&");
            }
            sb.append(String.format("%s=%s",
                    urlEncodeUTF8(entry.getKey().toString()),
                    urlEncodeUTF8(entry.getValue().toString())
            ));
        }
        return sb.toString();
    }
}
