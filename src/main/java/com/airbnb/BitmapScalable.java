/*
 * Holds a Bitmap together with a float scale in public, mutable fields.
 */
package com.airbnb;

import android.graphics.Bitmap;

public class BitmapScalable {
    public Bitmap bitmap;
    public float scale;

    public BitmapScalable(Bitmap bitmap,float scale) {
        this.bitmap = bitmap;
        this.scale = scale;
    }
}
