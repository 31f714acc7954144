// Stand-in for com.airbnb.lottie.model.LottieCompositionCache of the project's Lottie fork.
package com.airbnb.lottie.model;

import android.util.LruCache;

import com.airbnb.lottie.LottieComposition;

/**
 * Parsed compositions by cache key, the 20 last used.
 */
public class LottieCompositionCache {
    private static final LottieCompositionCache INSTANCE = new LottieCompositionCache();
    private final LruCache<String, LottieComposition> cache = new LruCache<>(20);

    public static LottieCompositionCache getInstance() {
        return INSTANCE;
    }

    public LottieComposition get(String cacheKey) {
        return cacheKey == null ? null : cache.get(cacheKey);
    }

    public void put(String cacheKey, LottieComposition composition) {
        if (cacheKey != null) {
            cache.put(cacheKey, composition);
        }
    }

    public void clear() {
        cache.evictAll();
    }
}
