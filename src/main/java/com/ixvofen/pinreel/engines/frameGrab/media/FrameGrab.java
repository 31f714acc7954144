/*
 * Decodes a video file frame by frame into bitmaps. Call setSource and setAtMostSize, then init,
 * which picks the first video track and starts a decoder; seekToFrame and getFrameAt then move the
 * shared extractor and decoder forward, and getBitmap hands out a copy of the frame last kept.
 * Frame indices become times through fps, so index 45 at 30 fps means 1.5 s. release frees both,
 * after which init is needed again.
 */
package com.ixvofen.pinreel.engines.frameGrab.media;

import android.graphics.Bitmap;
import android.graphics.ImageFormat;
import android.media.Image;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;

import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * Reads the frames of a video file as bitmaps: MediaExtractor feeds a MediaCodec decoder and each decoded
 * YUV image is turned into an ARGB bitmap whose longest side is at most {@link #setAtMostSize(int)}.
 * {@link #getFrameAt(int)} decodes forward until a frame at or after the given frame index, so repeated calls
 * return the following frames in order.
 */
public class FrameGrab {
    private static final long TIMEOUT_US = 10000;

    private String path;
    private int atMostSize = 0;
    private MediaExtractor extractor;
    private MediaCodec decoder;
    /**
     * Used when the track states no frame rate; init keeps it at least 1 so the time divisions
     * never divide by zero.
     */
    private int fps = 30;
    private long durationUs = 0;
    private boolean inputDone = false;
    /**
     * Once the decoder returns its end-of-stream buffer, getFrameAt returns at once until a seek
     * clears this.
     */
    private boolean eos = false;
    private Bitmap frame;

    public void setSource(String path) {
        this.path = path;
    }

    public void setAtMostSize(int size) {
        this.atMostSize = size;
    }

    public void init() {
        try {
            extractor = new MediaExtractor();
            extractor.setDataSource(path);
            MediaFormat format = null;
            for (int i = 0; i < extractor.getTrackCount(); i++) {
                MediaFormat f = extractor.getTrackFormat(i);
                String mime = f.getString(MediaFormat.KEY_MIME);
                if (mime != null && mime.startsWith("video/")) {
                    extractor.selectTrack(i);
                    format = f;
                    break;
                }
            }
            if (format == null) throw new IllegalStateException("No video track in " + path);
            if (format.containsKey(MediaFormat.KEY_FRAME_RATE)) fps = Math.max(1, format.getInteger(MediaFormat.KEY_FRAME_RATE));
            if (format.containsKey(MediaFormat.KEY_DURATION)) durationUs = format.getLong(MediaFormat.KEY_DURATION);
            // Asks for flexible YUV 4:2:0 output, so getOutputImage gives YUV_420_888 images, the
            // only format toBitmap reads.
            format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatYUV420Flexible);
            decoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
            decoder.configure(format, null, null, 0);
            decoder.start();
        } catch (IOException e) {
            throw new IllegalStateException("Cannot open " + path, e);
        }
    }

    /**
     * Goes to the sync frame at or before the given frame index.
     */
    public void seekToFrame(int frameIndex) {
        // Lands on the key frame at or before the target; getFrameAt then decodes forward and
        // drops the earlier frames.
        extractor.seekTo(frameIndex * 1000000L / fps, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Flush drops buffers from before the seek, and clearing both flags lets a stream that had
        // ended decode again.
        decoder.flush();
        inputDone = false;
        eos = false;
    }

    public int getFramesTotal() {
        // Example: 10,000,000 us at 30 fps gives 300; the cast drops a partial frame.
        return (int) (durationUs * fps / 1000000L);
    }

    public boolean isEOS() {
        return eos;
    }

    /**
     * Decodes until a frame whose time is at or after frameIndex is out (at least one frame per call).
     */
    public void getFrameAt(int frameIndex) {
        long targetUs = frameIndex * 1000000L / fps;
        MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();
        while (!eos) {
            // One sample is fed per pass while any remain; a negative index means no input buffer
            // was free within the timeout.
            if (!inputDone) {
                int in = decoder.dequeueInputBuffer(TIMEOUT_US);
                if (in >= 0) {
                    ByteBuffer buffer = decoder.getInputBuffer(in);
                    int size = extractor.readSampleData(buffer, 0);
                    // A negative size marks the end of the track; an empty end-of-stream buffer
                    // tells the decoder to drain.
                    if (size < 0) {
                        decoder.queueInputBuffer(in, 0, 0, 0, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                        inputDone = true;
                    } else {
                        decoder.queueInputBuffer(in, 0, size, extractor.getSampleTime(), 0);
                        extractor.advance();
                    }
                }
            }
            int out = decoder.dequeueOutputBuffer(info, TIMEOUT_US);
            // Negative results are a timeout or a format or buffer change notice, none of which
            // carries a frame.
            if (out < 0) continue;
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) eos = true;
            // Frames before the target are released unseen, which is what makes a seek to an
            // earlier key frame land on the asked-for frame.
            boolean wanted = info.size > 0 && info.presentationTimeUs >= targetUs;
            if (wanted) {
                Image image = decoder.getOutputImage(out);
                if (image != null) {
                    frame = toBitmap(image);
                    image.close();
                }
            }
            decoder.releaseOutputBuffer(out, false);
            // Returns after one kept frame; if the stream ends first, frame stays unchanged, so
            // callers check isEOS.
            if (wanted) return;
        }
    }

    /**
     * A new bitmap each call: a copy of the last decoded frame (null before the first one).
     */
    public Bitmap getBitmap() {
        return frame == null ? null : frame.copy(Bitmap.Config.ARGB_8888, false);
    }

    public void release() {
        if (decoder != null) {
            try {
                decoder.stop();
            } catch (IllegalStateException ignored) {
            }
            decoder.release();
            decoder = null;
        }
        if (extractor != null) {
            extractor.release();
            extractor = null;
        }
    }

    private Bitmap toBitmap(Image image) {
        // Planes are read through their row and pixel strides, so planar and interleaved chroma
        // layouts both work.
        if (image.getFormat() != ImageFormat.YUV_420_888) throw new IllegalStateException("Unsupported frame format " + image.getFormat());
        int w = image.getWidth(), h = image.getHeight();
        // Example: 1920x1080 with atMostSize 300 halves while the longest side exceeds 600: 1920,
        // 960, 480, so step is 4 and the frame is 480x270.
        int step = 1;
        while (atMostSize > 0 && Math.max(w, h) / step > atMostSize * 2) step *= 2;
        Image.Plane[] planes = image.getPlanes();
        ByteBuffer yBuf = planes[0].getBuffer(), uBuf = planes[1].getBuffer(), vBuf = planes[2].getBuffer();
        int yRow = planes[0].getRowStride(), yPix = planes[0].getPixelStride();
        int uvRow = planes[1].getRowStride(), uvPix = planes[1].getPixelStride();
        int ow = w / step, oh = h / step;
        int[] argb = new int[ow * oh];
        for (int oy = 0; oy < oh; oy++) {
            int y = oy * step;
            for (int ox = 0; ox < ow; ox++) {
                int x = ox * step;
                int Y = (yBuf.get(y * yRow + x * yPix) & 0xff) - 16;
                // Chroma is at half resolution both ways, so one U and V pair serves a 2x2 block
                // of luma.
                int uvIndex = (y / 2) * uvRow + (x / 2) * uvPix;
                int U = (uBuf.get(uvIndex) & 0xff) - 128;
                int V = (vBuf.get(uvIndex) & 0xff) - 128;
                // BT.601 limited-range YUV to RGB in fixed point: coefficients scaled by 256, plus
                // 128 to round before the shift, and clamp keeps each channel in 0 to 255.
                int r = clamp((298 * Y + 409 * V + 128) >> 8);
                int g = clamp((298 * Y - 100 * U - 208 * V + 128) >> 8);
                int b = clamp((298 * Y + 516 * U + 128) >> 8);
                argb[oy * ow + ox] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(argb, ow, oh, Bitmap.Config.ARGB_8888);
        if (atMostSize <= 0 || Math.max(ow, oh) <= atMostSize) return bitmap;
        // A filtered scale finishes the job: 480x270 at 300 gives scale 0.625 and 300x169 (168.75
        // rounded).
        float scale = atMostSize / (float) Math.max(ow, oh);
        Bitmap scaled = Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(ow * scale)), Math.max(1, Math.round(oh * scale)), true);
        bitmap.recycle();
        return scaled;
    }

    private static int clamp(int c) {
        return c < 0 ? 0 : Math.min(255, c);
    }
}
