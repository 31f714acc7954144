/*
 * Two-way callback: a typed result on success or a text message on failure.
 */
package com.ixvofen.pinreel.listeners;

/**
 * Callback for work that either succeeds with a result or fails with a message.
 */
public interface OnEventListener<T> {
    void onSuccess(T result);

    void onFailure(String message);
}
