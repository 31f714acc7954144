/*
 * Exposes the running Application as a static singleton and, at startup, measures bandwidth once
 * to record whether the connection is slow.
 */
package com.ixvofen.pinreel;

import com.ixvofen.pinreel.helpers.InternetHelper;
import com.ixvofen.pinreel.listeners.OnDoneListener;

public class Application extends android.app.Application {


    /**
     * Stays null until the bandwidth callback runs, and isSlowInternet() reports that state as not
     * slow.
     */
    Boolean isSlowInternet = null;

    private static Application singleton;

    /**
     * Returns null until onCreate has run.
     */
    public static Application getInstance() {
        return singleton;
    }


    @Override
    public void onCreate() {
        super.onCreate();
        singleton = this;
        InternetHelper.bandwidth(new OnDoneListener<Float>() {
            @Override
            public void onSuccess(Float object) {
                // A reading exactly equal to POOR_BANDWIDTH counts as slow.
                if (object > InternetHelper.POOR_BANDWIDTH) isSlowInternet = false;
                else isSlowInternet = true;
            }
        });
    }

    public boolean isSlowInternet() {
        if (isSlowInternet == null) return false;
        else return isSlowInternet;

    }
}
