// Stand-in for com.airbnb.lottie.SimpleColorFilter of the project's Lottie fork.
package com.airbnb.lottie;

import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;

/**
 * Paints the colour over what is drawn, keeping its shape (SRC_ATOP).
 */
public class SimpleColorFilter extends PorterDuffColorFilter {
    public SimpleColorFilter(int color) {
        super(color, PorterDuff.Mode.SRC_ATOP);
    }
}
