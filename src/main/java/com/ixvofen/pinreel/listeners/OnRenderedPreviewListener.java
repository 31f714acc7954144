/*
 * Receives the two files a preview render produces, or a text reason why it failed.
 */
package com.ixvofen.pinreel.listeners;

import java.io.File;

/**
 * Callback of a preview render: the full-size video and its reduced copy, or a failure message.
 */
public interface OnRenderedPreviewListener {
    void onSuccess(File highRes, File lowRes);

    void onFailure(String message);
}
