/*
 * Overrides smoothScrollToPosition with a LinearSmoothScroller whose speed reads the
 * millisecondsPerInch field when the scroll runs, so setSpeedOfSmooth affects every later scroll.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.util.DisplayMetrics;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

/**
 * LinearLayoutManager whose smoothScrollToPosition scrolls at a set speed (ms per inch).
 */
public class SmoothLayoutManager extends LinearLayoutManager {
    private float millisecondsPerInch = 25f;

    public SmoothLayoutManager(Context context, int orientation, boolean reverseLayout) {
        super(context, orientation, reverseLayout);
    }

    public SmoothLayoutManager setSpeedOfSmooth(int millisecondsPerInch) {
        this.millisecondsPerInch = millisecondsPerInch;
        // Returns this so the call can be chained after the constructor.
        return this;
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                // Time per pixel: e.g. 25 ms per inch on a 420 dpi screen is about 0.06 ms a
                // pixel; a larger value scrolls more slowly.
                return millisecondsPerInch / displayMetrics.densityDpi;
            }
        };
        scroller.setTargetPosition(position);
        startSmoothScroll(scroller);
    }
}
