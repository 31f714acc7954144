/*
 * Builds, once, a list of base colours and a parallel list of twelve shades for each, and looks
 * colours up in them. The tables are static and shared, and stay null until init runs, so every
 * getter needs init first.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.graphics.Color;

import com.ixvofen.pinreel.entities.ColorShade;

import java.util.ArrayList;
import java.util.List;

/**
 * The colour picker's base colours and, for each, its shades: shade 0 is the base colour, then
 * five tints towards white and six tones towards black.
 */
public class ColorHelper {
    private static final int[] BASE_COLORS = {
            0xFFFFFFFF, 0xFF9E9E9E, 0xFF000000, 0xFFF44336, 0xFFE91E63, 0xFF9C27B0,
            0xFF673AB7, 0xFF3F51B5, 0xFF2196F3, 0xFF03A9F4, 0xFF00BCD4, 0xFF009688,
            0xFF4CAF50, 0xFF8BC34A, 0xFFCDDC39, 0xFFFFEB3B, 0xFFFFC107, 0xFFFF9800,
            0xFFFF5722, 0xFF795548, 0xFF607D8B, 0xFFFFD1DC, 0xFFB2EBF2, 0xFF1A237E};
    /**
     * Each amount is how far to move towards white (tints) or black (tones): 0.15 moves 15% of the
     * way.
     */
    private static final float[] TINTS = {0.15f, 0.3f, 0.45f, 0.6f, 0.75f};
    private static final float[] TONES = {0.15f, 0.3f, 0.45f, 0.6f, 0.75f, 0.9f};

    private static List<Integer> colors;
    private static List<List<Integer>> shades;

    /**
     * Builds the tables once; later calls do nothing.
     */
    public static synchronized void init(Context context) {
        // The colours list is set last, so its being non-null means both tables are complete.
        if (colors != null) return;
        List<Integer> baseColors = new ArrayList<>();
        List<List<Integer>> allShades = new ArrayList<>();
        for (int color : BASE_COLORS) {
            baseColors.add(color);
            List<Integer> colorShades = new ArrayList<>();
            colorShades.add(color);
            // Example: black with the first tint gives 0 + 255 x 0.15 = 38.25, rounded to 38 on
            // each channel.
            for (float tint : TINTS) colorShades.add(blend(color, Color.WHITE, tint));
            for (float tone : TONES) colorShades.add(blend(color, Color.BLACK, tone));
            allShades.add(colorShades);
        }
        // The shades list is set before colours, which init checks to see whether the tables are
        // built.
        shades = allShades;
        colors = baseColors;
    }

    private static int blend(int color, int target, float amount) {
        // Color.rgb makes every shade fully opaque, so a colour that differs only in alpha is
        // never found by getColorShade.
        return Color.rgb(
                Math.round(Color.red(color) + (Color.red(target) - Color.red(color)) * amount),
                Math.round(Color.green(color) + (Color.green(target) - Color.green(color)) * amount),
                Math.round(Color.blue(color) + (Color.blue(target) - Color.blue(color)) * amount));
    }

    public static List<Integer> getColors() {
        return colors;
    }

    public static List<Integer> getShades(int colorIndex) {
        // colorIndex follows the order of the base colours, from 0 up to one less than their
        // count.
        return shades.get(colorIndex);
    }

    /**
     * Where the colour stands in the tables (the first match), or null for a colour of its own.
     */
    public static ColorShade getColorShade(int color) {
        for (int i = 0; i < shades.size(); i++) {
            // indexOf compares whole ARGB ints, and the first list holding the colour wins: pure
            // white is found at colour 0, shade 0.
            int shadeIndex = shades.get(i).indexOf(color);
            if (shadeIndex >= 0) {
                ColorShade colorShade = new ColorShade();
                colorShade.colorIndex = i;
                colorShade.shadeIndex = shadeIndex;
                return colorShade;
            }
        }
        return null;
    }
}
