// Stand-in for com.airbnb.lottie.LottieListener of the project's Lottie fork.
package com.airbnb.lottie;

public interface LottieListener<T> {
    void onResult(T result);
}
