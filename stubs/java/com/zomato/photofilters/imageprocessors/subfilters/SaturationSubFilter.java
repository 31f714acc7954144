// Stand-in for com.zomato.photofilters (AndroidPhotoFilters, not served): scales each pixel's
// distance from its own grey (luma) by the saturation (0 gives grey, 1 leaves the image as it is).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

public class SaturationSubFilter extends PixelSubFilter {

    private final float saturation;

    public SaturationSubFilter(float saturation) {
        this.saturation = saturation;
    }

    @Override
    int apply(int red, int green, int blue) {
        float grey = 0.299f * red + 0.587f * green + 0.114f * blue;
        return Color.rgb(clamp(grey + (red - grey) * saturation), clamp(grey + (green - grey) * saturation),
                clamp(grey + (blue - grey) * saturation));
    }
}
