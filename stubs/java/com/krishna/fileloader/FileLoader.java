// Stand-in for krishna FileLoader (com.krishna.fileloader, not served): downloads a URL into a file
// of an app directory and hands the file on, to a listener on the main thread (asFile(listener)) or
// to the calling thread (asFile()). A file already downloaded for the same URL is reused unless the
// network is forced.
package com.krishna.fileloader;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class FileLoader {

    public static final int DIR_INTERNAL = 1;
    public static final int DIR_CACHE = 2;

    private static final ExecutorService downloads = Executors.newCachedThreadPool();

    private final Context context;
    private String url;
    private boolean forceLoadFromNetwork;
    private String directoryName = "";
    private int directoryType = DIR_INTERNAL;

    private FileLoader(Context context) {
        this.context = context.getApplicationContext();
    }

    public static FileLoader with(Context context) {
        return new FileLoader(context);
    }

    public FileLoader load(String url, boolean forceLoadFromNetwork) {
        this.url = url;
        this.forceLoadFromNetwork = forceLoadFromNetwork;
        return this;
    }

    public FileLoader fromDirectory(String directoryName, int directoryType) {
        this.directoryName = directoryName;
        this.directoryType = directoryType;
        return this;
    }

    /** Downloads on a background thread; the listener is called on the main thread. */
    public void asFile(final FileRequestListener<File> listener) {
        final FileLoadRequest request = new FileLoadRequest(url);
        final Handler main = new Handler(Looper.getMainLooper());
        downloads.execute(() -> {
            try {
                final FileResponse<File> response = asFile();
                main.post(() -> listener.onLoad(request, response));
            } catch (final Exception e) {
                main.post(() -> listener.onError(request, e));
            }
        });
    }

    /** Downloads on the calling thread. */
    public FileResponse<File> asFile() throws IOException {
        if (url == null) throw new IOException("no URL");
        // Any type other than DIR_CACHE gives the app's files directory; the library also has
        // external directory types, which this stub lacks.
        File dir = new File(directoryType == DIR_CACHE ? context.getCacheDir() : context.getFilesDir(), directoryName);
        if (!dir.isDirectory() && !dir.mkdirs()) throw new IOException("can't create " + dir);
        String last = Uri.parse(url).getLastPathSegment();
        String extension = last != null && last.lastIndexOf('.') > 0 ? last.substring(last.lastIndexOf('.')) : "";
        File file = new File(dir, UUID.nameUUIDFromBytes(url.getBytes(StandardCharsets.UTF_8)) + extension);
        if (forceLoadFromNetwork || file.length() == 0) {
            download(file);
        }
        return new FileResponse<>(file);
    }

    private void download(File file) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            int code = connection.getResponseCode();
            if (code < 200 || code >= 300) throw new IOException("HTTP " + code + " for " + url);
            File part = new File(file.getPath() + ".part");
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(part)) {
                byte[] buffer = new byte[16 * 1024];
                for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
            }
            if (!part.renameTo(file)) throw new IOException("can't write " + file);
        } finally {
            connection.disconnect();
        }
    }
}
