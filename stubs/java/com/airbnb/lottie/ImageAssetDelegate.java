// Stand-in for com.airbnb.lottie.ImageAssetDelegate of the project's Lottie fork (returns a BitmapScalable).
package com.airbnb.lottie;

import com.airbnb.BitmapScalable;

/**
 * Supplies an image asset's bitmap. BitmapScalable.bitmap is BitmapScalable.scale times the asset
 * size; the drawable fits it into the asset's size. Null leaves the asset blank.
 */
public interface ImageAssetDelegate {
    BitmapScalable fetchBitmap(LottieImageAsset asset);
}
