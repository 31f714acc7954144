// Stand-in for com.airbnb.lottie.value.LottieFrameInfo of the project's Lottie fork.
package com.airbnb.lottie.value;

/**
 * Handed to value callbacks. The stand-in draws statically and the project's callbacks read
 * nothing from it, so it carries nothing.
 */
public class LottieFrameInfo<T> {
}
