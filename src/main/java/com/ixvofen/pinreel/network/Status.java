/*
 * Three plain constants with no fields or methods; callers compare them by identity.
 */
package com.ixvofen.pinreel.network;

/**
 * State of data loaded through SimpleCache.
 */
public enum Status {
    SUCCESS,
    ERROR,
    LOADING
}
