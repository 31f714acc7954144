/*
 * Describes one music track, either from the server or from a content Uri the user picked, and
 * gets it into a local file before its duration can be read. Remote tracks are fetched through
 * FileLoader into its "music" directory, either with a callback or blocking. Picked tracks are
 * copied on a disk executor into the app cache. Each load path sets localFile, and getDurationMs
 * then reads the duration from that file and caches it in durationMs.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class Music {
    public long id;
    public String name;
    public String url;
    public String keywords;
    public int categoryId;
    public String description;
    public File localFile;
    public Long durationMs;
    public boolean isLocal = false;
    public Uri contentUri;
    public boolean isPlayingPreview = false;
    public boolean isLoading = false;


    /**
     * Creates the music folder under the app cache directory on first use and returns it.
     */
    public static File getCacheDir(Context context) {
        File cacheDir = new File(context.getCacheDir(), "music");
        if (!cacheDir.exists()) {
            cacheDir.mkdirs();
        }
        return cacheDir;
    }

    /**
     * contentUri must be set first. The copy runs on the disk executor, and the result is
     * delivered on the main thread. A null copy result reports onFailure with an empty message and
     * leaves localFile unchanged. Every call writes to the same name, localMusic.mp3, inside the
     * music cache directory.
     */
    public void loadFromUriAsync(Context context, OnEventListener<File> callback) {
        AppExecutors.xDisk(new Runnable() {
            @Override
            public void run() {
                File croppedFile = FileUtils.copyFileToInternalStorage(context, contentUri, getCacheDir(context), "localMusic.mp3");
                AppExecutors.xMain(new Runnable() {
                    @Override
                    public void run() {
                        if (croppedFile == null) {
                            callback.onFailure("");
                            return;
                        }
                        localFile = croppedFile;
                        callback.onSuccess(localFile);
                    }
                });
            }
        });
    }

    /**
     * url must be set. On success, localFile is assigned before onSuccess runs. On error,
     * localFile keeps its previous value and onFailure gets an empty message.
     */
    public void loadFromUrlAsync(Context context, OnEventListener<File> onDoneListener) {
        FileLoader.with(context)
                .load(url, false) //2nd parameter is optioal, pass true to force load from network
                .fromDirectory("music", 2)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest request, FileResponse<File> response) {

                        localFile = response.getBody();
                        onDoneListener.onSuccess(localFile);
                    }

                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        onDoneListener.onFailure("");
                    }
                });

    }

    //To be called in background
    public void loadFromUrlSync(Context context) {
        // Any exception, including a failed download, is printed and leaves localFile as it was.
        try {
            localFile = (File) FileLoader.with(context)
                    .load(url, false) //2nd parameter is optioal, pass true to force load from network
                    .fromDirectory("music", 2)
                    .asFile()
                    .getBody();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Returns 1 when the duration is unknown, that is when no file is loaded or the metadata
     * cannot be read or parsed. A successful read is cached in durationMs, so later calls skip
     * MediaMetadataRetriever and keep returning that value even if localFile changes. For example,
     * metadata "183500" gives 183500 on this call and on every later one.
     */
    public long getDurationMs() {
        if (localFile == null) {
            //file not loaded
            return 1;
        }
        if (durationMs != null) {
            return durationMs;
        } else {
            try {
                MediaMetadataRetriever metaRetriever = new MediaMetadataRetriever();
                metaRetriever.setDataSource(localFile.getAbsolutePath());
                String out = metaRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                durationMs = Long.parseLong(out);
            } catch (Exception e) {
                return 1;
            }
            return durationMs;
        }
    }

    /**
     * category_id maps to categoryId. Parsing never touches localFile, contentUri or isLocal.
     */
    public void fromJSON(JSONObject json) {
        try {
            id = Decoder.getLong(json, "id");
            url = Decoder.getString(json, "url");
            keywords = Decoder.getString(json, "keywords");
            name = Decoder.getString(json, "name");
            categoryId = Decoder.getInt(json, "category_id");
            description = Decoder.getString(json, "description");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
