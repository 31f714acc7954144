// Stand-in for com.airbnb.lottie.utils.Utils of the project's Lottie fork (dpScale only).
package com.airbnb.lottie.utils;

import android.content.res.Resources;

public final class Utils {
    private Utils() {
    }

    /** Pixels per dp of the device screen. */
    public static float dpScale() {
        return Resources.getSystem().getDisplayMetrics().density;
    }
}
