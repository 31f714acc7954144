/*
 * Subclasses supply only createCall, and the constructor does the rest in a fixed order. It reads
 * PrefCache, posts LOADING, then starts the call. On the answer it either saves or rereads the
 * cache before posting the final status. The listener therefore always sees LOADING before SUCCESS
 * or ERROR.
 */
package com.ixvofen.pinreel.network;

import android.app.Application;

import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefCache;

/**
 * Loads a raw server answer through PrefCache. Creating it starts the work: the listener first
 * gets LOADING with the cached answer (none when refresh is asked), then SUCCESS with the fresh
 * answer, which is cached under cacheKey, or ERROR with the cached answer and the message.
 * Results are delivered on the main thread.
 *
 * @param <RawType>    type of the raw answer (the cached text)
 * @param <ResultType> type the caller decodes it into
 */
public abstract class SimpleCache<RawType, ResultType> {

    public SimpleCache(String cacheKey, boolean refresh, Application application, AppExecutors appExecutors,
                       OnDoneListener<Resource<String>> onDoneListener) {
        // With refresh set, LOADING carries null, so the screen shows no stale data while it
        // waits.
        String cached = refresh ? null : PrefCache.getString(application, cacheKey);
        // Queued like the other answers, so it reaches the caller after this call returns, and first.
        appExecutors.mainThread().execute(() -> onDoneListener.onSuccess(new Resource<>(Status.LOADING, cached, null)));

        createCall(cacheKey, new OnEventListener<String>() {
            @Override
            public void onSuccess(String result) {
                // Saved before the post, so a cache read made after SUCCESS arrives already sees
                // the new answer.
                PrefCache.save(application, result, cacheKey);
                appExecutors.mainThread().execute(() ->
                        onDoneListener.onSuccess(new Resource<>(Status.SUCCESS, result, null)));
            }

            @Override
            public void onFailure(String message) {
                // Read again at failure time, whatever refresh says, so ERROR can carry a cached
                // answer even when LOADING carried null.
                String fallback = PrefCache.getString(application, cacheKey);
                appExecutors.mainThread().execute(() ->
                        onDoneListener.onSuccess(new Resource<>(Status.ERROR, fallback, message)));
            }
        });
    }

    /**
     * Asks the server, answering the raw text (or a failure) to callback.
     */
    protected abstract void createCall(String cacheKey, OnEventListener callback);
}
