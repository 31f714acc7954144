/*
 * Keeps a video as a list of in-memory frame bitmaps and draws the one chosen by currentFrame onto
 * a canvas. The file reaches localFile either by download through FileLoader or from a Uri that
 * VideoEngine shrinks first, and then VideoEngine.loadVideoSync processes the asset. bufferedImgs
 * stands for FRAME_SKIPS frames per bitmap: getTotalFrames multiplies its size by FRAME_SKIPS and
 * draw divides the frame by it. The async path splits progress into two halves before it calls the
 * caller's callback. onDestroy recycles the bitmaps and nulls the list, after which the size and
 * frame getters return 0.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.util.Log;

import com.krishna.fileloader.FileLoader;
import com.krishna.fileloader.listener.FileRequestListener;
import com.krishna.fileloader.pojo.FileResponse;
import com.krishna.fileloader.request.FileLoadRequest;
import com.ixvofen.pinreel.engines.VideoEngine;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Mem;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class VideoAsset extends Asset {
    public List<Bitmap> bufferedImgs = new ArrayList<>();
    /**
     * Three frames share each buffered bitmap, so 10 bitmaps give getTotalFrames() 30.
     */
    public static final int FRAME_SKIPS = 3;
    /**
     * Frame index local to this video, set by VideoElement.setFrame and getMiniThumb; draw does
     * nothing unless it is below getTotalFrames().
     */
    int currentFrame = 0;
    public File localFile;

    public VideoAsset() {
        super();
        uuid = UUID.randomUUID().toString();
    }

    public void loadFromUrlAsync(String url, Context context, VideoEngine.ReduceSizeCallback callback) {
        FileLoader.with(context)
                .load(url, false)
                .fromDirectory("videos", 2)
                .asFile(new FileRequestListener<File>() {
                    @Override
                    public void onLoad(FileLoadRequest fileLoadRequest, FileResponse<File> fileResponse) {
                        try {
                            localFile = fileResponse.getBody();

                            //rename it into the download cache folder
                            File newFile = new File(getVideoCacheDir(context, "videosdownload"), localFile.getName() + "_download.mp4");

                            boolean success = localFile.renameTo(newFile);
                            if (success) {
                                localFile = newFile;
                            }

                            Log.v("dsggs0", "downlaoded: "+localFile.getPath());
                            //now compress it
                            loadFromUriAsync(Uri.fromFile(localFile), context, callback);

                        } catch (Exception e) {
                            e.printStackTrace();
                            // Any failure after the download, including getVideoCacheDir throwing,
                            // ends in onCancel, so the caller always gets an answer.
                            callback.onCancel();
                        }
                    }

                    @Override
                    public void onError(FileLoadRequest request, Throwable t) {
                        callback.onCancel();

                    }
                });

    }

    @Override
    public void loadFromUrlSync(Context context) {

        Log.v("loadFromUrlSync", "url: " + url);
        try {
            // Downloads synchronously, so the calling thread waits for the network; any exception
            // is printed and swallowed, and a failed load shows only as getTotalFrames() staying
            // as it was.
            localFile = FileLoader.with(context)
                    .load(url, false)
                    .fromDirectory("videos", 2)
                    .asFile().getBody();

            VideoEngine.getInstance().loadVideoSync(context, this);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public void loadFromUriSync(Uri uri, Context context) {
        try {
            localFile = VideoEngine.getInstance().reduceVideoSizeSync(uri, context);
            VideoEngine.getInstance().loadVideoSync(context, this);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void loadFromUriAsync(Uri uri, Context context, final VideoEngine.ReduceSizeCallback callback) {
        Log.v("dsggs0", "downlaoded uri: " + uri.getPath());

        // Captured because inside the anonymous callbacks this refers to the callback, not to the
        // asset.
        VideoAsset self = this;
        VideoEngine.getInstance().reduceVideoSize(uri, context, new VideoEngine.ReduceSizeCallback() {
            @Override
            public void onCancel() {
                Log.v("dsggs0", "onCancel");

                callback.onCancel();
            }

            @Override
            public void onDone(File result) {
                localFile = result;

                // Frame loading runs through AppExecutors.xDisk, while onDone and onCancel are
                // posted through AppExecutors.xMain instead of being called from the loading task.
                AppExecutors.xDisk(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            VideoEngine.getInstance().loadVideoSync(context, self, new VideoEngine.Callback() {
                                @Override
                                public void onCancel() {
                                    // A cancel reported during frame loading is only logged; the
                                    // caller still gets onDone afterwards unless loadVideoSync
                                    // throws.
                                    Log.v("dsggs0", "onCancel");

                                }

                                @Override
                                public void onProgress(int progress) {
                                    // Second half of the progress range: loading progress 60 is
                                    // reported as 80, and 100 as 100.
                                    callback.onProgress((progress / 2) + 50);
                                }
                            });
                            AppExecutors.xMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onDone(localFile);
                                }
                            });
                        } catch (Exception e) {
                            e.printStackTrace();
                            AppExecutors.xMain(new Runnable() {
                                @Override
                                public void run() {
                                    callback.onCancel();
                                }
                            });
                        }
                    }
                });

            }

            @Override
            public void onProgress(int progress) {
                // First half of the progress range: size-reduction progress 60 is reported as 30.
                callback.onProgress(progress / 2);
            }
        });
    }

    @Override
    public VideoAsset copySync() {
        // The copy gets a fresh uuid from the constructor, shares localFile, starts at frame 0 and
        // holds its own bitmap copies, so recycling one asset's frames leaves the other's intact.
        VideoAsset videoAsset = new VideoAsset();
        videoAsset.localFile = localFile;
        for (Bitmap bmp : bufferedImgs) {
            videoAsset.bufferedImgs.add(bmp.copy(bmp.getConfig(), false));
        }
        return videoAsset;
    }

    public static File getVideoCacheDir(Context context, String folderName) throws Exception {
        // Creates the folder under the app cache directory on first use and returns it either way.
        File cacheDir = new File(context.getCacheDir(), folderName);
        if (!cacheDir.exists())
            cacheDir.mkdirs();
        return cacheDir;
    }

    public void draw(Context context, Canvas canvas, boolean loadFromDisk) {
        if (getTotalFrames() > currentFrame) {
            int imgindex = 0;

            if (loadFromDisk) {

                // Loads the pre-rendered frame stored under the file name plus frame number in the
                // videobake cache and scales it to the buffered frames' width, e.g. a 720 px baked
                // frame over 360 px buffers is drawn at 0.5; the getTotalFrames check makes sure
                // bufferedImgs has an entry 0.
                Bitmap bmp = CacheImageStorage.load(context, localFile.getName()+currentFrame, "videobake");
                float scale = (float) bufferedImgs.get(0).getWidth() / bmp.getWidth();
                int saved = canvas.save();
                canvas.scale(scale, scale);
                canvas.drawBitmap(bmp, 0, 0, null);
                canvas.restoreToCount(saved);

            } else {
                // Maps a frame to its bitmap: frames 0 to 3 use bitmap 0, 4 to 6 use bitmap 1 ((4
                // - 1) / 3 = 1), and 7 to 9 use bitmap 2; the highest valid frame, size * 3 - 1,
                // gives size - 1, so the index stays in range.
                if ((currentFrame - 1) > 0) {
                    imgindex = (int) Math.floor((float) (currentFrame - 1) / FRAME_SKIPS);
                }
                canvas.drawBitmap(bufferedImgs.get(imgindex), 0, 0, null);
            }
        }
    }

    public int getWidth() {
        if (bufferedImgs == null || bufferedImgs.size() == 0)
            return 0;
        return bufferedImgs.get(0).getWidth();
    }

    public int getHeight() {
        if (bufferedImgs == null || bufferedImgs.size() == 0)
            return 0;
        return bufferedImgs.get(0).getHeight();
    }

    public int getTotalFrames() {
        if (bufferedImgs == null || bufferedImgs.size() == 0)
            return 0;
        return bufferedImgs.size() * FRAME_SKIPS;
    }

    public void logSizeInRam() {
        long size = 0;
        for (int i = 0; i < bufferedImgs.size(); i++) {
            // Sums Mem.byteSizeOf over every buffered frame; bufferedImgs must not be null, so
            // call this before onDestroy.
            size += Mem.byteSizeOf(bufferedImgs.get(i));
        }
        Log.v("Video", "Memory used for video:" + Mem.convertToStringRepresentation(size));
    }

    public void onDestroy() {
        if (bufferedImgs != null) {
            for (int i = 0; i < bufferedImgs.size(); i++) {
                // Recycling frees each bitmap's pixels; nulling the list afterwards makes the
                // getters return 0 and draw skip, instead of touching recycled bitmaps.
                bufferedImgs.get(i).recycle();
            }
            bufferedImgs.clear();
            bufferedImgs = null;
        }
    }
}
