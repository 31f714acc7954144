/*
 * Sends a user's designs to and from the backend: counting, fetching, deleting, saving,
 * overwriting and sharing them, and turning a shared design into a Firebase short dynamic link.
 * Reads, deletes and simple posts go through BaseService helpers with listener callbacks.
 * insertDesign, insertAssets and overwriteDesign build multipart OkHttp requests themselves on
 * AppExecutors background threads and post their results through the main-thread executor. Saving
 * has a fixed order: the design record is posted first, the server's id is written into design.id,
 * and only then are the asset files uploaded to a URL built from that id. shareDesign follows the
 * same order and then builds a link from design.shareUrl, while share asks the server for a public
 * copy and links to that copy's share URL.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.dynamiclinks.DynamicLink;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.ShortDynamicLink;
import com.google.firebase.perf.network.FirebasePerfOkHttpClient;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Asset;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.entities.VideoAsset;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.Share;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.DataPart;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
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

public class DesignService {
    /**
     * Log tag for the BaseService-based calls; the hand-built upload methods log under "save" and
     * "assetupload" instead.
     */
    final static String TAG = "Design Service";

    BaseService baseService;
    /**
     * Static, so all DesignService instances share one executor holder, and each constructor call
     * reassigns it from AppExecutors.getInstance().
     */
    static AppExecutors appExecutors;
    /**
     * Used later inside asynchronous callbacks to load the API token, read string resources and
     * open the share dialog.
     */
    Context context;

    public DesignService(Context context) {
        baseService = new BaseService(context);
        appExecutors = AppExecutors.getInstance();
        this.context = context;
    }

    /**
     * Reads the "count" field of the response as a long. If that field can't be read, the
     * JSONException is only printed and neither listener method is called.
     */
    public void countDesigns(OnEventListener<Long> onEventListener) {
        baseService.GET("/count/designs", new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                try {
                    long count = Decoder.getLong(data, "count");

                    onEventListener.onSuccess(count);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Sends the bytes as a single file part with no text fields to the temporary-preview endpoint
     * for this id, passing 8000 as the last argument to POST_MULTIPART. On success the listener
     * receives 0, not the id.
     */
    public void savePngTemporary(long id, byte[] png, OnEventListener<Long> onEventListener) {
        HashMap<String, String> params = new HashMap<>();
        Map<String, DataPart> mediaParams = new HashMap<>();
        mediaParams.put("preview_png_file", new DataPart("image.png", png, "image/webp"));

        baseService.POST_MULTIPART("/temp/updatepng/designs/" + id, mediaParams, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                onEventListener.onSuccess(0l);
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 8000);
    }

    /**
     * Creates a design in two steps: the design JSON and preview files first, then its assets
     * through insertAssets. The WebP preview is always added; the GIF and both videos are optional.
     * Results are delivered on the main thread.
     */
    public void insertDesign(Design design, File prevVideo, File hdPrevVideo, byte[] previewWebp, byte[] previewGif, OnEventListener<Long> onEventListener) {
        // Runs on the network IO executor because the OkHttp call below blocks until the response
        // arrives.
        appExecutors.networkIO().execute(() -> {
            Log.v("save", "inserting design");
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            // The "add" field carries the whole design as JSON text, and the server's reply
            // returns the new id under the same key, which is read back below.
            builder.addFormDataPart("add", design.toJSONObject().toString());
            // A part that throws while being added is logged and left out, and the request is
            // still sent. The WebP part has no null check, unlike the other files.
            try {
                if (previewGif != null) {
                    builder.addFormDataPart("preview_img_file", "img.gif", RequestBody
                            .create(MediaType.parse("image/gif"), previewGif));
                }
                builder.addFormDataPart("preview_png_file", "img.webp", RequestBody
                        .create(MediaType.parse("image/webp"), previewWebp));

                if (prevVideo != null) {
                    builder.addFormDataPart("preview_video_file", "vid.mp4", RequestBody
                            .create(MediaType.parse("video/mp4"), prevVideo));
                }
                if (hdPrevVideo != null) {
                    builder.addFormDataPart("preview_video_file_hd", "vid2.mp4", RequestBody
                            .create(MediaType.parse("video/mp4"), hdPrevVideo));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.build();

            // The request is authorized with the stored API token, and its URL is the base
            // returned by Config.root followed by "/designs".
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + UserService.loadApiToken(context))
                    .url(Config.root(Config.API_ROOT, "https://app.example/api") + "/designs")
                    .post(builder.build())
                    .build();

            // A new client is built for every call, with a 10-second connect timeout and 30-second
            // read and write timeouts.
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS) // write timeout
                    .readTimeout(30, TimeUnit.SECONDS) // read timeout
                    .build();

            // FirebasePerfOkHttpClient.execute runs the call synchronously while recording it for
            // Firebase Performance Monitoring. The try-with-resources block closes the response on
            // every path.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                // Any non-2xx HTTP status is reported with an empty error string, the same value
                // used for parse and I/O failures below.
                if (!response.isSuccessful()) {
                    Log.v("save", "msg: " + response.message());
                    Log.v("save", "code: " + response.code());
                    appExecutors.mainThread().execute(() -> {
                        onEventListener.onFailure("");
                    });
                    return;
                }
                // The body is read once as a string here and then parsed, because the raw body
                // can't be read a second time.
                final JSONObject jsonObject = new JSONObject(response.body().string());
                // HTTP success is not enough: the JSON "status" field must also equal 200. For
                // example, HTTP 200 with a status of 422 reaches the else branch, and that reply's
                // "message" becomes the error.
                if (jsonObject.getInt("status") == 200) {
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // design.id must be set before insertAssets runs, because the asset upload
                        // URL is built from it.
                        design.id = Decoder.getLong(data, "add");
                        // insertAssets already delivers its result on the main thread, and this
                        // code posts again, so the caller's callback runs one main-thread turn
                        // later with the new design id.
                        insertAssets(design, new OnEventListener<Long>() {
                            @Override
                            public void onSuccess(Long id) {
                                appExecutors.mainThread().execute(() -> {
                                    onEventListener.onSuccess(design.id);
                                });
                            }

                            @Override
                            public void onFailure(String error) {
                                Log.v("save", "error: " + error);

                                appExecutors.mainThread().execute(() -> {
                                    onEventListener.onFailure(error);
                                });
                            }
                        });
                    }
                } else {
                    String error = jsonObject.getString("message");
                    Log.v("save", "error: " + error);
                    appExecutors.mainThread().execute(() -> {
                        onEventListener.onFailure(error);
                    });
                }
            } catch (JSONException | IOException e) {
                // Missing or mistyped JSON fields and network I/O errors both end here and report
                // an empty message on the main thread.
                e.printStackTrace();
                appExecutors.mainThread().execute(() -> {
                    onEventListener.onFailure("");
                });
            }
        });
    }

    /**
     * Uploads the files of every asset in a single multipart request, with each file part named by
     * its asset uuid, on the disk IO executor. An image asset contributes its original PNG bytes
     * when they exist. A video asset contributes its localFile, and that part is skipped if adding
     * it throws. The asset JSON is always added under "assets", so the server gets metadata even
     * for assets whose file part was skipped. design.id must already be set.
     */
    public void insertAssets(Design design, OnEventListener<Long> onEventListener) {
        appExecutors.diskIO().execute(() -> {
            List<Asset> assets = design.getAssets();
            // If the asset list is null, the method returns without calling either listener
            // method.
            if (assets == null) return;
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            for (int i = 0; i < assets.size(); i++) {
                // Assets of any other subclass add no file part, but they are still listed in the
                // "assets" JSON.
                if (assets.get(i) instanceof ImageAsset) {
                    byte[] png = ((ImageAsset) assets.get(i)).getOriginalPNG();
                    if (png != null) {
                        builder.addFormDataPart(assets.get(i).uuid, "img.png", RequestBody
                                .create(MediaType.parse("image/jpg"), png));
                    }
                } else if (assets.get(i) instanceof VideoAsset) {
                    try {
                        builder.addFormDataPart(assets.get(i).uuid, "vid.mp4", RequestBody
                                .create(MediaType.parse("video/mp4"), ((VideoAsset) assets.get(i)).localFile));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
            // Each asset's JSON entry comes from Asset.toJSONArray, and the server can pair it
            // with the file part that has the same uuid name.
            builder.addFormDataPart("assets", Asset.toJSONArray(assets).toString());
            builder.build();

            // The target URL contains design.id, so the design must have been created first, as
            // insertDesign and shareDesign do.
            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + UserService.loadApiToken(context))
                    .url(Config.root(Config.API_ROOT, "https://app.example/api") + "/designs/" + design.id + "/assets")
                    .post(builder.build())
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS) // write timeout
                    .readTimeout(30, TimeUnit.SECONDS) // read timeout
                    .build();
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                // All response handling is posted to the main thread, so both listener methods run
                // there.
                appExecutors.mainThread().execute(() -> {
                    if (!response.isSuccessful()) {
                        // Status 413 gets the localized "too large" message so the user can act on
                        // it, and every other failure gets an empty string.
                        if (response.code() == 413) {
                            //File is too large
                            onEventListener.onFailure(context.getString(R.string.save_error_too_large));
                        } else {
                            onEventListener.onFailure("");
                        }
                        Log.v("assetupload", "msg: " + response.message());
                        Log.v("assetupload", "code: " + response.code());
                        return;
                    }
                    // Success always reports 0; callers that need the id read it from design.id.
                    onEventListener.onSuccess(0l);
                });
            } catch (IOException e) {
                e.printStackTrace();
                appExecutors.mainThread().execute(() -> {
                    onEventListener.onFailure("");
                });
            }
        });
    }

    /**
     * Returns the "/designs" array to the listener as raw JSON text without parsing it. The
     * arguments null, 10000 and true are passed through to BaseService.GET unchanged.
     */
    public void getMyDesignsJSON(OnEventListener<String> onDoneListener) {
        baseService.GET("/designs", null, 10000, true, new BaseService.ResponseArrayListener() {
            @Override
            public void onResponse(JSONArray data) {
                Log.v(TAG, "data:" + data.toString());
                onDoneListener.onSuccess(data.toString());
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                onDoneListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Builds a Design from the response through fromJSON. On error it only logs and returns false,
     * so onDoneListener is never told about the failure.
     */
    public void getDesignByShareUrl(String shortUrl, OnDoneListener<Design> onDoneListener) {
        baseService.GET("/share/designs/" + shortUrl, null, 10000, true, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Design design = new Design();
                design.fromJSON(data);
                onDoneListener.onSuccess(design);
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }

    /**
     * Same pattern as getDesignByShareUrl, keyed by template slug: the success path parses a
     * Design, and the error path only logs.
     */
    public void getDesignByTemplateSlug(String slug, OnDoneListener<Design> onDoneListener) {
        baseService.GET("/designs/templateslug/" + slug, null, 10000, true, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Design design = new Design();
                design.fromJSON(data);
                onDoneListener.onSuccess(design);
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }

    /**
     * Same pattern keyed by numeric id: the response is parsed with Design.fromJSON, and errors
     * are only logged.
     */
    public void getDesign(long designId, OnDoneListener<Design> onDoneListener) {
        baseService.GET("/designs/" + designId, null, 10000, true, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Design design = new Design();
                design.fromJSON(data);
                onDoneListener.onSuccess(design);
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }

    /**
     * Posts with empty params; on success the listener gets back the designId that was passed in,
     * not a value from the response.
     */
    public void deleteDesign(long designId, OnEventListener<Long> onDoneListener) {
        HashMap<String, String> params = new HashMap<>();
        baseService.POST("/designs/" + designId + "/delete", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                onDoneListener.onSuccess(designId);
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                return false;
            }
        });
    }

    /**
     * Publishes a new design in three chained steps: it posts the design JSON and WebP preview,
     * uploads the assets to the returned id, and then builds the dynamic link. A failure at any
     * step is passed to the same listener, and later steps are skipped.
     */
    public void shareDesign(Design design, byte[] previewWebp, OnEventListener<String> onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("add", design.toJSONObject().toString());

        Map<String, DataPart> mediaParams = new HashMap<>();
        mediaParams.put("preview_png_file", new DataPart("image.webp", previewWebp, "image/webp"));

        baseService.POST_MULTIPART("/share/designs", mediaParams, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    // The share endpoint returns the new id under "id", while insertDesign reads
                    // it from "add". The id has to be set before insertAssets uses it in the URL,
                    // and the share URL before the link is built from it.
                    design.id = Decoder.getLong(data, "id");
                    design.shareUrl = Decoder.getString(data, "share_url");
                    insertAssets(design, new OnEventListener<Long>() {
                        @Override
                        public void onSuccess(Long object) {
                            generateFirebaseLink(design, onEventListener);
                        }

                        @Override
                        public void onFailure(String e) {
                            onEventListener.onFailure(e);
                        }
                    });
                } catch (JSONException e) {
                    // If "id" or "share_url" can't be read, the exception is only printed, no
                    // upload happens and the listener gets no reply.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 8000);
    }

    /**
     * Shares a design that is already saved. The server makes a public copy, and the link is built
     * from the copy's share URL and preview URLs, with no asset upload.
     */
    public void share(long designId, OnEventListener<String> onEventListener) {
        makeCopyOfDesignPublic(designId, new OnEventListener<Design>() {
            @Override
            public void onSuccess(Design design) {
                generateFirebaseLink(design, onEventListener);
            }

            @Override
            public void onFailure(String exception) {
                onEventListener.onFailure(exception);
            }
        });
    }

    /**
     * Only shareUrl and the two preview URLs are filled in, and the returned Design's id stays at
     * its default. The share URL is read from the key "shareurl", not the "share_url" key that
     * shareDesign uses.
     */
    private void makeCopyOfDesignPublic(long designId, OnEventListener<Design> onEventListener) {
        HashMap<String, String> params = new HashMap<>();
        baseService.POST("/share/designs/" + designId, params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    Design design = new Design();
                    design.shareUrl = Decoder.getString(data, "shareurl");
                    design.prevImgUrl = Decoder.getString(data, "preview_img_url");
                    design.prevPngUrl = Decoder.getString(data, "preview_png_url");
                    onEventListener.onSuccess(design);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean authRelated) {
                Log.v(TAG, "error: " + error);
                onEventListener.onFailure(error);
                // Unlike the fetch methods, this error path notifies the listener before returning
                // false, so share() can pass the failure on.
                return false;
            }
        });
    }

    /**
     * Builds a short Firebase Dynamic Link that points at design.shareUrl, so shareUrl must be set
     * first. On success it opens the system share dialog with the short link and also gives the
     * link to the listener.
     */
    private void generateFirebaseLink(Design design, OnEventListener<String> onEventListener) {
        String imageUrl = null;
        // The PNG preview wins over the image preview. If only prevImgUrl is set, that one is
        // used, and if neither is set, the social tags have no image.
        if (design.prevPngUrl != null) {
            imageUrl = design.prevPngUrl;
        } else if (design.prevImgUrl != null) {
            imageUrl = design.prevImgUrl;
        }
        DynamicLink.SocialMetaTagParameters.Builder builder = new DynamicLink.SocialMetaTagParameters.Builder()
                .setTitle(context.getString(R.string.share_title));
        if(imageUrl!=null) {
            builder.setImageUrl(Uri.parse(imageUrl));
        }
        DynamicLink.SocialMetaTagParameters parameters = builder.setDescription(context.getString(R.string.share_desc)).build();

        Log.v("sharing", "id:" + design.shareUrl);
        FirebaseDynamicLinks.getInstance().createDynamicLink()
                .setLink(Uri.parse("https://app.example/shared/designs/" + design.shareUrl))
                .setDomainUriPrefix("https://link.app.example")
                .setAndroidParameters(
                        new DynamicLink.AndroidParameters.Builder()
                                .build())
                .setSocialMetaTagParameters(parameters)
                .buildShortDynamicLink()
                .addOnCompleteListener(new OnCompleteListener<ShortDynamicLink>() {
                    @Override
                    public void onComplete(Task<ShortDynamicLink> task) {
                        // If creating the link fails, the listener gets an empty string and the
                        // task's exception is not passed on.
                        if (task.isSuccessful()) {
                            // Short link created
                            Uri shortLink = task.getResult().getShortLink();
                            // The preview link is only logged; callers receive just the short
                            // link.
                            Uri flowchartLink = task.getResult().getPreviewLink();
                            Log.v("sharing", "flowchartLink:" + flowchartLink.toString());
                            Log.v("sharing", "shortLink:" + shortLink.toString());
                            // The share dialog is opened here, so callers of share and shareDesign
                            // get it as part of a successful call.
                            Share.openShareDialog(context, shortLink.toString(), context.getString(R.string.share_message), R.string.share_design);
                            onEventListener.onSuccess(shortLink.toString());
                        } else {
                            onEventListener.onFailure("");
                        }
                    }
                });
    }

    /**
     * Replaces an existing design's JSON and previews through the admin overwrite endpoint for
     * design.id, with the same request setup and status checks as insertDesign. It does not upload
     * assets. If adding any part in the try block throws, the remaining parts in that block are
     * left out and the request is still sent.
     */
    public void overwriteDesign(Design design, File prevVideo, File hdPrevVideo, byte[] previewWebp, byte[] previewGif, OnEventListener<Long> onEventListener) {
        appExecutors.networkIO().execute(() -> {
            Log.v("save", "overwriting design");
            MultipartBody.Builder builder = new MultipartBody.Builder();
            builder.setType(MultipartBody.FORM);
            builder.addFormDataPart("add", design.toJSONObject().toString());
            try {
                if (previewGif != null) {
                    builder.addFormDataPart("preview_img_file", "img.gif", RequestBody
                            .create(MediaType.parse("image/gif"), previewGif));
                }
                builder.addFormDataPart("preview_png_file", "img.webp", RequestBody
                        .create(MediaType.parse("image/webp"), previewWebp));

                builder.addFormDataPart("preview_video_file", "vid.mp4", RequestBody
                        .create(MediaType.parse("video/mp4"), prevVideo));

                builder.addFormDataPart("preview_video_file_hd", "vid2.mp4", RequestBody
                        .create(MediaType.parse("video/mp4"), hdPrevVideo));
            } catch (Exception e) {
                e.printStackTrace();
            }
            builder.build();

            Request request = new Request.Builder()
                    .header("Authorization", "Bearer " + UserService.loadApiToken(context))
                    .url(Config.root(Config.API_ROOT, "https://app.example/api") + "/admin/overwrite/design/" + design.id)
                    .post(builder.build())
                    .build();

            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(10, TimeUnit.SECONDS)
                    .writeTimeout(30, TimeUnit.SECONDS) // write timeout
                    .readTimeout(30, TimeUnit.SECONDS) // read timeout
                    .build();

            // As in insertDesign, an HTTP error, a JSON status other than 200 and an exception all
            // fail on the main thread, the first and last with an empty message.
            try (Response response = FirebasePerfOkHttpClient.execute(client.newCall(request))) {
                if (!response.isSuccessful()) {
                    Log.v("save", "msg: " + response.message());
                    Log.v("save", "code: " + response.code());
                    appExecutors.mainThread().execute(() -> {
                        onEventListener.onFailure("");
                    });
                    return;
                }
                final JSONObject jsonObject = new JSONObject(response.body().string());
                if (jsonObject.getInt("status") == 200) {
                    if (jsonObject.has("data") && !jsonObject.isNull("data")) {
                        JSONObject data = jsonObject.getJSONObject("data");
                        // The id returned under "add" is written back into design.id and sent
                        // straight to the listener, with no asset upload afterwards.
                        design.id = Decoder.getLong(data, "add");
                        appExecutors.mainThread().execute(() -> {
                            onEventListener.onSuccess(design.id);
                        });
                    }
                } else {
                    String error = jsonObject.getString("message");
                    Log.v("save", "error: " + error);
                    appExecutors.mainThread().execute(() -> {
                        onEventListener.onFailure(error);
                    });
                }
            } catch (JSONException | IOException e) {
                e.printStackTrace();
                appExecutors.mainThread().execute(() -> {
                    onEventListener.onFailure("");
                });
            }
        });
    }
}
