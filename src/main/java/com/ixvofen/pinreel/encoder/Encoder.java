/*
 * Renders a design frame by frame into an H.264 MP4 and, when music is given, adds an AAC track
 * transcoded from the music file. encode sizes the output from the design and calls generateMovie.
 * generateMovie runs prepareEncoder, then prepareAudio, which must add the audio track before the
 * muxer starts. It then alternates drainEncoder and generateFrame for each frame, and calls
 * drainEncoder(true), which also starts the muxer once the video format is known. transcodeAudio
 * then writes the rest of the music. The codecs, muxer, input surface and audio progress live in
 * fields shared by these methods; cancelRender stops the work between steps, and releaseEncoder
 * always runs last.
 */
package com.ixvofen.pinreel.encoder;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.util.Log;
import android.view.Surface;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Renderer;
import com.ixvofen.pinreel.entities.DesignMusic;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;

/**
 * This class handles rendering frames and creating the frames into a video, with the design's music as its sound
 */
public class Encoder {

    private static final String TAG = "Encoder";
    private static final boolean VERBOSE = true;
    private static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video Coding
    /**
     * Overwritten from the design on each encode; drainEncoder also uses it to space the video
     * timestamps.
     */
    private int FRAMES_PER_SECOND = 24;
    private static final int IFRAME_INTERVAL = 5;          // 5 seconds between I-frames
    private static final int BIT_RATE = 4000000;
    private static final String AUDIO_MIME_TYPE = "audio/mp4a-latm";    // AAC
    private static final int AUDIO_BIT_RATE = 128 * 1024;

    /**
     * Set on each encode to the design's width rounded down to an even number, e.g. 1081 becomes
     * 1080; HEIGHT is set the same way.
     */
    private int WIDTH = 1280;
    private int HEIGHT = 720;
    private static final int NUM_FRAMES = 8;

    private MediaCodec mEncoder;
    private Surface mInputSurface;
    private MediaMuxer mMuxer;
    private MediaCodec.BufferInfo mBufferInfo;
    /**
     * Index of the video track in the muxer, -1 until drainEncoder sees the encoder's output
     * format.
     */
    private int mTrackIndex;
    /**
     * Set once the muxer starts; a second format change or a video sample that arrives before the
     * start throws.
     */
    private boolean mMuxerStarted;

    /**
     * Raised by cancelRender and read between the steps of generateMovie and on every turn of
     * transcodeAudio; encode resets it.
     */
    private boolean cancelRender = false;

    // The music: extractor -> decoder -> PCM (one decoder output buffer at a time, in pieces) -> AAC encoder -> muxer
    private MediaExtractor audioExtractor;
    private MediaCodec audioDecoder;
    private MediaCodec audioEncoder;
    private MediaCodec.BufferInfo audioBufferInfo;
    private MediaCodec.BufferInfo pcmInfo;
    private int audioTrackIndex;
    /**
     * Extractor sample time in microseconds at which decoder input ends; prepareAudio derives it.
     */
    private long audioEndUs;
    private boolean audioInputDone;
    private boolean audioDone;
    /**
     * Decoder output buffer still being fed to the AAC encoder, with pcmIndex as its index so it
     * can be released once emptied; null when no buffer is held.
     */
    private ByteBuffer pcm;
    private int pcmIndex;
    /**
     * Total PCM bytes queued to the AAC encoder; with pcmBytesPerSecond it gives each input's
     * timestamp.
     */
    private long pcmBytes;
    private long pcmBytesPerSecond;

    //Encoded video frame timestamps
    private long mFakePts;
    OnDoneListener<Integer> onRenderProgress;
    Renderer renderer;

    public Encoder(Context context) {

    }

