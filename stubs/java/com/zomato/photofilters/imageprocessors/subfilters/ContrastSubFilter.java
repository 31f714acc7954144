// Stand-in for com.zomato.photofilters (AndroidPhotoFilters, not served): scales every colour
// channel's distance from mid-grey by the contrast (1 leaves the image as it is).
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

public class ContrastSubFilter extends PixelSubFilter {

    private final float contrast;

    public ContrastSubFilter(float contrast) {
        this.contrast = contrast;
    }

    @Override
    int apply(int red, int green, int blue) {
        return Color.rgb(clamp((red - 128) * contrast + 128), clamp((green - 128) * contrast + 128),
                clamp((blue - 128) * contrast + 128));
    }
}
