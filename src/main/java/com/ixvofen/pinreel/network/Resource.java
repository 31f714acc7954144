/*
 * Immutable triple of a Status, the data, which may be null, and an error message, passed from
 * SimpleCache to its listener.
 */
package com.ixvofen.pinreel.network;

/**
 * Data with its loading status and, on error, a message.
 */
public class Resource<T> {
    public final Status status;
    public final T data;
    public final String message;

    public Resource(Status status, T data, String message) {
        this.status = status;
        this.data = data;
        this.message = message;
    }
}
