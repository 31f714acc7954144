// Stand-in for com.airbnb.lottie.value.SimpleLottieValueCallback of the project's Lottie fork.
package com.airbnb.lottie.value;

/**
 * Gives the value of a property (LottieProperty) at the contents a KeyPath matches; null keeps the
 * composition's own value.
 */
public interface SimpleLottieValueCallback<T> {
    T getValue(LottieFrameInfo<T> frameInfo);
}
