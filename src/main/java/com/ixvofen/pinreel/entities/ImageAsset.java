/*
 * Manages one image as a disk-cached full bitmap plus an in-memory 100x100 thumbnail, with one
 * level of undo for background removal. Only cache keys are kept in fields, and the full bitmap is
 * read back from BitmapDiskCache on demand. removeBackgroundSync loads a replacement from a URL
 * and keeps the previous key in undoCacheKey, and undoBackgroundRemoval swaps the two keys. The
 * loading methods block, so they belong on a background thread.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.util.Log;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.pinreel.helpers.BitmapDiskCache;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.concurrent.ExecutionException;

public class ImageAsset extends Asset {

    public Bitmap thumbnail;

    public boolean hasBackgroundRemoved = false;
    public String originalCahceKey;
    public String undoCacheKey;

    public ImageAsset() {

    }

    /**
     * A null bitmap leaves thumbnail, uuid and originalCahceKey unset. extractThumbnail scales and
     * center-crops to exactly 100x100.
     */
    public ImageAsset(Bitmap bitmap) {
        if (bitmap == null) {
            return;
        }
        thumbnail = ThumbnailUtils.extractThumbnail(bitmap, 100, 100);
        this.uuid = UUID.randomUUID().toString();
        originalCahceKey = BitmapDiskCache.getInstance().addSync(bitmap);
    }

    /**
     * Returns null when the cache has no bitmap for the key. PNG is lossless, so the quality value
     * of 100 has no effect.
     */
    public byte[] getOriginalPNG() {
        Bitmap image = BitmapDiskCache.getInstance().getSync(originalCahceKey);
        if (image == null) {
            return null;
        }
        ByteArrayOutputStream stream = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.PNG, 100, stream);
        return stream.toByteArray();
    }

    public Bitmap getOriginalSync() throws OutOfMemoryError {
        Log.v("image", "Get Original image");
        return BitmapDiskCache.getInstance().getSync(originalCahceKey);
    }


    /**
     * Must run in the background, because loadFromUrlSync waits on Glide. If that load fails,
     * originalCahceKey keeps its old value and then equals undoCacheKey.
     */
    public void removeBackgroundSync(String newUrl, Context context) {
        undoCacheKey = originalCahceKey;
        hasBackgroundRemoved = true;
        uuid = UUID.randomUUID().toString();
        url = newUrl;
        loadFromUrlSync(context);
    }

    /**
     * Swapping rather than copying the keys means a second call brings back the background-removed
     * image. hasBackgroundRemoved stays true either way.
     */
    public Bitmap undoBackgroundRemoval() throws OutOfMemoryError {
        //Swap cache keys
        String keyTemp = originalCahceKey;
        originalCahceKey = undoCacheKey;
        undoCacheKey = keyTemp;

        uuid = UUID.randomUUID().toString();
        //get original bitmap
        Bitmap result = getOriginalSync();
        //Generate thumbnail
        thumbnail = ThumbnailUtils.extractThumbnail(result, 100, 100);

        return result;
    }

    /**
     * Makes two Glide requests for the same url: first a full bitmap, which goes into the disk
     * cache, then a 100x100 center-cropped thumbnail. skipMemoryCache keeps these bitmaps out of
     * Glide's memory cache. Failures are only printed, and the fields keep their previous values.
     */
    @Override
    public void loadFromUrlSync(Context context) {
        try {
            Log.v("asset", "url: " + url);
            FutureTarget<Bitmap> futureTarget =
                    Glide.with(context)
                            .asBitmap()
                            .load(url)
                            .skipMemoryCache(true)
                            .submit();
            Bitmap b = futureTarget.get();
            //put in cache
            originalCahceKey = BitmapDiskCache.getInstance().addSync(b);
            //generate thumbnail
            futureTarget =
                    Glide.with(context)
                            .asBitmap()
                            .apply(new RequestOptions().centerCrop().override(100, 100))
                            .skipMemoryCache(true)
                            .load(url)
                            .submit();
            b = futureTarget.get();
            thumbnail = b;

        } catch (ExecutionException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }


    /**
     * Goes through the Bitmap constructor, so the copy gets a new uuid and its own cache entry but
     * no undo key and no background-removed flag.
     */
    @Override
    public ImageAsset copySync() throws OutOfMemoryError {
        return new ImageAsset(this.getOriginalSync());
    }

}
