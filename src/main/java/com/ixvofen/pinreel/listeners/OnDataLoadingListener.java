/*
 * Three callbacks that follow one data load: started, finished, or failed with a message.
 */
package com.ixvofen.pinreel.listeners;

/**
 * Loading state of a list screen's data.
 */
public interface OnDataLoadingListener {
    void onLoading();

    void onSuccess();

    void onError(String message);
}
