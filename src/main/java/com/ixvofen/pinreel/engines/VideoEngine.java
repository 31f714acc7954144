/*
 * Builds the cached media a design needs from its videos: shortened, silent, downscaled copies
 * made with the Transcoder library, downsampled in-memory frame bitmaps for each VideoAsset, and
 * per-frame image files in the "videobake" cache. The transcode methods report through
 * ReduceSizeCallback, and reduceVideoSizeSync turns that asynchronous path into a blocking call by
 * waiting on a shared flag. Frame loading and baking both decode with FrameGrab and must release
 * it on every exit path. One shared instance is obtained through getInstance; destroy() cancels
 * its pending transcode and flags its frame loading to stop.
 */
package com.ixvofen.pinreel.engines;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.ixvofen.pinreel.FileUtils;
import com.ixvofen.pinreel.engines.frameGrab.media.FrameGrab;
import com.ixvofen.pinreel.entities.CacheImageStorage;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.VideoAsset;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.helpers.Mem;
import com.otaliastudios.transcoder.Transcoder;
import com.otaliastudios.transcoder.TranscoderListener;
import com.otaliastudios.transcoder.resize.AtMostResizer;
import com.otaliastudios.transcoder.source.ClipDataSource;
import com.otaliastudios.transcoder.source.UriDataSource;
import com.otaliastudios.transcoder.strategy.DefaultVideoStrategy;
import com.otaliastudios.transcoder.strategy.RemoveTrackStrategy;

