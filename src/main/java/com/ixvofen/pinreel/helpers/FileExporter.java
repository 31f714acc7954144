/*
 * Writes exported media into the shared gallery and plain bytes into the app's cache folder, and
 * puts a runtime storage permission in front of gallery writes on devices before Android 10. A
 * screen creates one instance with its activity and a callback and checks isPermissionGranted. If
 * that is false it calls askPermission with whatever the export needs. The activity has to pass
 * its permission results to onRequestPermissionsResult, which hands that argument back when access
 * is granted. The static save methods all end in saveToStorage, which picks the MediaStore route
 * or the direct-file route by SDK level.
 */
package com.ixvofen.pinreel.helpers;

import android.Manifest;
import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Saves exports to the device's gallery (folder "Pinreel") and to the app's cache. Before Android
 * 10 writing to the gallery needs the storage permission: askPermission asks for it and, once it
 * is granted, hands the kept argument back to the listener so the export can run.
 */
public class FileExporter {
    /**
     * Request code that lets onRequestPermissionsResult ignore the answers to the activity's other
     * permission requests.
     */
    private static final int REQUEST_STORAGE = 7301;
    private static final String FOLDER = "Pinreel";

    private AppCompatActivity activity;
    private OnDoneListener<Object> onPermissionGranted;
    /**
     * Argument of the one request in flight; a second askPermission before the answer replaces it,
     * so only the last argument is handed back.
     */
    private Object pendingArg;

    public FileExporter(AppCompatActivity activity, OnDoneListener<Object> onPermissionGranted) {
        this.activity = activity;
        this.onPermissionGranted = onPermissionGranted;
    }

    public boolean isPermissionGranted() {
        // From Android 10 writes go through MediaStore, so no permission is checked there and this
        // is always true.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q
                || ContextCompat.checkSelfPermission(activity, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED;
    }

    public void askPermission(Object arg) {
        pendingArg = arg;
        ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, REQUEST_STORAGE);
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode != REQUEST_STORAGE) return;
        // Taken and cleared before the grant is checked, so a denied or interrupted request drops
        // the argument and the callback is never called for it.
        Object arg = pendingArg;
        pendingArg = null;
        // grantResults can be empty when the request was interrupted; only the first entry
        // matters, because only one permission is asked for.
        if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED && onPermissionGranted != null) {
            onPermissionGranted.onSuccess(arg);
        }
    }

    public void onDestroy() {
        // Clearing these lets the activity be collected; a result that arrives after this finds a
        // null listener and does nothing.
        activity = null;
        onPermissionGranted = null;
        pendingArg = null;
    }

    /**
     * A file of that name in the app's cache folder (it may not exist yet).
     */
    public static File getAppCacheFile(String name, Application application) {
        return new File(application.getCacheDir(), name);
    }

    /**
     * Copies an exported file (a video, or a GIF or PNG from the share screen) into the gallery;
     * the new gallery Uri, or null when it failed.
     */
    public static Uri addToGallary(File file, Application application) {
        String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(FileUtils.getMimeType(application, Uri.fromFile(file)));
        try (InputStream in = new FileInputStream(file)) {
            // Only image types go to Pictures; anything else, including an unknown type, is stored
            // as video/mp4 under Movies.
            if (type != null && type.startsWith("image/")) {
                return saveToStorage(file.getName(), in, type, Environment.DIRECTORY_PICTURES,
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI, application);
            }
            return saveToStorage(file.getName(), in, "video/mp4", Environment.DIRECTORY_MOVIES,
                    MediaStore.Video.Media.EXTERNAL_CONTENT_URI, application);
        } catch (IOException e) {
            // Only IOException is caught here. The caller gets null for a failed copy, and also
            // for a pre-Android 10 insert that MediaStore refused.
            e.printStackTrace();
            return null;
        }
    }

    public static Uri saveImageToStorage(String name, byte[] bytes, String mimeType, Application application) throws IOException {
        return saveToStorage(name, new ByteArrayInputStream(bytes), mimeType, Environment.DIRECTORY_PICTURES,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, application);
    }

    public static Uri savePngToStorage(String name, Bitmap bitmap, Application application) throws IOException {
        return saveImageToStorage(name, toPng(bitmap), "image/png", application);
    }

    /**
     * Writes the bytes to the app's cache; a file Uri of the copy.
     */
    public static Uri saveImageToCache(String name, byte[] bytes, Application application) throws IOException {
        // FileOutputStream truncates, so a file already cached under this name is overwritten.
        File file = getAppCacheFile(name, application);
        try (OutputStream out = new FileOutputStream(file)) {
            out.write(bytes);
        }
        return Uri.fromFile(file);
    }

    public static Uri saveImageToCache(String name, Bitmap bitmap, Application application) throws IOException {
        return saveImageToCache(name, toPng(bitmap), application);
    }

    private static byte[] toPng(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // PNG is lossless, so the quality argument of 100 has no effect on the output.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /**
     * From Android 10 the file goes through MediaStore into directory/Pinreel; before, it is
     * written there directly and then registered with MediaStore.
     */
    private static Uri saveToStorage(String name, InputStream in, String mimeType, String directory,
                                     Uri collection, Application application) throws IOException {
        // The input stream is never closed here; addToGallary closes its own, and the byte-array
        // streams need no closing.
        ContentResolver resolver = application.getContentResolver();
        ContentValues values = new ContentValues();
        // The millisecond prefix keeps repeated exports of one name apart, e.g. "clip.mp4" becomes
        // "<millis>_clip.mp4"; both routes use this scheme.
        values.put(MediaStore.MediaColumns.DISPLAY_NAME, System.currentTimeMillis() + "_" + name);
        values.put(MediaStore.MediaColumns.MIME_TYPE, mimeType);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            values.put(MediaStore.MediaColumns.RELATIVE_PATH, directory + "/" + FOLDER);
            Uri uri = resolver.insert(collection, values);
            // A null Uri means MediaStore did not create the row; it is turned into an IOException
            // so the callers' failure paths run.
            if (uri == null) throw new IOException("MediaStore refused " + name);
            try (OutputStream out = resolver.openOutputStream(uri)) {
                if (out == null) throw new IOException("cannot write " + uri);
                FileUtils.copy(in, out);
            }
            return uri;
        }
        File dir = new File(Environment.getExternalStoragePublicDirectory(directory), FOLDER);
        // The mkdirs result is not checked; a folder that could not be made shows up as the
        // IOException of the FileOutputStream below.
        dir.mkdirs();
        File file = new File(dir, System.currentTimeMillis() + "_" + name);
        try (OutputStream out = new FileOutputStream(file)) {
            FileUtils.copy(in, out);
        }
        // Before Android 10 the DATA column tells MediaStore where the written file lies; the
        // returned Uri is null if the insert is refused.
        values.put(MediaStore.MediaColumns.DATA, file.getAbsolutePath());
        return resolver.insert(collection, values);
    }
}
