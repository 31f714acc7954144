/*
 * Subclasses LottieDrawable with a constructor that takes a Context and calls only the no-argument
 * base constructor, so all drawing is the base class's.
 */
package com.ixvofen.pinreel;

import android.content.Context;

import com.airbnb.lottie.LottieDrawable;

/**
 * The Lottie drawable of a design element. The editor surface, the exports and the thumbnails draw
 * it onto their own canvases, at the canvas origin, sized by its scale and aspect ratio; it needs no
 * view to show in.
 */
public class CanvasLottieDrawable extends LottieDrawable {
    public CanvasLottieDrawable(Context context) {
        super();
    }
}
