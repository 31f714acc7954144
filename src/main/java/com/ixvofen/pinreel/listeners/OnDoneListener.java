/*
 * Single-method callback carrying a typed result; SimpleCache sends every status through it,
 * failures included.
 */
package com.ixvofen.pinreel.listeners;

/**
 * Callback for work that only reports its result.
 */
public interface OnDoneListener<T> {
    void onSuccess(T result);
}
