// Stand-in for com.airbnb.lottie.LottieImageAsset of the project's Lottie fork.
package com.airbnb.lottie;

/**
 * An image asset of a composition: its id and its size in composition units.
 */
public class LottieImageAsset {
    /**
     * Holds no file name, directory or bitmap, unlike Lottie's LottieImageAsset.
     */
    private final String id;
    private final int width;
    private final int height;

    LottieImageAsset(String id, int width, int height) {
        this.id = id;
        this.width = width;
        this.height = height;
    }

    public String getId() {
        return id;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
