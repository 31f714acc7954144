// Stand-in for com.airbnb.lottie.LottieComposition of the project's Lottie fork.
package com.airbnb.lottie;

import android.content.res.Resources;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * What the stand-in reads of a Lottie JSON: size (w, h), frame rate (fr), in and out frames (ip,
 * op), the layers, and the image assets (assets with w, h and p). Layers are kept as JSON and read
 * by LottieDrawable when it draws. As in Lottie, the size is in pixels: the JSON's size (dp) times the
 * display density, dpScale, by which LottieDrawable also scales its drawing.
 */
public class LottieComposition {
    final float dpScale = Resources.getSystem().getDisplayMetrics().density;
    final float width;
    final float height;
    final float frameRate;
    final float startFrame;
    final float endFrame;
    final JSONArray layers;
    private final Map<String, LottieImageAsset> images = new HashMap<>();
    private final ArrayList<String> warnings = new ArrayList<>();

    LottieComposition(JSONObject json) throws JSONException {
        width = (float) json.getDouble("w") * dpScale;
        height = (float) json.getDouble("h") * dpScale;
        frameRate = (float) json.optDouble("fr", 30);
        startFrame = (float) json.optDouble("ip", 0);
        endFrame = (float) json.optDouble("op", startFrame);
        layers = json.optJSONArray("layers") == null ? new JSONArray() : json.getJSONArray("layers");
        JSONArray assets = json.optJSONArray("assets");
        for (int i = 0; assets != null && i < assets.length(); i++) {
            JSONObject asset = assets.getJSONObject(i);
            // Only image assets are kept: precomp assets, which hold layers instead of a file, are
            // skipped, while the library parses them as precompositions.
            if (asset.has("p") && asset.has("w")) {
                images.put(asset.getString("id"), new LottieImageAsset(asset.getString("id"), asset.getInt("w"), asset.getInt("h")));
            }
        }
        for (int i = 0; i < layers.length(); i++) {
            int type = layers.getJSONObject(i).optInt("ty", -1);
            if (type != 1 && type != 2 && type != 4 && type != 5) {
                warnings.add("Layer " + layers.getJSONObject(i).optString("nm") + " (type " + type + ") is not drawn");
            }
        }
    }

    public Map<String, LottieImageAsset> getImages() {
        return images;
    }

    /** Layers of a kind the stand-in does not draw (precomps, nulls, ...). */
    public ArrayList<String> getWarnings() {
        return warnings;
    }

    @Override
    public String toString() {
        return "LottieComposition " + width + "x" + height + ", frames " + startFrame + "-" + endFrame + ", " + layers.length() + " layers";
    }
}
