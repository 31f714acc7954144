/*
 * Reads the type, name and size of a picked Uri and copies its bytes into app storage. Content
 * Uris are asked through the ContentResolver, while other Uris fall back to the Uri's own path or
 * string. None of the methods throw for a missing answer: each gives null or 0 instead.
 */
package com.ixvofen.pinreel;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.OpenableColumns;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Helpers for files picked as content or file Uris.
 */
public class FileUtils {

    /**
     * The file extension of the Uri's type, lower case, e.g. "mp4" or "gif"; null when unknown.
     */
    public static String getMimeType(Context context, Uri uri) {
        // Content Uris name no file, so their type comes from the provider's MIME type, mapped
        // back to an extension.
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            String type = context.getContentResolver().getType(uri);
            return type == null ? null : MimeTypeMap.getSingleton().getExtensionFromMimeType(type);
        }
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        // Other Uris take the extension from the end of the URL string; an empty extension counts
        // as unknown.
        return extension == null || extension.isEmpty() ? null : extension.toLowerCase();
    }

    /**
     * Display name of a content Uri, or the last path segment.
     */
    public static String getFileName(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            // try-with-resources skips a null cursor, and closes a real one on every return.
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getString(0);
                }
            }
        }
        // Also reached when the provider gives no row or a null name.
        return uri.getLastPathSegment();
    }

    /**
     * Size in bytes; 0 when unknown.
     */
    public static long getFileSize(Context context, Uri uri) {
        if (ContentResolver.SCHEME_CONTENT.equals(uri.getScheme())) {
            try (Cursor cursor = context.getContentResolver().query(uri, new String[]{OpenableColumns.SIZE}, null, null, null)) {
                if (cursor != null && cursor.moveToFirst() && !cursor.isNull(0)) {
                    return cursor.getLong(0);
                }
            }
            // A content Uri with no size row never falls through to the path, whose file would not
            // belong to the app.
            return 0;
        }
        // File.length is 0 for a file that does not exist, so a bad path also gives 0.
        return uri.getPath() == null ? 0 : new File(uri.getPath()).length();
    }

    /**
     * Copies the Uri's content to dir/name, replacing any file there. Null on failure.
     */
    public static File copyFileToInternalStorage(Context context, Uri uri, File dir, String name) {
        File output = new File(dir, name);
        try (InputStream in = context.getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(output)) {
            if (in == null) {
                return null;
            }
            copy(in, out);
            return output;
        } catch (IOException | SecurityException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Writes what is left of in to out; neither is closed.
     */
    public static void copy(InputStream in, OutputStream out) throws IOException {
        // Copies in 8 KB chunks until read reports the end with -1; a short read writes only the
        // bytes read.
        byte[] buffer = new byte[8192];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }
}
