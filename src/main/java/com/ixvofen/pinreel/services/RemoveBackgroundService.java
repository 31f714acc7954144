package com.ixvofen.pinreel.services;

import android.content.Context;

import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.DataPart;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sends an image to the remove-background endpoint, then downloads the result into a new asset.
 */
public class RemoveBackgroundService {
    BaseService baseService;
    Context context;
    static final String TAG = "RemoBack Serv.";
    /**
     * Static and reassigned by every constructor. Each instance sets it to
     * AppExecutors.getInstance().
     */
    static AppExecutors appExecutors;

    public RemoveBackgroundService(Context context) {
        baseService = new BaseService(context);
        appExecutors = AppExecutors.getInstance();
        this.context = context;
    }

    public void removeBackground(ImageAsset asset, final OnEventListener<ImageAsset> onEventListener) {
        Map<String, String> textParams = new HashMap<>();
        textParams.put("secret", "YOUR_REMOVEBACK_SECRET");
        Map<String, DataPart> fileParams = new HashMap<>();
        byte[] pngByte = asset.getOriginalPNG();
        // Without PNG bytes no file part is added, and only the text params are sent.
        if (pngByte != null)
            fileParams.put("input", new DataPart("img.png", pngByte, "image/png"));
        String queryString = "/removeback";
        baseService.POST_MULTIPART(queryString, fileParams, textParams, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    // The server replies with a result URL. removeBackgroundSync runs on the disk
                    // IO executor, off the main thread. Success is then posted to the main thread
                    // with a new asset that keeps the original image for the way back; the given
                    // asset stays as it is, for undo.
                    String value = data.getString("url");
                    ImageAsset removed = new ImageAsset();
                    removed.originalCahceKey = asset.originalCahceKey;
                    appExecutors.diskIO().execute(new Runnable() {
                        @Override
                        public void run() {
                            // Download image
                            removed.removeBackgroundSync(value, context);
                            // Done
                            appExecutors.mainThread().execute(new Runnable() {
                                @Override
                                public void run() {
                                    onEventListener.onSuccess(removed);
                                }
                            });
                        }
                    });
                } catch (JSONException e) {
                    // A reply without "url" is only logged, and no callback is made.
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                onEventListener.onFailure(error);
                return true;
            }
        }, 31000, false);
    }
}
