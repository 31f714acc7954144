package com.ixvofen.pinreel.encoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Renderer;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class handles rendering frames and creating the frames into a video
 */
public class Encoder {

    private static final String TAG = "Encoder";
    private static final boolean VERBOSE = true;
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    private int FRAMES_PER_SECOND = 24;
    private static final int IFRAME_INTERVAL = 5;          // 5 seconds between I-frames
    private static final int BIT_RATE = 4000000;

    private int WIDTH = 1280;
    private int HEIGHT = 720;
    private static final int NUM_FRAMES = 8;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private MediaCodec.BufferInfo mBufferInfo;
    private int mTrackIndex;
    private boolean mMuxerStarted;

    private boolean cancelRender = false;

    //Encoded video frame timestamps
    private long mFakePts;
    OnDoneListener<Integer> onRenderProgress;
    Renderer renderer;

    public Encoder(Context context) {

    }

    /**
     * The video has no sound, for an export as for a preview (the preview's copy is cut down by the caller).
     */
    public void encode(File file, Renderer renderer, OnEventListener<File> listener, boolean watermark, OnDoneListener<Integer> onRenderProgress, boolean preview) {
        try {
            cancelRender = false;
            mFakePts = 0;
            this.onRenderProgress = onRenderProgress;
            this.renderer = renderer;
            // H.264 takes even sizes only
            WIDTH=renderer.design.width / 2 * 2;
            HEIGHT=renderer.design.height / 2 * 2;
            FRAMES_PER_SECOND = renderer.design.fps;

            Log.i(TAG, "Generating movie...");
            try {
                if (generateMovie(file, watermark)) {
                    Log.i(TAG, "Movie generation complete");
                    listener.onSuccess(file);
                } else {
                    listener.onSuccess(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Movie generation FAILED", e);
                listener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    private boolean generateMovie(File mOutputFile, boolean watermark) {
        try {
            prepareEncoder(mOutputFile);
            renderer.design.setVideoScaleFactor(1,renderer.design.elementDpScaleCorrection);

            for (int i = 0; i < renderer.design.getEndFrame(); i++) {
                if(cancelRender){
                    return false;
                }
                // Feed any pending encoder output into the muxer.
                drainEncoder(false);
                if(cancelRender){
                    return false;
                }
                // Generate a new frame of input.
                generateFrame(i,watermark);
                if(cancelRender){
                    return false;
                }
                if (onRenderProgress != null) {
                    onRenderProgress.onSuccess((int) (((float) (i * 100)) / ((float) (renderer.design.getEndFrame()))));
                }
                if(cancelRender){
                    return false;
                }
            }

            // send end-of-stream to encoder, and drain remaining output
            drainEncoder(true);

            if(cancelRender){
                return false;
            }

            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            throw new RuntimeException(e);
        } finally {
            // release encoder, muxer, and input Surface
            releaseEncoder();
            // back to the on-screen scale of video elements
            renderer.refreshDesignScaleFactor();
        }
    }

    /**
     * Generates a frame by drawing on a Canvas of the encoder's input Surface.
     */
    public void generateFrame(int time, boolean watermark) {
        drainEncoder(false);
        // Lock the surface, get a Canvas that renders direct(ish), draw whatever we want,
        // unlock and send the buffer to the compositor.
        Canvas can = mInputSurface.lockCanvas(null);
        try {
            can.drawColor(Color.BLACK);
            renderer. renderFrame( can, time,watermark );
        } catch (Exception e){
            e.printStackTrace();
        } finally {
            mInputSurface.unlockCanvasAndPost(can);
        }
    }

    /**
     * Configures encoder and muxer state, and prepares the input Surface.
     */
    private void prepareEncoder(File mOutputFile) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);
        // Set some properties.  Failing to specify some of these can cause the MediaCodec configure() call to throw an unhelpful exception.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAMES_PER_SECOND);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL,IFRAME_INTERVAL);
        if (VERBOSE) Log.d(TAG, "format: " + format);

        // Create a MediaCodec encoder, and configure it with our format.  Get a Surface we can use for input.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        // Output filename.
        String outputPath = mOutputFile.toString();
        if (VERBOSE) {
            Log.d(TAG, "output will go to " + outputPath);
        }

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here, because our MediaFormat doesn't have the Magic Goodies.  These can only be
        // obtained from the encoder after it has started processing data.
        //
        // We're not actually interested in multiplexing audio.  We just want to convert the raw H.264 elementary stream we get from MediaCodec into a .mp4 file.
        mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    private void releaseEncoder() {
        try {
            if (VERBOSE) Log.d(TAG, "releasing encoder objects");
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
            if (mMuxer != null) {
                mMuxer.stop();
                mMuxer.release();
                mMuxer = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Extracts all pending data from the encoder and forwards it to the muxer.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it is set, we send EOS to the encoder, and then
     * iterate until we see EOS on the output.  Calling this with endOfStream set should be done once, right before stopping the muxer.
     * <p>
     * We're just using the muxer to get a .mp4 file (instead of a raw H.264 stream).  We're not recording audio.
     */
    private void drainEncoder(boolean endOfStream) {
        final int TIMEOUT_USEC = 10000;
        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            if (VERBOSE) Log.d(TAG, "sending EOS to encoder");
            mEncoder.signalEndOfInputStream();
        }

        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    if (VERBOSE) Log.d(TAG, "no output available, spinning to await EOS");
                }
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                // not expected for an encoder
                encoderOutputBuffers = mEncoder.getOutputBuffers();
            } else if (encoderStatus == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // should happen before receiving buffers, and should only happen once
                if (mMuxerStarted) {
                    throw new RuntimeException("format changed twice");
                }
                MediaFormat newFormat = mEncoder.getOutputFormat();
                Log.d(TAG, "encoder output format changed: " + newFormat);

                // now that we have the Magic Goodies, start the muxer
                mTrackIndex = mMuxer.addTrack(newFormat);
                mMuxer.start();
                mMuxerStarted = true;
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " + encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus + " was null");
                }

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    if (VERBOSE) Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    ((Buffer) encodedData).position(mBufferInfo.offset);
                    ((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);

                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000000L / FRAMES_PER_SECOND;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    if (VERBOSE)
                        Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer");
                }

                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        if (VERBOSE) Log.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }

    public void cancelRender(){
        cancelRender = true;
    }
}
