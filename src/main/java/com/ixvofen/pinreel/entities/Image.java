/*
 * Holds bitmap variants of one image plus its required width and height.
 */
package com.ixvofen.pinreel.entities;

import android.graphics.Bitmap;

public class Image {
    public Bitmap original;
    public Bitmap processed;
    public Bitmap bitmap;
    public int requiredWidth;
    public int requiredHeight;
}