    /**
     * Unless preview (whose copy the caller cuts down without sound), the video carries the design's loaded music as AAC:
     * from startsAtMs into the music, until endClipOffsetMs before the design's end or the music's end, as the editor plays it.
     */
    public void encode(File file, Renderer renderer, OnEventListener<File> listener, boolean watermark, OnDoneListener<Integer> onRenderProgress, boolean preview) {
        try {
            // Reset so that a cancel from an earlier render does not stop this one, and so that
            // video timestamps start again at zero.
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
                // Passing null music makes generateMovie write video only, either for a preview or
                // when the design's music is not loaded.
                if (generateMovie(file, watermark, preview || !renderer.design.musicLoaded() ? null : renderer.design.musicElement)) {
                    Log.i(TAG, "Movie generation complete");
                    listener.onSuccess(file);
                } else {
                    // A cancelled render reports success with a null file rather than a failure.
                    listener.onSuccess(null);
                }
            } catch (Exception e) {
                e.printStackTrace();
                Log.e(TAG, "Movie generation FAILED", e);
                // Failures during generation, including IOExceptions that generateMovie rethrows
                // as RuntimeException, reach the listener with the exception's message.
                listener.onFailure(e.getMessage());
            }
        } catch (Exception e) {
            e.printStackTrace();
            // Only errors outside generation land here; they are recorded without calling the
            // listener.
            FirebaseCrashlytics.getInstance().recordException(e);
        }
    }

    /**
     * Returns true when every frame and the music were written, and false when cancelRender was
     * seen at any checkpoint; the encoder and muxer are released either way.
     */
    private boolean generateMovie(File mOutputFile, boolean watermark, DesignMusic music) {
        try {
            prepareEncoder(mOutputFile);
            if (music != null) {
                prepareAudio(music);
            }
            // Renders at a scale factor of 1 with the design's dp correction; the finally block
            // restores the on-screen scale.
            renderer.design.setVideoScaleFactor(1,renderer.design.elementDpScaleCorrection);

            // getEndFrame is read again on each turn, and each index i is passed to generateFrame
            // as the frame's time.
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
                // Percent done before the frame is counted, e.g. frame 12 of 48 reports 25; the
                // last frame reports less than 100.
                if (onRenderProgress != null) {
                    onRenderProgress.onSuccess((int) (((float) (i * 100)) / ((float) (renderer.design.getEndFrame()))));
                }
                if(cancelRender){
                    return false;
                }
            }

            // send end-of-stream to encoder, and drain remaining output
            drainEncoder(true);
            // then the whole music track, after the video samples (each track keeps its own times)
            if (music != null) {
                // Continues from where prepareAudio stopped, with the same decoder, encoder and
                // counters; it returns at once if prepareAudio already marked the clip as done.
                transcodeAudio(false);
            }

            // A cancel seen inside transcodeAudio ends its loop early and is caught here.
            if(cancelRender){
                return false;
            }

            return true;
        } catch (IOException e) {
            FirebaseCrashlytics.getInstance().recordException(e);
            e.printStackTrace();
            // Rethrown unchecked so that encode's inner catch reports it to the listener.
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
        // Pending output is taken first, so encoded data does not pile up before another frame is
        // posted.
        drainEncoder(false);
        // Lock the surface, get a Canvas that renders direct(ish), draw whatever we want,
        // unlock and send the buffer to the compositor.
        Canvas can = mInputSurface.lockCanvas(null);
        try {
            // Painted first so that areas the renderer leaves untouched come out black.
            can.drawColor(Color.BLACK);
            renderer. renderFrame( can, time,watermark );
        } catch (Exception e){
            // A render failure is only logged; the frame is still posted, so the video keeps one
            // frame per index.
            e.printStackTrace();
        } finally {
            // Posting in finally keeps the surface unlocked, which the next lockCanvas needs.
            mInputSurface.unlockCanvasAndPost(can);
        }
    }

    /**
     * Configures encoder and muxer state, and prepares the input Surface.
     */
    private void prepareEncoder(File mOutputFile) throws IOException {
        mBufferInfo = new MediaCodec.BufferInfo();
        // The color format set next makes the encoder take frames from the Surface created below,
        // not from byte buffers.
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
        // The input Surface is made after configure and before start, the order MediaCodec
        // requires.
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
        // An audio track (the music) is added before that, by prepareAudio, so the muxer starts once the video's joins it.
        mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);

        // Reset so that the first format change in drainEncoder adds the video track and starts
        // the muxer.
        mTrackIndex = -1;
        mMuxerStarted = false;
    }

    /**
     * Releases encoder resources.  May be called after partial / failed initialization.
     */
    private void releaseEncoder() {
        // Each object is released and then set to null, so fields still null after a partial setup
        // are skipped.
        try {
            if (VERBOSE) Log.d(TAG, "releasing encoder objects");
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
            // The audio objects exist only when music was prepared.
            if (audioExtractor != null) {
                audioExtractor.release();
                audioExtractor = null;
            }
            if (audioDecoder != null) {
                audioDecoder.stop();
                audioDecoder.release();
                audioDecoder = null;
            }
            if (audioEncoder != null) {
                audioEncoder.stop();
                audioEncoder.release();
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
     * Extracts all pending data from the encoder and forwards it to the muxer.
     * <p>
     * If endOfStream is not set, this returns when there is no more data to drain.  If it is set, we send EOS to the encoder, and then
     * iterate until we see EOS on the output.  Calling this with endOfStream set should be done once, right before stopping the muxer.
     * <p>
     * The muxer starts on the video's format: any audio track was added before, by prepareAudio.
     */
    private void drainEncoder(boolean endOfStream) {
        // Each dequeue waits up to 10 ms for output.
        final int TIMEOUT_USEC = 10000;
        if (VERBOSE) Log.d(TAG, "drainEncoder(" + endOfStream + ")");

        if (endOfStream) {
            if (VERBOSE) Log.d(TAG, "sending EOS to encoder");
            // With Surface input, end of stream is signalled on the encoder instead of being
            // queued with a buffer.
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
                // Starting the muxer fixes its track list, which is why prepareAudio had to add
                // the audio track before this point.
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
                    // Zeroing the size skips the write below, but the buffer is still released.
                    mBufferInfo.size = 0;
                }

                if (mBufferInfo.size != 0) {
                    if (!mMuxerStarted) {
                        throw new RuntimeException("muxer hasn't started");
                    }

                    // adjust the ByteBuffer values to match BufferInfo
                    ((Buffer) encodedData).position(mBufferInfo.offset);
                    ((Buffer) encodedData).limit(mBufferInfo.offset + mBufferInfo.size);

                    // Times come from a counter, not from the encoder: at 24 fps each sample
                    // advances 1000000 / 24 = 41666 µs, so the fourth sample lands at 124998 µs.
                    mBufferInfo.presentationTimeUs = mFakePts;
                    mFakePts += 1000000L / FRAMES_PER_SECOND;

                    mMuxer.writeSampleData(mTrackIndex, encodedData, mBufferInfo);
                    if (VERBOSE)
                        Log.d(TAG, "sent " + mBufferInfo.size + " bytes to muxer");
                }

                // Every dequeued buffer is returned to the codec, whether it was written or not.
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

    /**
     * Sets up the music's decoder from startsAtMs, up to where the editor stops playing it (endClipOffsetMs before the
     * design's end), and adds the AAC track to the muxer, as MediaMuxer needs every track before it starts.
     */
    private void prepareAudio(DesignMusic music) throws IOException {
        audioBufferInfo = new MediaCodec.BufferInfo();
        pcmInfo = new MediaCodec.BufferInfo();
        audioExtractor = new MediaExtractor();
        audioExtractor.setDataSource(music.music.localFile.getPath());
        int track = 0;
        while (!audioExtractor.getTrackFormat(track).getString(MediaFormat.KEY_MIME).startsWith("audio/")) {
            track++;
        }
        MediaFormat format = audioExtractor.getTrackFormat(track);
        audioExtractor.selectTrack(track);
        // Seeks to the sync sample at or before startsAtMs, so decoding can begin slightly before
        // the requested point.
        audioExtractor.seekTo(music.startsAtMs * 1000L, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
        // Music time at which input stops, e.g. startsAtMs 2000, a design end of 10000 ms and an
        // offset of 500 give (2000 + 10000 - 500) * 1000 = 11500000 µs.
        audioEndUs = (music.startsAtMs + renderer.design.getEndMs() - music.endClipOffsetMs) * 1000L;
        audioDecoder = MediaCodec.createDecoderByType(format.getString(MediaFormat.KEY_MIME));
        // Decodes into byte buffers, with no surface, no crypto and flags 0.
        audioDecoder.configure(format, null, null, 0);
        audioDecoder.start();
        // Fresh transcode state; audioEncoder is created later, when the decoder reports its
        // output format.
        audioInputDone = false;
        audioDone = false;
        pcm = null;
        pcmBytes = 0;
        // Runs the pipeline only until the AAC format is known and its track is added; the rest of
        // the music is written after the video.
        transcodeAudio(true);
    }

    /**
     * Moves the music through decoder and encoder, each step once a turn. With untilFormat it returns once the encoder's
     * format has given the muxer its audio track; else it writes the AAC samples to the muxer up to the end of stream.
     */
    private void transcodeAudio(boolean untilFormat) throws IOException {
        // Each dequeue below waits up to 10 ms, and one turn does at most one step per stage, so
        // neither codec waits on the other.
        final int TIMEOUT_USEC = 10000;
        while (!audioDone && !cancelRender) {
            // music samples into the decoder, up to the end of the clip
            int index = audioInputDone ? -1 : audioDecoder.dequeueInputBuffer(TIMEOUT_USEC);
            if (index >= 0) {
                int size = audioExtractor.readSampleData(audioDecoder.getInputBuffer(index), 0);
                // Input ends when the extractor runs out or the sample just read is at or past
                // audioEndUs; that sample is not decoded, and an empty end-of-stream buffer is
                // queued in its place.
                audioInputDone = size < 0 || audioExtractor.getSampleTime() >= audioEndUs;
                audioDecoder.queueInputBuffer(index, 0, audioInputDone ? 0 : size, audioExtractor.getSampleTime(),
                        audioInputDone ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                // Advancing after queueing keeps getSampleTime pointing at the sample that was
                // just read.
                audioExtractor.advance();
            }
            // decoded PCM into the encoder, made for the decoder's output format (the file's may differ)
            if (pcm == null) {
                index = audioDecoder.dequeueOutputBuffer(pcmInfo, TIMEOUT_USEC);
                // The first format change creates the AAC encoder with the decoder's rate and
                // channels, e.g. 44100 Hz stereo gives 2 * 2 * 44100 = 176400 PCM bytes per
                // second.
                if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED && audioEncoder == null) {
                    MediaFormat pcmFormat = audioDecoder.getOutputFormat();
                    int sampleRate = pcmFormat.getInteger(MediaFormat.KEY_SAMPLE_RATE);
                    int channels = pcmFormat.getInteger(MediaFormat.KEY_CHANNEL_COUNT);
                    pcmBytesPerSecond = 2L * channels * sampleRate;     // 16 bit samples
                    MediaFormat format = MediaFormat.createAudioFormat(AUDIO_MIME_TYPE, sampleRate, channels);
                    format.setInteger(MediaFormat.KEY_AAC_PROFILE, MediaCodecInfo.CodecProfileLevel.AACObjectLC);
                    format.setInteger(MediaFormat.KEY_BIT_RATE, AUDIO_BIT_RATE);
                    audioEncoder = MediaCodec.createEncoderByType(AUDIO_MIME_TYPE);
                    audioEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
                    audioEncoder.start();
                } else if (index >= 0) {
                    // The decoder buffer is kept across turns until all of its bytes have gone
                    // into encoder inputs.
                    pcmIndex = index;
                    pcm = audioDecoder.getOutputBuffer(index);
                }
            }
            if (pcm != null && audioEncoder == null) {
                // end of stream before any format: the clip holds no sound
                audioDone = true;
            } else if (pcm != null && (index = audioEncoder.dequeueInputBuffer(TIMEOUT_USEC)) >= 0) {
                // as much as fits, timed by the PCM already queued
                ByteBuffer input = audioEncoder.getInputBuffer(index);
                int size = Math.min(pcm.remaining(), input.remaining());
                // Copying through a duplicate leaves pcm's limit intact; pcm's own position is
                // then moved past the bytes taken.
                ByteBuffer piece = pcm.duplicate();
                ((Buffer) piece).limit(pcm.position() + size);
                input.put(piece);
                ((Buffer) pcm).position(pcm.position() + size);
                // End of stream goes to the encoder only with the last piece of the decoder's
                // final buffer; an empty final buffer gives size 0 and sets it at once.
                boolean end = !pcm.hasRemaining() && (pcmInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                // The timestamp counts the bytes queued before this piece, e.g. at 176400 bytes
                // per second, 88200 earlier bytes give 500000 µs.
                audioEncoder.queueInputBuffer(index, 0, size, pcmBytes * 1000000L / pcmBytesPerSecond, end ? MediaCodec.BUFFER_FLAG_END_OF_STREAM : 0);
                pcmBytes += size;
                if (!pcm.hasRemaining()) {
                    // The buffer is released only when emptied, so at most one decoder output
                    // buffer is held at a time.
                    audioDecoder.releaseOutputBuffer(pcmIndex, false);
                    pcm = null;
                }
            }
            // AAC out: its format is the audio track, its samples go to the muxer
            index = audioEncoder == null ? MediaCodec.INFO_TRY_AGAIN_LATER : audioEncoder.dequeueOutputBuffer(audioBufferInfo, TIMEOUT_USEC);
            if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                // Runs during prepareAudio's pass, before the video format starts the muxer.
                audioTrackIndex = mMuxer.addTrack(audioEncoder.getOutputFormat());
                if (untilFormat) {
                    return;
                }
            } else if (index >= 0) {
                // Codec config is left out because it travels in the track format; empty buffers,
                // such as a bare end of stream, are not written.
                if ((audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0 && audioBufferInfo.size != 0) {
                    mMuxer.writeSampleData(audioTrackIndex, audioEncoder.getOutputBuffer(index), audioBufferInfo);
                }
                audioEncoder.releaseOutputBuffer(index, false);
                // The encoder's end of stream ends the loop; audio samples keep their own
                // timestamps, separate from the video counter.
                audioDone = (audioBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
            }
        }
    }

    /**
     * Only raises the flag; generateMovie and transcodeAudio stop at their next check, and encode
     * then reports a null file.
     */
    public void cancelRender(){
        cancelRender = true;
    }
}
