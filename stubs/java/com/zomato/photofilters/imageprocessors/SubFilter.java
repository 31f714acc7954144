// Stand-in for com.zomato.photofilters (AndroidPhotoFilters, not served): one step of a Filter.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

/**
 * The library's interface also has getTag and setTag.
 */
public interface SubFilter {
    /** Changes the pixels of the bitmap (a mutable one in place) and returns the result. */
    Bitmap process(Bitmap inputImage);
}
