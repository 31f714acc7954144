/*
 * Saves bitmaps as JPEG files under the app cache directory, reads them back and deletes whole
 * cache folders. Every file path comes from getCacheFile as cacheDir/folder/name.jpg, so save and
 * load find the same file for the same name and folder; delete removes that folder.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

public class CacheImageStorage {
    public static final String TAG = "CacheImageStorage";
    private static final String CHILD_DIR = "images";
    private static final String FILE_EXTENSION = ".jpg";
    private static final String TEMP_FILE_NAME = "img";
    private static final int COMPRESS_QUALITY = 100;

    /**
     * Returns the written file, or null when the bitmap is null or writing fails, so a null result
     * means no image was saved.
     */
    public static File save(Context context, Bitmap imgSource, String fileName, String folderPath) {
        if (imgSource == null) return null;
        try {
            File cacheFile = getCacheFile(context, fileName,folderPath);
            FileOutputStream os = new FileOutputStream(cacheFile);
            imgSource.compress(Bitmap.CompressFormat.JPEG, COMPRESS_QUALITY, os);
            os.close();
            return cacheFile;
        } catch (IOException e) {
            Log.e(TAG, "saveImgToCache error: " + imgSource, e);
        }
        return null;
    }

    public static Bitmap load(Context context, String fileName, String folderPath) {
        File file = getCacheFile(context, fileName,folderPath);
        return load(file);
    }

    /**
     * Returns null both when the file is missing and when reading throws, so callers cannot tell
     * the two cases apart.
     */
    public static Bitmap load(File file) {
        try {
            if (!file.exists()) {
                return null;
            } else {
                return BitmapFactory.decodeFile(file.getPath());
            }
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * @return The path where the file would be located regardless if the file exists or not.<br>
     * Make sure to check the return value of `save()` to see if an image has been saved before using this file.
     */
    private static File getCacheFile(Context context, String fileName, String folderPath) {
        String directoryPath;
        // A null folder falls back to "images" and an empty name to "img", so save(ctx, bmp,
        // "thumb", null) writes cacheDir/images/thumb.jpg.
        if(folderPath==null) {
            directoryPath = CHILD_DIR;
        }else{
            directoryPath = folderPath;
        }
        if (TextUtils.isEmpty(fileName)) {
            fileName = TEMP_FILE_NAME;
        }
        File dir = new File(context.getCacheDir(), directoryPath);
        // The folder is created here, before any write, so save can open a stream inside it.
        dir.mkdirs();
        return new File(dir + "/" + fileName + FILE_EXTENSION);
    }

    static public boolean delete(Context context, String folderPath)
    {
        String directoryPath;
        if(folderPath==null) {
            directoryPath = CHILD_DIR;
        }else{
            directoryPath = folderPath;
        }
        File file= new File(context.getCacheDir(), directoryPath);
        if(!file.exists()){
            Log.v("bake","bake deleted: not found");
            return false;
        }
        return deleteRecursive(file);
    }
    static private boolean deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory == null || !fileOrDirectory.exists())
            return false;

        // Children are deleted first because a directory must be empty before File.delete can
        // remove it; the returned result reports only the top entry.
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        return fileOrDirectory.delete();
    }

}
