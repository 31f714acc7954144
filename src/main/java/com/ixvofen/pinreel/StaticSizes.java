/*
 * Holds pixel sizes for the handles and the menu height, converted from dp once by init for the
 * given context's density. Until init runs, every field reads 0.
 */
package com.ixvofen.pinreel;

import android.content.Context;

import com.ixvofen.pinreel.helpers.MathHelper;

public class StaticSizes {
    public static int scaleHandleSize;
    public static int scaleImgHandleSize;
    public static int rotateHandleSize;
    public static int normalMenuHeight;

    public static void init(Context context) {
        scaleHandleSize = MathHelper.convertDpToPixel(20, context);
        scaleImgHandleSize = MathHelper.convertDpToPixel(15, context);
        rotateHandleSize = MathHelper.convertDpToPixel(15, context);
        normalMenuHeight = MathHelper.convertDpToPixel(110, context);
    }
}
