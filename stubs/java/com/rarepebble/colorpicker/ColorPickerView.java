// Stand-in for com.rarepebble.colorpicker.ColorPickerView (rarepebble colorpicker, not served): a
// view where the user picks a colour, kept and reported by getColor. It hands the picking on to the
// app's own saturation/brightness square and hue strip (ui.paletteCreator), linked as in the
// palette editor; without showAlpha(true) the colour is opaque.
package com.rarepebble.colorpicker;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;

import com.ixvofen.pinreel.ui.paletteCreator.HuePickerView;

/**
 * rarepebble's view also has an alpha slider and a hex field; this one has only the
 * saturation/brightness square and the hue strip, so alpha can come only from setColor.
 */
public class ColorPickerView extends LinearLayout {

    private final com.ixvofen.pinreel.ui.paletteCreator.ColorPickerView picker;
    private int color = Color.WHITE;
    private boolean alphaShown = true;

    public ColorPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        picker = new com.ixvofen.pinreel.ui.paletteCreator.ColorPickerView(context, null);
        HuePickerView hue = new HuePickerView(context, null);
        addView(picker, new LayoutParams(LayoutParams.MATCH_PARENT, dp(200)));
        addView(hue, new LayoutParams(LayoutParams.MATCH_PARENT, dp(40)));
        picker.setHuePicker(hue);
        // every change of the square or the strip, by the user or by setColor, comes through here
        picker.setCallback((picked, hexColor, fromUser) -> color = (color & 0xFF000000) | (picked & 0x00FFFFFF));
    }

    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    public void setColor(int color) {
        picker.setColor(color, false);
        this.color = color; // exact, not the colour's round trip through HSV
    }

    public int getColor() {
        return alphaShown ? color : color | 0xFF000000;
    }

    public void showAlpha(boolean showAlpha) {
        alphaShown = showAlpha;
    }
}
