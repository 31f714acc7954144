/*
 * Builds the image editor's photo filters lazily in one synchronized getter and serves them by
 * position. The list lives in a static field shared by all callers; onDestroy clears it, and the
 * next call to any getter builds an identical list again.
 */
package com.ixvofen.pinreel;

import android.content.Context;

import com.zomato.photofilters.imageprocessors.subfilters.BrightnessSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.ContrastSubFilter;
import com.zomato.photofilters.imageprocessors.subfilters.SaturationSubFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * The photo filters offered in the image editor. Filter index n of an ImageProperty is entry n-1
 * here (0 is no filter). The pack is built by initialise, or on first use, and dropped by
 * onDestroy.
 */
public class FilterPack {

    private static List<Filter> filters;

    public static void initialise(Context context) {
        getFilters();
    }

    public static void onDestroy() {
        filters = null;
    }

    public static int getTotalFilters() {
        return getFilters().size();
    }

    /**
     * Valid indices are 0 to 6 for the seven filters below; others throw
     * IndexOutOfBoundsException.
     */
    public static Filter getFilter(int index) {
        return getFilters().get(index);
    }

    public static String getFilterName(int index) {
        return getFilter(index).getName();
    }

    /**
     * Synchronized so two first calls cannot build two lists; the list is filled locally and
     * stored only when complete.
     */
    private static synchronized List<Filter> getFilters() {
        if (filters == null) {
            List<Filter> pack = new ArrayList<>();
            pack.add(filter("Vivid", 0, 1.1f, 1.5f));
            pack.add(filter("Mono", 0, 1, 0));
            pack.add(filter("Noir", -10, 1.4f, 0));
            pack.add(filter("Bright", 30, 1, 1));
            pack.add(filter("Fade", 20, 0.7f, 0.8f));
            pack.add(filter("Drama", -15, 1.5f, 1.1f));
            pack.add(filter("Muted", 0, 0.9f, 0.5f));
            filters = pack;
        }
        return filters;
    }

    /** Neutral values (brightness 0, contrast 1, saturation 1) add no sub-filter. */
    private static Filter filter(String name, int brightness, float contrast, float saturation) {
        // Example: Mono (0, 1, 0) gets only a SaturationSubFilter of 0, and Bright (30, 1, 1) only
        // a BrightnessSubFilter of 30.
        Filter filter = new Filter(name);
        if (brightness != 0) filter.addSubFilter(new BrightnessSubFilter(brightness));
        if (contrast != 1) filter.addSubFilter(new ContrastSubFilter(contrast));
        if (saturation != 1) filter.addSubFilter(new SaturationSubFilter(saturation));
        return filter;
    }
}
