// Stand-in for com.airbnb.lottie.LottieResult of the project's Lottie fork.
package com.airbnb.lottie;

/**
 * A parse result; the value is null when the JSON could not be read.
 */
public class LottieResult<V> {
    /**
     * Keeps no exception, unlike Lottie's LottieResult.
     */
    private final V value;

    LottieResult(V value) {
        this.value = value;
    }

    public V getValue() {
        return value;
    }
}
