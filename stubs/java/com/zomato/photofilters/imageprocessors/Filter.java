// Stand-in for com.zomato.photofilters (AndroidPhotoFilters, not served; the real one runs native
// code): a list of sub-filters applied in the order they were added.
package com.zomato.photofilters.imageprocessors;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

public class Filter {

    private final List<SubFilter> subFilters = new ArrayList<>();

    public void addSubFilter(SubFilter subFilter) {
        subFilters.add(subFilter);
    }

    public void addSubFilters(List<SubFilter> subFilterList) {
        subFilters.addAll(subFilterList);
    }

    public List<SubFilter> getSubFilters() {
        return subFilters;
    }

    public Bitmap processFilter(Bitmap inputImage) {
        Bitmap outputImage = inputImage;
        if (outputImage != null) {
            for (SubFilter subFilter : subFilters) {
                outputImage = subFilter.process(outputImage);
            }
        }
        return outputImage;
    }
}
