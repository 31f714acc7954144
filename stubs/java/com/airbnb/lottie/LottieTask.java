// Stand-in for com.airbnb.lottie.LottieTask of the project's Lottie fork.
package com.airbnb.lottie;

/**
 * The stand-in parses at once, so a task already holds its result and hands it to each listener
 * as it is added. A failed parse calls no listener.
 */
public class LottieTask<T> {
    private final T result;

    LottieTask(T result) {
        this.result = result;
    }

    /**
     * The listener is not kept, unlike Lottie, which stores it for a result that arrives later.
     */
    public LottieTask<T> addListener(LottieListener<T> listener) {
        if (result != null) {
            listener.onResult(result);
        }
        return this;
    }
}
