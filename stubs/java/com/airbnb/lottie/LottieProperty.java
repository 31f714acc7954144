// Stand-in for com.airbnb.lottie.LottieProperty of the project's Lottie fork (the two properties it sets).
package com.airbnb.lottie;

import android.graphics.ColorFilter;

/**
 * Markers for LottieDrawable.addValueCallback; their types are the types of the values.
 */
public interface LottieProperty {
    /** Colour of fills, strokes and texts. */
    Integer COLOR = 1;
    /** Colour filter over whatever the key path matches. */
    ColorFilter COLOR_FILTER = new ColorFilter();
}
