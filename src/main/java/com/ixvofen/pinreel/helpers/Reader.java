/*
 * Loads whole raw resources or content Uris into memory through FileUtils.copy and returns null
 * instead of throwing on an IO failure; text is always decoded as UTF-8.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;

import com.ixvofen.pinreel.FileUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

/**
 * Reads raw resources and picked files whole. A read that fails gives null.
 */
public class Reader {

    public static String readRawString(Resources resources, int rawId) {
        try (InputStream in = resources.openRawResource(rawId)) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    public static String readTextFile(Context context, Uri uri) {
        byte[] bytes = readByteArrayFromFile(context, uri);
        // Null here means the read failed, not that the file was empty; an empty file gives an
        // empty string.
        return bytes == null ? null : new String(bytes, StandardCharsets.UTF_8);
    }

    public static byte[] readByteArrayFromFile(Context context, Uri uri) {
        try (InputStream in = context.getContentResolver().openInputStream(uri)) {
            // openInputStream can return null when the provider gives no stream; that is answered
            // with null too.
            return in == null ? null : readAll(in);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Reads until the stream ends, so the whole content must fit in memory.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        FileUtils.copy(in, out);
        return out.toByteArray();
    }
}
