/*
 * Adds a display name, fixed at construction, to the photofilters library's Filter; sub-filters
 * are still added through the base class.
 */
package com.ixvofen.pinreel;

/**
 * One entry of the FilterPack: a photo filter with the name shown under its preview.
 */
public class Filter extends com.zomato.photofilters.imageprocessors.Filter {

    private final String name;

    public Filter(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
