// Stand-in for the missing half of the Matisse fork (com.zhihu.matisse): one item of a multiple
// pick, from the gallery, the stock photos or the stock videos.
package com.zhihu.matisse.entity;

import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

public class SelectedItem {

    public Uri galleryItem;
    public UnsplashPhoto unsplashPhoto;
    public CoverrVideo coverrVideo;

    public static ArrayList<Uri> getAllGalerryUris(List<SelectedItem> items) {
        ArrayList<Uri> uris = new ArrayList<>();
        for (SelectedItem item : items) {
            if (item.galleryItem != null) uris.add(item.galleryItem);
        }
        return uris;
    }

    public static ArrayList<String> getAllUnsplashUrls(List<SelectedItem> items) {
        ArrayList<String> urls = new ArrayList<>();
        for (SelectedItem item : items) {
            if (item.unsplashPhoto != null) urls.add(item.unsplashPhoto.rawUrl);
        }
        return urls;
    }

    public static ArrayList<String> getAllCoverrUrls(List<SelectedItem> items) {
        ArrayList<String> urls = new ArrayList<>();
        for (SelectedItem item : items) {
            if (item.coverrVideo != null) urls.add(item.coverrVideo.rawUrl);
        }
        return urls;
    }
}
