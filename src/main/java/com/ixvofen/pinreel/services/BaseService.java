/*
 * Sends authenticated HTTP calls to the app's API through Volley and turns their replies into
 * listener callbacks. Each request builds its URL from the configured API root plus a suffix, adds
 * a bearer-token header and joins a shared singleton queue, with caching off except where a GET
 * asks for it. Reply bodies are read as a JSON envelope with an integer status, a data field and,
 * on failure, a message; status 200 hands data to onResponse, anything else goes to onError.
 * Transport errors go through onErrorResponse, which maps HTTP status or connectivity to onError
 * and shows a toast when the listener returns false; a 401 logs the user out instead.
 * decodeResponse reports failure through the decodeFailed field, which the callbacks read right
 * after it returns.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.network.DataPart;
import com.ixvofen.pinreel.network.UrlEncoder;
import com.ixvofen.pinreel.network.VolleyMultipartRequest;
import com.ixvofen.pinreel.network.VolleySingleton;
import com.ixvofen.pinreel.network.VolleySingletonMultipart;

import java.io.ByteArrayOutputStream;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BaseService {
    private static String TAG = "SERVER";
    /**
     * Indexed by Volley's Request.Method constants, GET at 0 up to PATCH at 7, so a method int
     * maps to its name for logging; any other value throws ArrayIndexOutOfBoundsException.
     */
    public static String[] METHOD_NAMES = new String[]{"GET", "POST", "PUT", "DELETE", "HEAD", "OPTIONS", "TRACE","PATCH"};
    /**
     * Used for toasts, string resources, the stored token and the request queues; some error paths
     * check it for null before use.
     */
    Context context;
    /**
     * Set by decodeResponse when the answer was an error, which it has already reported.
     */
    private boolean decodeFailed;

    public BaseService(Context context) {
        this.context = context;
    }


    /**
     * Reports whether the active network is connected or connecting. A null context counts as
     * online, while a missing ConnectivityManager or no active network counts as offline.
     */
    public static boolean isInternetAvailable(Context context) {
        if (context == null) {
            return true;
        }
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Runs on a 401 reply, in place of telling the listener about that error.
     */
    private void logoutAfterAuthError() {
        UserService userService = new UserService(context);
        userService.logout();

    }


    /**
     * onError returns true when the caller has dealt with the error itself; false lets BaseService
     * show the message as a long toast where one is available.
     */
    public interface BaseResponseListener {
        boolean onError(String message, int statusCode, boolean isOffline);
    }

    public interface ResponseListener extends BaseResponseListener {
        void onResponse(JSONObject data);

    }

    public interface ResponseArrayListener extends BaseResponseListener {
        void onResponse(JSONArray data);

    }

    /*** Utils ***/
    private Map<String, String> genHeader(boolean acceptJson) {
        // Every request carries the stored API token as a bearer token. Only the GET helpers pass
        // true, which adds a JSON Content-Type header; the other requests leave content type to
        // their body type.
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", "Bearer " + UserService.loadApiToken(context));
        if (acceptJson) {
            headers.put("Content-Type", "application/json");
        }
        return headers;
    }

    /**
     * Logs only when Config.DEBUG is set, with each param on its own verbose line.
     */
    private void logRequest(String method, String url, Map<String, String> params) {
        if (Config.DEBUG) {

            Log.v(TAG, method + " URL: " + url);
            if (params == null) {
                Log.v(TAG, method + " PARAMS: " + "NULL");
            } else {
                Set<String> keys = params.keySet();
                Log.v(TAG, method + " PARAMS: ");
                for (String key : keys) {
                    Log.v(TAG, key + " : " + params.get(key));
                }
            }
        }
    }

    /**
     * JSON variant; toString(1) pretty-prints with a one-space indent, and json must not be null.
     */
    private void logRequest(String method, String url, JSONObject json) {
        if (Config.DEBUG) {
            Log.v(TAG, method + "URL: " + url);
            try {
                Log.v(TAG, method + "body: " + json.toString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Needs error.networkResponse to be non-null, which onErrorResponse checks before calling. The
     * message field may be an array, whose first string is used, or a plain string; for example a
     * body of {"message":["Bad email"]} gives Bad email. A body that is not JSON or has no message
     * yields null.
     */
    private String getMessage(VolleyError error) {
        if (error.networkResponse.data != null) {
            try {
                String body = new String(error.networkResponse.data, "UTF-8");
                if (Config.DEBUG) {
                    Log.e(TAG, "Error Body: " + body);
                }
                JSONObject jsonBody = new JSONObject(body);
                if (Config.DEBUG) {
                    Log.e(TAG, "Error Body: " + jsonBody.toString(2));
                }

                if (jsonBody.has("message")) {
                    try {
                        // getJSONArray throws when message is a plain string, and that falls
                        // through to reading it as a string.
                        return jsonBody.getJSONArray("message").getString(0);
                    } catch (JSONException ignored) {
                    }
                    return jsonBody.getString("message");
                }
            } catch (UnsupportedEncodingException ignored) {
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Splits on whether the server answered at all. With a response, the HTTP status goes to
     * onError with the parsed message; without one, the connectivity check picks the no-internet
     * or unreachable-server string, passed with status 0.
     */
    private void onErrorResponse(VolleyError error, BaseResponseListener baseResponseListener) {

        if (error != null && error.networkResponse != null) {

            int statusCode = error.networkResponse.statusCode;

            // The 400, 403, 500 and fallback branches act alike: report, then toast if unhandled
            // and a message was found; only the fallback checks context for null. A 401 skips the
            // listener and logs out.
            if (statusCode==400){
                String msg = getMessage(error);
                if (!baseResponseListener.onError(msg, statusCode, false)) {
                    if (msg != null)
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }else if (statusCode == 401) {
                //un-authorized request
                logoutAfterAuthError();
            } else if (statusCode == 403) {
                String msg = getMessage(error);
                if (!baseResponseListener.onError(msg, statusCode, false)) {
                    if (msg != null)
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            } else if (statusCode == 500) {
                String msg = getMessage(error);
                if (!baseResponseListener.onError(msg, statusCode, false)) {
                    if (msg != null)
                        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            } else {
                String msg = getMessage(error);
                if (!baseResponseListener.onError(msg, statusCode, false)) {
                    if (msg != null) {
                        if (context != null)
                            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                    }
                }
            }
        } else {
            // The offline case is the only one that passes isOffline as true.
            if (!isInternetAvailable(context)) {
                if (!baseResponseListener.onError(context.getString(R.string.error_no_internet), 0, true)) {
                    if (context != null)
                        Toast.makeText(context, context.getString(R.string.error_no_internet), Toast.LENGTH_LONG).show();
                }
                if (Config.DEBUG) {
                    Log.e(TAG, "Error: No internet");
                }
            } else {
                // The listener is asked only when context is non-null, since the message comes
                // from a string resource.
                if (context != null && !baseResponseListener.onError(context.getString(R.string.error_reach_server), 0, false)) {
                    if (context != null)
                        Toast.makeText(context, context.getString(R.string.error_reach_server), Toast.LENGTH_LONG).show();
                    if (Config.DEBUG && error != null && error.networkResponse != null && error.networkResponse.data != null) {
                        try {
                            String body = new String(error.networkResponse.data, "UTF-8");
                            Log.e(TAG, "Error Body: " + body);
                            JSONObject jsonBody = new JSONObject(body);
                            Log.e(TAG, "Error Body: " + jsonBody.toString(2));
                        } catch (UnsupportedEncodingException ignored) {
                            // Couldn't properly decode data to string
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }
                if (Config.DEBUG) {                    Log.e(TAG, "Error: Could not reach server");
                }
            }
        }
    }

    /**
     * Returns the envelope's data object or null. decodeFailed starts true and is cleared only on
     * status 200, so a caller can tell a 200 with absent or null data (null, flag false) from a
     * failure (null, flag true). For example {"status":422,"message":"Taken"} calls
     * onError("Taken", 422, false), returns null and leaves the flag true.
     */
    private JSONObject decodeResponse(String response, BaseResponseListener baseResponseListener) {
        JSONObject data = null;
        decodeFailed = true;
        try {
            if (Config.DEBUG) {
                Log.v(TAG, "RESPONSE: " + response);

            }
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");

            if (status == 200) {
                if (jsonObject.has("data") && !jsonObject.isNull("data")){
                    data=jsonObject.getJSONObject("data");
                }
                decodeFailed = false;
                //pass data
                return data;
            } else {

                // A non-200 envelope without a message throws here and lands in the catch below.
                String msg = jsonObject.getString("message");
                if (!baseResponseListener.onError(msg, status, false)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, a missing status or data that is not an object all end here; the
            // listener gets a generic string with status 0, and no toast follows whatever it
            // returns.
            baseResponseListener.onError(context.getString(R.string.error_internal_server), 0, false);
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Same envelope rules as decodeResponse but data must be an array. It leaves decodeFailed
     * untouched, so callers go by null alone, and a 200 with no data returns null just as a
     * failure does.
     */
    private JSONArray decodeArrayResponse(String response, BaseResponseListener baseResponseListener) {
        JSONArray data = null;
        try {
            if (Config.DEBUG) {
                Log.v(TAG, "RESPONSE: " + response);

            }
            JSONObject jsonObject = new JSONObject(response);
            int status = jsonObject.getInt("status");

            if (status == 200) {
                if (jsonObject.has("data"))
                    data = jsonObject.getJSONArray("data");

                //pass data
                return data;
            } else {

                String msg = jsonObject.getString("message");
                if (!baseResponseListener.onError(msg, status, false)) {
                    Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
                }
            }
        } catch (JSONException e) {
            baseResponseListener.onError(context.getString(R.string.error_internal_server), 0, false);
            e.printStackTrace();
        }
        return null;
    }


    /**
     * Form request with Volley's default retry policy.
     */
    public void stringRequest(final String urlSuffix, int method, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(urlSuffix, method, params, responseListener, 0);
    }

    /**
     * Form-encoded request. Unlike GET, the listener's onResponse is also called when the envelope
     * had no data, with null; an error reaches onError only. A timeoutMS of 0 or less keeps
     * Volley's default retry policy.
     */
    public void stringRequest(final String urlSuffix, int method, final Map<String, String> params, final ResponseListener responseListener, int timeoutMS) {

        // Config.root gets the API root setting and a fallback URL; the suffix is appended with no
        // separator and must carry any query string itself.
        String url = Config.root(Config.API_ROOT, "https://videoapp.example/api") + urlSuffix;
        // method must be one of the Volley constants 0 to 7 to index METHOD_NAMES.
        logRequest(METHOD_NAMES[method], url, params);


        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject data = decodeResponse(response, responseListener);
                        // Reads the flag set by the decodeResponse call just above, so the two
                        // must stay back to back.
                        if (!decodeFailed) responseListener.onResponse(data);

                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.this.onErrorResponse(error, responseListener);
                    }
                }) {
            @Override
            protected Map<String, String> getParams() {
                // Volley form-encodes these pairs into the request body.
                return params;
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(false);
            }

        };
        // For example a timeoutMS of 30000 gives a 30 second initial timeout with Volley's default
        // retry count and backoff.
        if (timeoutMS > 0) {
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            timeoutMS,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        request.setShouldCache(false);
        VolleySingleton.addToQueue(request, context);


    }

    /**
     * JSON-body variant; it has no timeout option and always uses the default retry policy.
     */
    public void stringRequest(final String urlSuffix, int method, final JSONObject body, final ResponseListener responseListener) {

        String url = Config.root(Config.API_ROOT, "https://videoapp.example/api") + urlSuffix;
        logRequest(METHOD_NAMES[method], url, body);

        StringRequest request = new StringRequest(method, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        JSONObject data = decodeResponse(response, responseListener);
                        if (!decodeFailed) responseListener.onResponse(data);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.this.onErrorResponse(error, responseListener);
                    }
                }) {

            @Override
            public byte[] getBody() throws AuthFailureError {
                // getBytes() uses the platform default charset, which is UTF-8 on Android,
                // matching the declared content type.
                return body.toString().getBytes();
            }

            @Override
            public String getBodyContentType() {
                return "application/json; charset=utf-8";
            }

            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                // false keeps genHeader from adding its own Content-Type; getBodyContentType
                // supplies it instead.
                return genHeader(false);
            }

        };
        request.setShouldCache(false);
        VolleySingleton.addToQueue(request, context);
    }


    /***********************************************************************************************
     * Http Request Helper
     ***********************************************************************************************/


    public void PUT(final String suffix, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(suffix, Request.Method.PUT, params, responseListener);
    }

    public void PUT(final String suffix, final JSONObject body, final ResponseListener responseListener) {
        stringRequest(suffix, Request.Method.POST, body, responseListener);
    }

    public void POST(final String suffix, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(suffix, Request.Method.POST, params, responseListener);
    }

    /**
     * Among the form helpers only this POST exposes a custom timeout.
     */
    public void POST(final String suffix, final Map<String, String> params, final ResponseListener responseListener, int timeoutMS) {
        stringRequest(suffix, Request.Method.POST, params, responseListener, timeoutMS);
    }

    public void POST(final String suffix, final JSONObject body, final ResponseListener responseListener) {
        stringRequest(suffix, Request.Method.POST, body, responseListener);
    }

    public void DELETE(final String suffix, final Map<String, String> params, final ResponseListener responseListener) {
        stringRequest(suffix, Request.Method.DELETE, params, responseListener);
    }

    public void DELETE(final String suffix, final JSONObject body, final ResponseListener responseListener) {
        stringRequest(suffix, Request.Method.POST, body, responseListener);
    }


    /**
     * Compresses the bitmap to JPEG at quality 100 and sends it under imageKey as image.jpg; a
     * null bitmap sends the form fields alone. A timeout of 0 keeps Volley's default policy.
     */
    public void POST_MULTIPART(final String suffix, final String imageKey, final Bitmap bitmap, final Map<String, String> params, final ResponseListener responseListener) {
        Map<String, DataPart> data = new HashMap<>();
        if (bitmap != null) {
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, byteArrayOutputStream);
            byte[] bytes = byteArrayOutputStream.toByteArray();
            data.put(imageKey, new DataPart("image.jpg", bytes, "image/jpg"));
        }

        POST_MULTIPART(suffix, data, params, responseListener, 0);
    }

    /**
     * With retry false, a caller that gives a timeout gets a single attempt.
     */
    public void POST_MULTIPART(final String suffix, final Map<String, DataPart> dataParams, final Map<String, String> formParams, final ResponseListener responseListener, int timeout) {
        POST_MULTIPART(suffix, dataParams, formParams, responseListener, timeout, false);
    }

    /**
     * The multipart request class builds the body bytes; this method supplies the parts, form
     * fields and auth header, and posts on a separate multipart queue.
     */
    public void POST_MULTIPART(final String suffix, final Map<String, DataPart> dataParams, final Map<String, String> formParams, final ResponseListener responseListener, int timeout, boolean retry) {

        String url = Config.root(Config.API_ROOT, "https://videoapp.example/api") + suffix;
        logRequest("POST_MULTIPART", url, formParams);


        VolleyMultipartRequest multipartRequest = new VolleyMultipartRequest(Request.Method.POST, url,
                new Response.Listener<NetworkResponse>() {
                    @Override
                    public void onResponse(NetworkResponse response) {
                        // new String(byte[]) decodes with the default charset, UTF-8 on Android.
                        String resultResponse = new String(response.data);
                        JSONObject data = decodeResponse(resultResponse, responseListener);
                        // Any null data, whether from a 200 without data or from a failure, means
                        // no onResponse call; decodeFailed is not consulted here.
                        if (data != null) {
                            responseListener.onResponse(data);}}},
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        BaseService.this.onErrorResponse(error, responseListener);
                    }
                }
        ) {
            @Override
            protected Map<String, DataPart> getByteData() {
                return dataParams;
            }

            @Override
            protected Map<String, String> getParams() {
                return formParams;
            }
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(false);
            }
        };

        // With retry false the max retries is 0, so a slow upload is attempted once and never
        // re-sent.
        if (timeout > 0) {
            if (retry) {
                multipartRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                timeout,
                                DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            } else {
                multipartRequest.setRetryPolicy(
                        new DefaultRetryPolicy(
                                timeout,
                                0,
                                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            }
        }
        multipartRequest.setShouldCache(false);
        VolleySingletonMultipart.getInstance(context).addToRequestQueue(multipartRequest);

    }

    /**
     * Shared by the GET helpers; cache lets a GET opt in to Volley's response cache, while every
     * other request here turns it off.
     */
    private void addToQueue(StringRequest request, int timeout, boolean cache) {

        if (timeout > 0) {
            request.setRetryPolicy(
                    new DefaultRetryPolicy(
                            timeout,
                            DefaultRetryPolicy.DEFAULT_MAX_RETRIES,
                            DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        }
        request.setShouldCache(cache);
        VolleySingleton.addToQueue(request, context);

    }


    /**
     * 2500 ms matches Volley's default initial timeout; no params and no caching.
     */
    public void GET(final String suffix, final ResponseListener responseListener) {
        GET(suffix, null, 2500, false, responseListener);


    }

    public void GET(final String suffix, final ResponseArrayListener responseListener) {
        GET(suffix, null, 2500, false, responseListener);


    }

    /**
     * params are URL-encoded after a ?, so a suffix that already holds a query string would get a
     * second ?; pass one or the other.
     */
    public void GET(final String suffix, Map<String, String> params, final int timeout, boolean cache, final ResponseListener responseListener) {

        String url = Config.root(Config.API_ROOT, "https://videoapp.example/api") + suffix;

        if (params != null) {
            url += "?" + UrlEncoder.urlEncodeUTF8(params);
        }
        logRequest("GET", url, params);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONObject data = decodeResponse(response, responseListener);
                        // A 200 with null or absent data is dropped like a failure, so onResponse
                        // only ever receives a non-null object.
                        if (data != null) {
                            responseListener.onResponse(data);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(true);
            }
        };
        addToQueue(request, timeout, cache);


    }

    /**
     * Array twin of the GET above, decoding through decodeArrayResponse.
     */
    public void GET(final String suffix, Map<String, String> params, final int timeout, boolean cache, final ResponseArrayListener responseListener) {

        String url = Config.root(Config.API_ROOT, "https://videoapp.example/api") + suffix;

        if (params != null) {
            url += "?" + UrlEncoder.urlEncodeUTF8(params);
        }
        logRequest("GET", url, params);

        StringRequest request = new StringRequest(Request.Method.GET, url,
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {

                        JSONArray data = decodeArrayResponse(response, responseListener);
                        // decodeArrayResponse returns null both on failure and on a 200 without
                        // data, so either way onResponse is skipped.
                        if (data != null) {
                            responseListener.onResponse(data);
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                BaseService.this.onErrorResponse(error, responseListener);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() throws AuthFailureError {
                return genHeader(true);
            }
        };
        addToQueue(request, timeout, cache);


    }


}
