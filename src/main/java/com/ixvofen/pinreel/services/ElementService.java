/*
 * Client for the element endpoints of the app's API. It lists and searches elements, loads a
 * single element and fetches the tag list as raw JSON. It also builds the bundled solid-colour
 * background and uploads a new element. The read calls build a query path and hand it to
 * BaseService.GET, whose listener turns the JSON reply into Element objects or a string for the
 * caller. insertElement does not use BaseService: it builds its own multipart OkHttp request with
 * the stored API token, runs it on the AppExecutors.xNet executor and posts each outcome back
 * through AppExecutors.xMain. getDefaultBackground is static and needs no network.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.util.Log;

import com.airbnb.lottie.model.KeyPath;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.BackgroundElement;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.Reader;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.properties.ColorProperty;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ElementService {
    BaseService baseService;
    Context context;
    static final String TAG = "Element Service";

    public ElementService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * Asks for one page of elements that match the search text in a category, optionally narrowed
     * to a tag, starting at offset start. Each object in the reply array is parsed through
     * Element.fromJSON in reply order, and the whole list goes to onSuccess. Request errors and
     * JSONExceptions are only logged, so in those cases onDoneListener gets no call.
     */
    public void getElements(String search, int category, Long tagId, int start, final OnDoneListener<List<Element>> onDoneListener) {
        // The search text is URL-encoded so that spaces and symbols survive the query: search "red
        // car", category 3 and start 20 give /elements?search=red%20car&category=3&start=20.
        String queryString = "/elements?search=" + Uri.encode(search) + "&category=" + category + "&start=" + start;
        // With a tag, the same query gets &tag=<id> before start: tag 7 gives
        // ...&category=3&tag=7&start=20. A null tagId leaves the tag out.
        if (tagId != null)
            queryString = "/elements?search=" + Uri.encode(search) + "&category=" + category + "&tag=" + tagId + "&start=" + start;
        baseService.GET(queryString, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    List<Element> list = new ArrayList<>();
                    for (int i = 0; i < data.length(); i++) {
                        Element element = new Element();
                        // The cast expects every array entry to be a JSON object. Any other entry
                        // throws ClassCastException, which the catch below does not handle.
                        element.fromJSON((JSONObject) data.get(i));
                        list.add(element);
                    }
                    onDoneListener.onSuccess(list);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }

    /**
     * Loads one element from /elements/<id> and passes a newly parsed Element to onSuccess. On
     * error it only logs.
     */
    public void getElement(long id, final OnDoneListener<Element> onDoneListener) {
        String queryString = "/elements/" + id;
        baseService.GET(queryString, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Element element = new Element();
                element.fromJSON(data);
                onDoneListener.onSuccess(element);
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }

    /**
     * Returns a category's tag list as the raw JSON array text, leaving parsing to the caller.
     * Unlike getElements, it forwards errors to onFailure.
     */
    public void getElementTagsJSON(long categoryId, final OnEventListener<String> onEventListener) {
        String queryString = "/elements/tags?category=" + categoryId;
        baseService.GET(queryString, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                onEventListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                onEventListener.onFailure(error);
                return false;
            }
        });
    }

    /**
     * Builds the default background without a request. The Lottie JSON comes from the raw
     * background_solid resource, and the element is wrapped in a BackgroundElement whose fill
     * colour is set to #eeeeee.
     */
    public static BackgroundElement getDefaultBackground(Context context) {
        Element bgrElement = new Element();
        bgrElement.elementJson = Reader.readRawString(context.getResources(), R.raw.background_solid);

        // The inner element keeps id 4, while the BackgroundElement wrapper is given id 0 below;
        // the two ids are set separately.
        bgrElement.id = 4L;
        bgrElement.prevImgUrl = "https://cdn.example/element-preview/background_solid.gif";
        BackgroundElement defaultBackground = new BackgroundElement(bgrElement);
        defaultBackground.id = 0L;
        // The KeyPath has to match the layer, shape and fill names inside background_solid for the
        // colour property to point at that fill.
        defaultBackground.setProperties(new ColorProperty(new KeyPath("Shape Layer 1", "Rectangle 1", "Fill 1"),
                Color.parseColor("#eeeeee")));
        return defaultBackground;
    }

    /**
     * Uploads a new element, with an optional preview GIF and MP4, as one multipart POST to
     * /elements. All of the work runs inside the xNet Runnable. Every call to the listener is
     * posted through xMain and carries either the new id or a failure message.
     */
    public void insertElement(Element element, File videoAnimationFile, byte[] previewGIF, OnEventListener<Long> onEventListener) {
        AppExecutors.xNet(new Runnable() {
            @Override
            public void run() {
                Log.v("save", "insert elemet");

                // Create RequestBody
                MultipartBody.Builder builder = new MultipartBody.Builder();
                builder.setType(MultipartBody.FORM);
                // The element travels as its JSON text in the form field add. The reply returns
                // the new id under the same key.
                builder.addFormDataPart("add", element.toJSONObject().toString());

                try {
                    // Either file may be null, in which case its part is left out and the request
                    // can carry the JSON alone.
                    if (previewGIF != null)
                        builder.addFormDataPart("preview_img_file",
                                "image.gif",
                                RequestBody.create(MediaType.parse("image/gif"), previewGIF));
                    if (videoAnimationFile != null) {
                        builder.addFormDataPart("preview_video_file",
                                "vid.mp4",
                                RequestBody.create(MediaType.parse("video/mp4"), videoAnimationFile));
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                builder.build();
                // Request
                Request request = new Request.Builder()
                        .header("Authorization", "Bearer " + UserService.loadApiToken(context))
                        .url(Config.root(Config.API_ROOT, "https://app-host.example/api") + "/elements")
                        .post(builder.build())
                        .build();
                // A new client is built for each upload: 10 s to connect, then 30 s each for
                // writing the body and reading the reply.
                OkHttpClient client = new OkHttpClient.Builder()
                        .connectTimeout(10, TimeUnit.SECONDS)
                        .writeTimeout(30, TimeUnit.SECONDS)
                        .readTimeout(30, TimeUnit.SECONDS)
                        .build();
                // Execute
                try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                    // A non-2xx reply is only logged with its message and code, and the listener
                    // gets an empty error string. The try-with-resources closes the response
                    // before return ends the worker.
                    if (!response.isSuccessful()) {
                        Log.v("save", "msg: " + response.message());
                        Log.v("save", "code: " + response.code());
                        AppExecutors.xMain(new Runnable() {
                            @Override
                            public void run() {
                                onEventListener.onFailure("");
                            }
                        });
                        return;
                    }

                    // Read data in the worker thread

                    JSONObject json = new JSONObject(response.body().string());
                    // The JSON body carries a status of its own, and only 200 counts as success. A
                    // 200 without a non-null data object posts nothing to the listener.
                    if (json.getInt("status") == 200) {
                        if (json.has("data") && !json.isNull("data")) {
                            // Decoder.getLong reads the new id from data.add. The value is final
                            // so that the main-thread Runnable can capture it.
                            final long id = Decoder.getLong(json.getJSONObject("data"), "add");
                            AppExecutors.xMain(new Runnable() {
                                @Override
                                public void run() {
                                    onEventListener.onSuccess(id);
                                }
                            });
                        }
                    } else {
                        // Any other status has to carry a message string, which becomes the
                        // failure text. If the message is missing, getString throws and control
                        // moves to the catch below.
                        final String msg = json.getString("message");
                        Log.v("save", "error: " + msg);
                        AppExecutors.xMain(new Runnable() {
                            @Override
                            public void run() {
                                onEventListener.onFailure(msg);
                            }
                        });
                    }
                } catch (JSONException | IOException e) {
                    e.printStackTrace();
                    // Unparsable JSON, a missing field and network errors all end here, each with
                    // an empty failure message.
                    AppExecutors.xMain(new Runnable() {
                        @Override
                        public void run() {
                            onEventListener.onFailure("");
                        }
                    });
                }
            }
        });
    }
}
