// Stand-in for com.zomato.photofilters (AndroidPhotoFilters, not served): the pixel loop that the
// brightness, contrast and saturation sub-filters share.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.zomato.photofilters.imageprocessors.SubFilter;

abstract class PixelSubFilter implements SubFilter {

    /** The new colour of one pixel; alpha is kept. */
    abstract int apply(int red, int green, int blue);

    @Override
    public Bitmap process(Bitmap inputImage) {
        Bitmap image = inputImage.isMutable() ? inputImage : inputImage.copy(Bitmap.Config.ARGB_8888, true);
        int width = image.getWidth(), height = image.getHeight();
        int[] pixels = new int[width * height];
        image.getPixels(pixels, 0, width, 0, 0, width, height);
        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            pixels[i] = (p & 0xFF000000) | (apply(Color.red(p), Color.green(p), Color.blue(p)) & 0x00FFFFFF);
        }
        image.setPixels(pixels, 0, width, 0, 0, width, height);
        return image;
    }

    static int clamp(float value) {
        return value < 0 ? 0 : value > 255 ? 255 : Math.round(value);
    }
}
