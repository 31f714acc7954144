/*
 * Holds one picked item; a photo has one of the two image fields set, a video one of the two video
 * fields.
 */
package com.ixvofen.pinreel.entities;

import android.net.Uri;

/**
 * One item picked in the media picker: a gallery photo or video (Uri), or a stock photo or video
 * (URL).
 */
public class Media {
    public Uri galleryImg;
    public Uri galleryVid;
    public String imgUrl;
    public String videoUrl;

    public boolean isPhoto() {
        // Both checks are false when no field is set.
        return galleryImg != null || imgUrl != null;
    }

    public boolean isVideo() {
        return galleryVid != null || videoUrl != null;
    }
}
