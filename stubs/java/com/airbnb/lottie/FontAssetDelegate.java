// Stand-in for com.airbnb.lottie.FontAssetDelegate of the project's Lottie fork (two-argument fetchFont).
package com.airbnb.lottie;

import android.graphics.Typeface;

/**
 * Supplies the typeface of each text layer: the font family its document names and the layer's
 * text key (its original text). Null keeps the default typeface.
 */
public interface FontAssetDelegate {
    Typeface fetchFont(String fontFamily, String textKey);
}