import java.io.File;
import java.util.concurrent.Future;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoEngine {

    /**
     * Same as the three-argument overload with no progress or cancel reporting.
     */
    public void loadVideoSync(Context context, VideoAsset videoAsset) throws Exception {
        loadVideoSync(context, videoAsset, null);
    }

    /**
     * Progress arrives as a percentage from 0 to 100; onCancel is called before a load fails or
     * when a bake is cancelled.
     */
    public interface Callback {
        void onProgress(int progress);

        void onCancel();
    }

    /**
     * onDone receives the transcoded output file; onCancel covers both cancellation and failure.
     */
    public interface ReduceSizeCallback {
        void onProgress(int progress);

        void onDone(File file);

        void onCancel();
    }

    public File reduceVideoSizeSync(Uri inputMediaUri, Context context) {
        // Lock to wait on; true while the job runs, so a job that ends before the wait is not waited for.
        AtomicBoolean processed = new AtomicBoolean(true);

        // A one-element array lets the anonymous callback store the result, since captured locals
        // must be effectively final.
        final File[] outputFile = new File[1];

        // Either callback clears the flag and notifies under the same monitor the waiting loop
        // uses, so the wakeup cannot be missed between its check and its wait.
        reduceVideoSize(inputMediaUri, context, new ReduceSizeCallback() {
            @Override
            public void onProgress(int progress) {

            }

            @Override
            public void onDone(File file) {
                outputFile[0] = file;
                try {
                    synchronized (processed) {
                        processed.set(false);
                        processed.notify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onCancel() {
                try {
                    synchronized (processed) {
                        processed.set(false);
                        processed.notify();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        // The while loop re-checks the flag after each wakeup. The method returns null after a
        // cancel, a failure or an interrupt.
        try {
            synchronized (processed) {
                while (processed.get()) processed.wait();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return outputFile[0];
    }

    /**
     * Held so destroy() can cancel a transcode that is still running; each new transcode call
     * replaces it.
     */
    Future transcoderFuture;

    public void reduceVideoSize(Uri inputMediaUri, Context context, ReduceSizeCallback callback) {
        try {
            UriDataSource dataSource = new UriDataSource(context, inputMediaUri);
            if (!dataSource.isInitialized()) {
                dataSource.initialize();
            }
            // The value is 60,000,000 microseconds and fits in an int before widening.
            long maxDurationUs = 60 * 1000000;//60seconds max
            long totalDurationUs = dataSource.getDurationUs();
            // For example, a 95-second source gives 60,000,000 µs, so only its first minute is
            // kept.
            totalDurationUs = totalDurationUs > maxDurationUs ? maxDurationUs : totalDurationUs;//Clip duration by default not more than maxDurationUs
            ClipDataSource clip = new ClipDataSource(dataSource, 0, totalDurationUs);
            DefaultVideoStrategy.Builder videoSizeBuilder = new DefaultVideoStrategy.Builder();
            // Scales the output down to fit the 1080 limit and fixes the bitrate at 2,000,000 bits
            // per second and the frame rate at 24.
            videoSizeBuilder.addResizer(new AtMostResizer(1080));
            videoSizeBuilder.bitRate(2000000);//2mb per second
            videoSizeBuilder.frameRate(24);
            DefaultVideoStrategy videoSizeStrategy = videoSizeBuilder.build();
            // The output goes to the "videos" cache under the source's file name, so both reduce
            // methods use one path for the same input.
            File tempSmallVideo = new File(VideoAsset.getVideoCacheDir(context, "videos") + "/" + FileUtils.getFileName(context, inputMediaUri));

            transcoderFuture = Transcoder.into(tempSmallVideo.getPath())
                    .addDataSource(clip)
                    .setListenerHandler(new Handler(Looper.getMainLooper()))
                    .setVideoTrackStrategy(videoSizeStrategy)
                    .setAudioTrackStrategy(new RemoveTrackStrategy()) //Remove audio.
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            // The fraction from 0.0 to 1.0 is truncated to a whole percent; for
                            // example, 0.457 becomes 45.
                            callback.onProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int success) {
                            // onDone is called without checking the success code.
                            callback.onDone(tempSmallVideo);
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            callback.onCancel();
                        }

                        @Override
                        public void onTranscodeFailed(Throwable exception) {
                            // A failure is reported as a cancel, so callers cannot tell the two
                            // apart.
                            callback.onCancel();
                            exception.printStackTrace();
                        }
                    }).transcode();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCancel();
        }
    }

    public void reduceVideoSizePreview(Uri inputMediaUri, Context context, ReduceSizeCallback callback) {
        try {
            UriDataSource dataSource = new UriDataSource(context, inputMediaUri);
            if (!dataSource.isInitialized()) {
                dataSource.initialize();
            }
            // Previews are capped at 10 seconds, with both sides limited to 400 pixels and no
            // bitrate setting.
            long maxDurationUs = 10 * 1000000;//10seconds max
            long totalDurationUs = dataSource.getDurationUs();
            totalDurationUs = totalDurationUs > maxDurationUs ? maxDurationUs : totalDurationUs;//Clip duration by default not more than maxDurationUs
            ClipDataSource clip = new ClipDataSource(dataSource, 0, totalDurationUs);
            DefaultVideoStrategy.Builder videoSizeBuilder = new DefaultVideoStrategy.Builder();
            videoSizeBuilder.addResizer(new AtMostResizer(400, 400));
            videoSizeBuilder.frameRate(24);
            DefaultVideoStrategy videoSizeStrategy = videoSizeBuilder.build();
            File tempSmallVideo = new File(VideoAsset.getVideoCacheDir(context, "videos") + "/" + FileUtils.getFileName(context, inputMediaUri));

            // No listener handler is set here, so callbacks use the library's default thread
            // instead of the main looper.
            transcoderFuture = Transcoder.into(tempSmallVideo.getPath())
                    .addDataSource(clip)
                    .setVideoTrackStrategy(videoSizeStrategy)
                    .setAudioTrackStrategy(new RemoveTrackStrategy()) //Remove audio.
                    .setListener(new TranscoderListener() {
                        @Override
                        public void onTranscodeProgress(double progress) {
                            callback.onProgress((int) (progress * 100));
                        }

                        @Override
                        public void onTranscodeCompleted(int success) {
                            callback.onDone(tempSmallVideo);
                        }

                        @Override
                        public void onTranscodeCanceled() {
                            callback.onCancel();
                        }

                        @Override
                        public void onTranscodeFailed(Throwable exception) {
                            callback.onCancel();
                            exception.printStackTrace();
                        }
                    }).transcode();
        } catch (Exception e) {
            e.printStackTrace();
            callback.onCancel();
        }
    }

    /**
     * Fills videoAsset.bufferedImgs with every third decoded frame, each scaled to at most 400.
     * The method throws after calling onCancel when memory is short, and it returns early, leaving
     * a partial list, once destroy is set.
     */
    public void loadVideoSync(Context context, VideoAsset videoAsset, Callback callback) throws Exception {
        // Memory is checked once before decoding starts. A second check after the first frame
        // estimates what the whole list will need.
        if (!Mem.hasMemoryLeftMb(context, 500)) {//Check if it has enough memory
            if (callback != null) callback.onCancel();
            throw new Exception("Not Enough Memory!");
        }

        Log.v("FrameGrab", "FrameGrab started");
        FrameGrab frameGrab = new FrameGrab();
        // set data source
        frameGrab.setSource(videoAsset.localFile.getPath());
        frameGrab.setAtMostSize(400);
        frameGrab.init();
        frameGrab.seekToFrame(1);

        // Clearing first makes a reload replace any earlier frames instead of appending to them.
        videoAsset.bufferedImgs.clear();
        int totalFrames = frameGrab.getFramesTotal();
        for (int i = 0; i <= totalFrames; i++) {
            if (i >= totalFrames) {
                Log.v("FrameGrab", "i>=totalFrames");
                break;
            }
            if (frameGrab.isEOS()) {//Finish processing video
                Log.v("FrameGrab", "isEOS");
                break;
            }
            // The flag is set by the static destroy() on this same instance, so a load in progress
            // stops after its current frame.
            if (destroy) {//Engine has been destroyed
                Log.v("FrameGrab", "destroy");
                frameGrab.release();
                return;
            }

            frameGrab.getFrameAt(0);//Read current frame

            //Report current loading progress
            int finalFrameIndex = i;
            // Progress is posted through AppExecutors.xMain for every decoded frame, including
            // skipped ones. totalFrames is above zero here because of the earlier break. For
            // example, frame 30 of 120 reports 25.
            AppExecutors.xMain(new Runnable() {
                @Override
                public void run() {
                    if (callback != null)
                        callback.onProgress((finalFrameIndex * 100) / totalFrames);
                }
            });
            // Frames 0, 3, 6 and so on are kept, so 10 frames give 4 bitmaps.
            if (i % 3 != 0) continue;//Sample only 1 frame every 3


            videoAsset.bufferedImgs.add(frameGrab.getBitmap());


            //After getting the first frame, check if there is enough memory to load into cache all required frames
            if (videoAsset.bufferedImgs.size() == 1) {
                if (!hasEnoughMemoryWithFirstFrame(context, videoAsset.bufferedImgs.get(0), totalFrames)) {
                    frameGrab.release();
                    if (callback != null) callback.onCancel();
                    throw new Exception("Not Enough Memory!");
                }
            }
        }
        videoAsset.logSizeInRam();
        frameGrab.release();
    }

    /**
     * Adds up the file lengths in bytes of every VideoElement whose asset has a local file; a
     * design with no such elements gives 0.
     */
    public static long getTotalVideoSize(Design design) {
        long totalSize = 0;
        for (int i = 0; i < design.elements.size(); i++) {
            if (design.elements.get(i) instanceof VideoElement && design.elements.get(i) != null && ((VideoElement) design.elements.get(i)).videoAsset != null && ((VideoElement) design.elements.get(i)).videoAsset.localFile != null) {
                totalSize += ((VideoElement) design.elements.get(i)).videoAsset.localFile.length();
            }
        }
        return totalSize;
    }

    /**
     * Set by cancelRender() and reset at the start of each allVideosToJPGSequence run.
     */
    boolean cancelRender = false;

    /**
     * Bakes the shown frame range of each video element in design order. Each video restarts
     * progress at 0, and a cancel stops the remaining videos and returns false.
     */
    public boolean allVideosToJPGSequence(Design design, Context context, Callback callback) {
        cancelRender = false;
        for (int i = 0; i < design.elements.size(); i++) {
            if (design.elements.get(i) instanceof VideoElement) {
                videoToJPGSequence(context, callback, ((VideoElement) design.elements.get(i)).videoAsset, ((VideoElement) design.elements.get(i)).getFirstVideoFrameShown(), ((VideoElement) design.elements.get(i)).getLastVideoFrameShown(design.getEndFrame()));
                if (cancelRender) {
                    callback.onCancel();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Missing assets or files return without any callback. Each frame is saved to the "videobake"
     * cache under the file name followed by the frame index; for example, clip.mp4 frame 12 is
     * saved as "clip.mp412".
     */
    public void videoToJPGSequence(Context context, Callback callback, VideoAsset videoAsset, int startFrame, int endFrame) {
        if(videoAsset==null)return;
        if (videoAsset.localFile == null) return;
        File videoFile = new File(videoAsset.localFile.getPath());
        if (!videoFile.exists()) return;
        Log.v("bake", "bake started startFrame: " + startFrame + " endFrame: " + endFrame);
        FrameGrab frameGrab = new FrameGrab();

        // set data source
        frameGrab.setSource(videoAsset.localFile.getPath());
        frameGrab.setAtMostSize(1080);
        frameGrab.init();

        frameGrab.seekToFrame(1);
        // Decodes and discards frames until startFrame or the end of the stream, so the bake
        // begins at the right position.
        for (int s = 0; s < startFrame && !frameGrab.isEOS(); s++) frameGrab.getFrameAt(s);//Advance decoder to startFrame
        int frames = frameGrab.getFramesTotal();//Clip endFrame if greater then actual video frames
        // endFrame becomes the smaller of the two values; for example, 300 requested against 240
        // real frames gives 240.
        endFrame = frames > endFrame ? endFrame : frames;

        Bitmap img;
        callback.onProgress(0);
        for (int i = startFrame; i <= endFrame; i++) {//Cache each frame in range
            // The break means frames from startFrame to endFrame minus one are saved.
            if (i >= endFrame) break;
            if (frameGrab.isEOS()) {//Finish processing video
                break;
            }

            frameGrab.getFrameAt(startFrame);//Read current frame
            img = frameGrab.getBitmap();

            CacheImageStorage.save(context, img, videoAsset.localFile.getName() + i, "videobake");
            Log.v("bake", "i :" + i + " FrameEnd:" + endFrame);
            // For example, i = 60 with endFrame = 240 reports 25.
            callback.onProgress((i * 100) / endFrame);
            // The current frame has already been saved. A cancel returns without the final
            // onProgress(100).
            if (cancelRender) {//Render has been cancelled
                frameGrab.release();
                return;
            }
        }
        frameGrab.release();
        Log.v("bake", "bake release ");
        callback.onProgress(100);
    }

    /**
     * The estimate is frameSize × totalFrames / 3; for example, 360,000 bytes × 90 frames gives
     * 10,800,000 bytes, compared with Mem.getMemoryLeft.
     */
    private static boolean hasEnoughMemoryWithFirstFrame(Context context, Bitmap img, int totalFrames) {
        long frameSize = Mem.byteSizeOf(img);
        long memoryLeft = Mem.getMemoryLeft(context);
        long sizeRequired = (frameSize * totalFrames) / 3;//  frames will be divided by 3
        Log.v("FrameGrab", "size required:" + Mem.convertToStringRepresentation(sizeRequired) + " memoryLeft:" + Mem.convertToStringRepresentation(memoryLeft));
        return sizeRequired <= memoryLeft;
    }

    /**
     * The flag is checked after each saved frame and after each video, so the bake stops at the
     * next such point.
     */
    public void cancelRender() {
        this.cancelRender = true;
    }

    /**
     * Removes every baked frame written by videoToJPGSequence.
     */
    public static void clearAllJPGSequencesCache(Context context) {
        CacheImageStorage.delete(context, "videobake");
    }

    /**
     * Clears the reduced-video outputs in "videos" and the "videosdownload" directory. Errors are
     * printed rather than thrown.
     */
    public static void clearAllVideoCache(Context ctx) {
        try {
            CacheImageStorage.delete(ctx, "videos");
            CacheImageStorage.delete(ctx, "videosdownload");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    //Singleton code
    boolean destroy = false;//Set to true when you want to cancel the inner callback
    /**
     * Created lazily by getInstance and set back to null by destroy().
     */
    static VideoEngine instance;

    public static VideoEngine getInstance() {
        if (instance == null) instance = new VideoEngine();

        return instance;
    }

    /**
     * The old instance keeps its destroy flag, so loops still running on it stop. The next
     * getInstance call then creates a fresh engine whose flags start false.
     */
    public static void destroy() {
        if (instance == null) return;

        if (instance.transcoderFuture != null) instance.transcoderFuture.cancel(true);

        instance.destroy = true;
        instance = null;
    }
}
