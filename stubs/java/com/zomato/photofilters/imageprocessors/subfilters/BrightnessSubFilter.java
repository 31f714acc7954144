// Stand-in for com.zomato.photofilters (AndroidPhotoFilters, not served): adds the brightness
// (-255..255, 0 leaves the image as it is) to every colour channel.
package com.zomato.photofilters.imageprocessors.subfilters;

import android.graphics.Color;

public class BrightnessSubFilter extends PixelSubFilter {

    private final int brightness;

    public BrightnessSubFilter(int brightness) {
        this.brightness = brightness;
    }

    @Override
    int apply(int red, int green, int blue) {
        return Color.rgb(clamp(red + brightness), clamp(green + brightness), clamp(blue + brightness));
    }
}
