/*
 * Stores each bitmap as a PNG file named by a random key and decodes it again on demand. All work
 * happens on the calling thread; the key returned by addSync is the only way back to a file.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.UUID;

/**
 * Keeps full-size bitmaps on disk (PNG files in the app's cache) so the editor does not hold them
 * in memory. init must run once before getInstance.
 */
public class BitmapDiskCache {
    private static BitmapDiskCache instance;
    private final File dir;

    private BitmapDiskCache(File dir) {
        this.dir = dir;
        // Creates the directory when needed; an existing one is kept with its files.
        dir.mkdirs();
    }

    public static synchronized void init(Context context) {
        if (instance == null) {
            instance = new BitmapDiskCache(new File(context.getCacheDir(), "bitmaps"));
        }
    }

    public static BitmapDiskCache getInstance() {
        // Null until init has run.
        return instance;
    }

    /**
     * Stores the bitmap and returns its new key; null when it could not be written.
     */
    public String addSync(Bitmap bitmap) {
        // A random key gives every call a new file, so storing the same bitmap twice gives two
        // keys.
        String key = UUID.randomUUID().toString();
        try (OutputStream out = new FileOutputStream(new File(dir, key + ".png"))) {
            // PNG ignores the quality value; the image is stored lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            return key;
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * The bitmap stored under key; null for a null or unknown key.
     */
    public Bitmap getSync(String key) {
        if (key == null) {
            return null;
        }
        File file = new File(dir, key + ".png");
        // Each call decodes the file again into a new bitmap; decodeFile gives null for a file it
        // cannot decode.
        return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
    }
}
