package com.ixvofen.pinreel;

import android.content.Context;
import android.graphics.Canvas;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;

public class EncoderOld3 {
    private static final String TAG = "Encoder";
    private static final boolean VERBOSE = true;


    private int WIDTH = 1280;
    private int HEIGHT = 720;
    private static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
    private static final int FRAMES_PER_SECOND = 24;//video fps
    private static final int BIT_RATE = 4000000;   //Video bitrate (quality)
    private static final int IFRAME_INTERVAL = 5;          // I-frames frequency
    private static final int NUM_FRAMES = 8;


    private boolean cancelRender = false;

    private MediaCodec.BufferInfo mBufferInfo;
    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private int mTrackIndex;
    private boolean mMuxerStarted;
    private long mFakePts;
    Renderer renderer;

    MediaExtractor audioExtractor;
    MediaCodec audioEncoder;
    MediaCodec.BufferInfo audioBufferInfo;

    OnDoneListener<Integer> onRenderProgress;

    public EncoderOld3(Context context) {

    }


    public void encode(File output, Renderer r, OnEventListener<File> listener, boolean generatePreview, OnDoneListener<Integer> onRenderProgress) {
        try {
            // Clears a cancel left over from an earlier run so this render is not stopped at once.
            cancelRender = false;
            this.onRenderProgress = onRenderProgress;
            renderer = r;
            // Size must be taken from the design before prepareEncoder builds the video format.
            WIDTH = renderer.design.width;
            HEIGHT = renderer.design.height;

            Log.i(TAG, "Generating movie...");
            boolean result = false;
            try {
                result = generateMovie(output, generatePreview);
                if (result) {
                    Log.i(TAG, "Movie generation complete");
                    listener.onSuccess(output);
                } else {
                    // A cancelled render reports success with a null file.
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


    /**
     * generate the multimedia file. this method initializes the encoder related
     * classes, renders every frame to the video stream while feeding audio
     * samples to the audio encoder, and then drains both streams to the output.
     * Returns false if the render was cancelled.
     */
    private boolean generateMovie(File output, boolean generatePreview) {
        try {
            try {
                prepareEncoder(output);
                renderer.design.setVideoScaleFactor(1.0f, renderer.design.elementDpScaleCorrection);
                for (int frame = 0; frame < renderer.design.getEndFrame(); frame++) {
                    // Cancellation is checked between each step. Returning here still goes through
                    // the finally block, so encoders and the muxer are released.
                    if (cancelRender) {
                        return false;
                    }
                    // Pending output is pulled before each frame is drawn so encoded data keeps
                    // flowing to the muxer.
                    drainEncoder(false);
                    drainAudioEncoder();

                    if (cancelRender) {
                        return false;
                    }
                    generateFrame(frame, generatePreview);

                    if (cancelRender) {
                        return false;
                    }
                    if (onRenderProgress != null) {
                        // Percent done is frame * 100 / endFrame; frame 50 of 200 gives 25, and
                        // the last frame reports 99, never 100, because frame stays below
                        // endFrame.
                        onRenderProgress.onSuccess((int) ((float) (frame * 100) / (float) renderer.design.getEndFrame()));
                    }
                    if (cancelRender) {
                        return false;
                    }
                }
                // send end-of-stream to encoder, and drain remaining output
                if (VERBOSE) Log.v("encode", "-----------------------------");
                if (VERBOSE) Log.v("encode", "----AUDIO---------------------");
                if (VERBOSE) Log.v("encode", "------------------------------");
                drainEncoder(true);
                // Each call queues at most one input buffer and takes at most one output buffer,
                // so this repeats until the audio EOS buffer has been written.
                while (!audioReady) {
                    drainAudioEncoder();
                }

                if (cancelRender) {
                    return false;
                }
            } catch (IOException e) {
                FirebaseCrashlytics.getInstance().recordException(e);
                e.printStackTrace();
                throw new RuntimeException(e);
            }
        } finally {
            // Runs on success, on cancel and on error alike.
            releaseEncoder();
        }
        return true;
    }

    /**
     * generate a frame and sends it to the encoder
     */
    public void generateFrame(int frameNumber, boolean generatePreview) {
        // Drain pending encoder output before drawing the next frame.
        drainEncoder(false);
        // Get a canvas backed by the encoder's input surface.
        Canvas canvas = mInputSurface.lockCanvas(null);
        try {
            renderer.renderFrame(canvas, frameNumber, generatePreview); // pass the canvas to be used by page to draw on
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // The canvas is unlocked and posted even when renderFrame throws, so the next
            // lockCanvas on this surface can proceed.
            mInputSurface.unlockCanvasAndPost(canvas);
        }
    }

    /**
     * create a video encoder that takes a surface as input. the surface will be
     * used to create the frames. The muxer is used to generate the output file.
     * soon after creating these two elements, the Encoder is started to wait
     * for frames. If the design has music, the audio extractor and encoder are
     * prepared as well.
     */
    private void prepareEncoder(File output) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        audioBufferInfo = new MediaCodec.BufferInfo();

        MediaFormat format = MediaFormat.createVideoFormat(MIME_TYPE, WIDTH, HEIGHT);

        // Set some properties.
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, BIT_RATE);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAMES_PER_SECOND);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);

        Log.d(TAG, "format: " + format);

        // Create a MediaCodec encoder, and configure it with our format.  Get a Surface
        // we can use for input.
        mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        mInputSurface = mEncoder.createInputSurface();
        mEncoder.start();

        Log.d(TAG, "output will go to " + output);

        // Create a MediaMuxer.  We can't add the video track and start() the muxer here,
        // because our MediaFormat doesn't have the Magic Goodies.  These can only be
        // obtained from the encoder after it has started processing data.
        //
        // The audio track is added the same way once the audio encoder reports its format.
        mMuxer = new MediaMuxer(output.toString(),
                MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // The track index stays -1 until the encoder reports its output format.
        mTrackIndex = -1;
        mMuxerStarted = false;
        audioTrackIndex = -1;
        addedTracks = 0;
        audioReady = false;
        isEndOfStream = false;
        numAvailable = 0;
        totalen = 0;
        mFakePts = 0;


        try {

            if (renderer.design.hasMusic()) {
                audioExtractor = new MediaExtractor();
                audioExtractor.setDataSource(renderer.design.musicElement.music.localFile.getPath());
                audioExtractor.selectTrack(0);
                // Channel count and sample rate are read once from track 0; they set up the AAC
                // encoder and the timestamp arithmetic.
                channels = audioExtractor.getTrackFormat(0).getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                sampleRate = audioExtractor.getTrackFormat(0).getInteger(MediaFormat.KEY_SAMPLE_RATE);
                Log.e(TAG, "sampleRate:" + sampleRate + " channels:" + channels);

                audioEncoder = MediaCodec.createEncoderByType("audio/mp4a-latm");
                MediaFormat audioFormat = new MediaFormat();
                audioFormat.setString(MediaFormat.KEY_MIME, "audio/mp4a-latm");
                audioFormat.setInteger(MediaFormat.KEY_BIT_RATE, 128 * 1024);
                audioFormat.setInteger(MediaFormat.KEY_CHANNEL_COUNT, channels);
                audioFormat.setInteger(MediaFormat.KEY_SAMPLE_RATE, sampleRate);
                audioFormat.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                audioEncoder.configure(audioFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                audioEncoder.start();
                Log.d("encode", "channels: " + channels + " sampleRate:" + sampleRate + " " + audioExtractor.getTrackFormat(0).toString());

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Releases encoder resources.  May be called after partial / failed
     * initialization.
     */
    private void releaseEncoder() {
        try {
            Log.d(TAG, "releasing encoder objects");
            if (mEncoder != null) {
                // The encoders are stopped before the input surface is released, and the muxer is
                // stopped last.
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }

            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
                audioExtractor.release();
                audioExtractor = null;
                audioEncoder = null;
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
     * extracts all pending data from the video encoder and forwards it to the muxer.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to
     * drain.  If it is set, we send EOS to the encoder, and then iterate until
     * we see EOS on the output. Calling this with endOfStream set should be
     * done once, right before stopping the muxer.
     */
    private void drainEncoder(boolean endOfStream) {
        Log.d(TAG, "drainEncoder(" + endOfStream + ")");
        final int TIMEOUT_USEC = 10000;

        if (endOfStream) {
            Log.d(TAG, "sending EOS to encoder");
            mEncoder.signalEndOfInputStream();
        }
        ByteBuffer[] encoderOutputBuffers = mEncoder.getOutputBuffers();
        while (true) {
            // Each poll waits up to 10 ms for output.
            int encoderStatus = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
            // With endOfStream set, an empty poll does not end the loop; it keeps waiting until
            // the EOS flag appears on an output buffer.
            if (encoderStatus == MediaCodec.INFO_TRY_AGAIN_LATER) {
                // no output available yet
                if (!endOfStream) {
                    break;      // out of while
                } else {
                    Log.d(TAG, "no output available, spinning to await EOS");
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

                // now that we have the Magic Goodies, add the track; start the muxer once both tracks are added
                mTrackIndex = mMuxer.addTrack(newFormat);
                addedTracks++;
                // The muxer can only start once every track is added, and writeSampleData before
                // start() throws. Whichever format change completes the expected tracks starts it.
                if (addedTracks == (audioEncoder == null ? 1 : 2)) {
                    mMuxer.start();
                    mMuxerStarted = true;
                }
            } else if (encoderStatus < 0) {
                Log.w(TAG, "unexpected result from encoder.dequeueOutputBuffer: " +
                        encoderStatus);
                // let's ignore it
            } else {
                ByteBuffer encodedData = encoderOutputBuffers[encoderStatus];
                if (encodedData == null) {
                    throw new RuntimeException("encoderOutputBuffer " + encoderStatus +
                            " was null");
                }

                // Codec config buffers are not written as samples. Setting size to 0 makes the
                // next check skip the write while the buffer is still released.
                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
                    // The codec config data was pulled out and fed to the muxer when we got
                    // the INFO_OUTPUT_FORMAT_CHANGED status.  Ignore it.
                    Log.d(TAG, "ignoring BUFFER_FLAG_CODEC_CONFIG");
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        // The video encoder can emit data before the audio format arrives, so audio
                        // is drained here until its format arrives and the muxer starts.
                        while (!mMuxerStarted) {
                            drainAudioEncoder();
                        }
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    encodedData.position(mBufferInfo.offset);
                    encodedData.limit(mBufferInfo.offset + mBufferInfo.size);
                    // assign a synthetic presentation time, one frame apart

                    mBufferInfo.presentationTimeUs = mFakePts;
                    // Frames are spaced by integer division: 1000000 / 24 = 41666 us. After 24
                    // frames the time is 999984 us, slightly short of one second.
                    mFakePts += 1000000L / FRAMES_PER_SECOND;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer");
                }

                // Every dequeued output buffer is handed back, written or not, so the encoder can
                // reuse it.
                mEncoder.releaseOutputBuffer(encoderStatus, false);

                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    if (!endOfStream) {
                        Log.w(TAG, "reached end of stream unexpectedly");
                    } else {
                        Log.d(TAG, "end of stream reached");
                    }
                    break;      // out of while
                }
            }
        }
    }


    private void drainAudioEncoder() {

        Log.d(TAG, "drainAudioEncoder()");
        final int TIMEOUT_USEC = 10000;
        if (audioEncoder == null) {
            audioReady = true;
            return;
        }

        //enqueue new data for encoding
        int inputBufferId = audioEncoder.dequeueInputBuffer(TIMEOUT_USEC);
        if (inputBufferId >= 0) {
            fillInputBuffer(inputBufferId);
        }
        //dequeue the encoded data and write
        // Once the audio track is added, output stays in the encoder until the muxer is started.
        if (audioTrackIndex >= 0 && !mMuxerStarted) {
            return;
        }
        int outputBufferId = audioEncoder.dequeueOutputBuffer(audioBufferInfo, TIMEOUT_USEC);
        if (outputBufferId == MediaCodec.INFO_TRY_AGAIN_LATER) {
            // no output available yet
        } else if (outputBufferId == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
            // indicates that the outputBuffers array has changed
        } else if (outputBufferId == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
            MediaFormat format = audioEncoder.getOutputFormat();
            audioTrackIndex = mMuxer.addTrack(format);
            addedTracks++;
            // Same start rule as in drainEncoder; the shared addedTracks count decides which
            // stream starts the muxer.
            if (addedTracks == 2) {
                mMuxer.start();
                mMuxerStarted = true;
            }
        } else if (outputBufferId >= 0) {
            // Audio output is written only once the muxer is started.
            if (!mMuxerStarted) {
                return;
            }
            Log.d(TAG, "onOutputBufferAvailable write");
            Log.d("Encode time", "time:" + audioBufferInfo.presentationTimeUs);
            ByteBuffer outputBuffer = audioEncoder.getOutputBuffer(outputBufferId);
            mMuxer.writeSampleData(audioTrackIndex, outputBuffer, audioBufferInfo);
            audioEncoder.releaseOutputBuffer(outputBufferId, false);


            if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                audioReady = true;
            }

        }
    }

    int channels = 0;
    int sampleRate = 0;
    int bitRate = 0;
    int numAvailable = 0;
    boolean isEndOfStream = false;
    long totalen = 0;
    private int audioTrackIndex;
    int addedTracks = 0;
    boolean audioReady = false;
    /**
     * One extractor sample is read into this 64 KiB buffer at a time.
     */
    final ByteBuffer byteBuffer = ByteBuffer.allocate(64 * 1024);

    private void fillInputBuffer(int inputBufferId) {
        ByteBuffer inputBuffer = audioEncoder.getInputBuffer(inputBufferId);
        inputBuffer.clear();

        // Once end of stream has been queued, no further audio input is queued.
        if (isEndOfStream) {
            return;
        }
        //fill up the input buffer and enqueue it
        int bufferCapacity = inputBuffer.capacity();

        // numAvailable holds bytes of the current extractor sample not yet queued; a new sample is
        // read only once it reaches 0.
        if (numAvailable == 0) {
            numAvailable = audioExtractor.readSampleData(byteBuffer, 0);
            // A negative or zero read means the extractor has no more samples, so an empty buffer
            // carrying the end-of-stream flag is queued instead.
            if (numAvailable <= 0) {
                audioEncoder.queueInputBuffer(
                        inputBufferId,
                        0,
                        0,
                        0L,
                        MediaCodec.BUFFER_FLAG_END_OF_STREAM
                );
                isEndOfStream = true;
                return;
            }
            // The extractor can advance right away because the sample's bytes stay in byteBuffer
            // until they are consumed.
            audioExtractor.advance();
        }
        // Presentation time comes from bytes already queued, taking each sample as two bytes per
        // channel. With 2 channels at 44100 Hz that is 176400 bytes per second, so after 88200
        // bytes the timestamp is 500000 us.
        long timestampUs = (totalen * 1000000L) / (2 * channels * sampleRate);
        Log.d("timein", "timestampUs:" + timestampUs + " audioExtractor.getSampleTime(): " + audioExtractor.getSampleTime() + " totalen:" + totalen + "  channels: " + channels + " sampleRate:" + sampleRate);
        if (numAvailable < bufferCapacity) {
            byte[] data = new byte[numAvailable];
            byteBuffer.get(data);
            inputBuffer.put(data, 0, numAvailable);
            totalen += numAvailable;
            audioEncoder.queueInputBuffer(
                    inputBufferId,
                    0,
                    numAvailable,
                    timestampUs,
                    0
            );
            numAvailable = 0;
        } else {
            byte[] data = new byte[bufferCapacity];
            byteBuffer.get(data);
            inputBuffer.put(data, 0, bufferCapacity);
            totalen += bufferCapacity;
            audioEncoder.queueInputBuffer(
                    inputBufferId,
                    0,
                    bufferCapacity,
                    timestampUs,
                    0
            );
            numAvailable -= bufferCapacity;
        }

    }




    public void cancelRender() {
        cancelRender = true;
    }
}
