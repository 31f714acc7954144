/*
 * Allows a keyed action at most once per timeout window by storing the time of the last allowed
 * call in PrefCache under "rate_" plus the key. shouldFetch compares that stamp with now and
 * records now when it allows. invalidate stores 0 so the next check passes.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.pref.PrefCache;

import java.util.concurrent.TimeUnit;

public class RateLimiter {
    private static final String KEY_PREFIX = "rate_";

    Context context;
    private final long timeout;

    public RateLimiter(int timeout, TimeUnit timeUnit, Context context) {
        this.timeout = timeUnit.toMillis(timeout);
        this.context = context;
    }

    public RateLimiter(Context context) {
        this.timeout = Config.CACHE_GENERAL_RATE_LIMIT_UNITS.toMillis(2L);
        this.context = context;
    }

    public synchronized boolean shouldFetch(String key) {
        key = KEY_PREFIX + key;
        Long lastFetched = PrefCache.getLong(context, key);

        Log.v("lastfetch", "lastFetched " + lastFetched + " " + key);
        long now = now();
        Log.v("lastfetch", "now " + now + " " + key);

        // The comparison is strictly greater than. E.g. with a 60,000 ms timeout and lastFetched
        // 1,000, now 61,000 gives false, while 61,001 gives true and stores 61,001.
        if (now - (lastFetched) > timeout) {
            Log.v("lastfetch", "refresh");
            PrefCache.save(context, now, key);
            return true;
        }
        return false;
    }

    public static void invalidate(Context context, String key) {
        key = KEY_PREFIX + key;
        PrefCache.save(context, 0L, key);
    }

    private long now() {
        return System.currentTimeMillis();
    }
}
