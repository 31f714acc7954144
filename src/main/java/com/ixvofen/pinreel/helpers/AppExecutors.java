/*
 * Creates one lazily built instance that holds the executors, plus static helpers that submit a
 * task to each. The executors' threads live as long as the process once the instance exists.
 */
package com.ixvofen.pinreel.helpers;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * The app's shared executors: one thread for disk work, a small pool for network work, and the
 * main thread.
 */
public class AppExecutors {
    private static AppExecutors instance;

    private final ExecutorService diskIO;
    private final ExecutorService networkIO;
    private final Executor mainThread;

    private AppExecutors() {
        // One thread, so disk tasks run one at a time in the order they were submitted.
        diskIO = Executors.newSingleThreadExecutor();
        networkIO = Executors.newFixedThreadPool(3);
        Handler mainHandler = new Handler(Looper.getMainLooper());
        // Tasks are posted to the main looper, so they run later on the main thread, even when
        // submitted from it.
        mainThread = mainHandler::post;
    }

    /**
     * Synchronized so only one instance is ever built; the x helpers also create it on first use.
     */
    public static synchronized AppExecutors getInstance() {
        if (instance == null) {
            instance = new AppExecutors();
        }
        return instance;
    }

    public ExecutorService diskIO() {
        return diskIO;
    }

    public ExecutorService networkIO() {
        return networkIO;
    }

    public Executor mainThread() {
        return mainThread;
    }

    public static void xDisk(Runnable runnable) {
        getInstance().diskIO().execute(runnable);
    }

    public static void xNet(Runnable runnable) {
        getInstance().networkIO().execute(runnable);
    }

    public static void xMain(Runnable runnable) {
        getInstance().mainThread().execute(runnable);
    }
}
