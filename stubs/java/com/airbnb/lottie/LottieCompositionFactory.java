// Stand-in for com.airbnb.lottie.LottieCompositionFactory of the project's Lottie fork.
package com.airbnb.lottie;

import android.content.Context;
import android.util.Log;

import com.airbnb.lottie.model.LottieCompositionCache;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Parses compositions at once on the calling thread, through LottieCompositionCache by cache key.
 */
public class LottieCompositionFactory {
    private LottieCompositionFactory() {
    }

    /** The result's value is null when the JSON can't be parsed. */
    public static LottieResult<LottieComposition> fromJsonStringSync(String json, String cacheKey) {
        LottieComposition composition = LottieCompositionCache.getInstance().get(cacheKey);
        if (composition == null && json != null) {
            try {
                composition = new LottieComposition(new JSONObject(json));
                LottieCompositionCache.getInstance().put(cacheKey, composition);
            } catch (JSONException e) {
                Log.e("lottie", "cannot parse composition " + cacheKey, e);
            }
        }
        return new LottieResult<>(composition);
    }

    /**
     * Reads and parses at once on the calling thread, unlike Lottie, which parses on a background
     * thread. A read failure gives a task built on null.
     */
    public static LottieTask<LottieComposition> fromRawRes(Context context, int rawRes) {
        try (InputStream in = context.getResources().openRawResource(rawRes)) {
            return fromStream(in, "rawRes_" + rawRes);
        } catch (IOException e) {
            return new LottieTask<>(null);
        }
    }

    /** A JSON file under the app's assets. */
    public static LottieTask<LottieComposition> fromAsset(Context context, String fileName) {
        try (InputStream in = context.getAssets().open(fileName)) {
            return fromStream(in, "asset_" + fileName);
        } catch (IOException e) {
            Log.e("lottie", "cannot read asset " + fileName, e);
            return new LottieTask<>(null);
        }
    }

    private static LottieTask<LottieComposition> fromStream(InputStream in, String cacheKey) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return new LottieTask<>(fromJsonStringSync(out.toString("UTF-8"), cacheKey).getValue());
    }
}
