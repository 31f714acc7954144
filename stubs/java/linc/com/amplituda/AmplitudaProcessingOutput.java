// Stand-in for Amplituda (linc.com.amplituda, not served): decodes a PCM WAV file (RIFF, integer
// samples of 8 to 32 bits, any channel count) into amplitudes. Without compress, each amplitude
// covers 1024 sample frames; compress(n) makes it n per second of audio.
package linc.com.amplituda;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import linc.com.amplituda.callback.AmplitudaErrorListener;
import linc.com.amplituda.callback.AmplitudaSuccessListener;
import linc.com.amplituda.exceptions.AmplitudaException;

public class AmplitudaProcessingOutput<T> {

    private final File audio;
    private int samplesPerSecond;

    AmplitudaProcessingOutput(File audio) {
        this.audio = audio;
    }

    public AmplitudaProcessingOutput<T> compress(int preferredSamplesPerSecond) {
        samplesPerSecond = preferredSamplesPerSecond;
        return this;
    }

    /** Without an error listener, what can't be decoded is thrown as an AmplitudaException. */
    public void get(AmplitudaSuccessListener<T> successListener) {
        get(successListener, null);
    }

    public void get(AmplitudaSuccessListener<T> successListener, AmplitudaErrorListener errorListener) {
        AmplitudaResult<T> result;
        try {
            result = decodeWav();
        } catch (IOException | RuntimeException e) {
            AmplitudaException error = new AmplitudaException("Can't decode " + audio + ": " + e.getMessage(), e);
            if (errorListener == null) throw error;
            errorListener.onError(error);
            return;
        }
        if (successListener != null) successListener.onSuccess(result);
    }

    private AmplitudaResult<T> decodeWav() throws IOException {
        try (DataInputStream in = new DataInputStream(new BufferedInputStream(new FileInputStream(audio)))) {
            // An MP3, AAC or other compressed file, which the real Amplituda decodes through
            // FFmpeg, stops here with "not a RIFF file" and goes to the error listener, or is
            // thrown from get as an AmplitudaException when there is none.
            if (!"RIFF".equals(fourCC(in))) throw new IOException("not a RIFF file");
            readIntLE(in, 4);
            if (!"WAVE".equals(fourCC(in))) throw new IOException("not a WAVE file");
            int channels = 0, sampleRate = 0, bits = 0;
            while (true) {
                String chunk = fourCC(in);
                long size = readIntLE(in, 4) & 0xFFFFFFFFL;
                if (chunk.equals("fmt ")) {
                    int format = (int) readIntLE(in, 2);
                    channels = (int) readIntLE(in, 2);
                    sampleRate = (int) readIntLE(in, 4);
                    readIntLE(in, 4); // byte rate
                    readIntLE(in, 2); // block align
                    bits = (int) readIntLE(in, 2);
                    // Only WAV format 1 passes, so a 32-bit float WAV (format 3), which FFmpeg
                    // reads, is rejected here as "not integer PCM".
                    if (format != 1 || channels < 1 || sampleRate < 1 || bits < 8 || bits > 32 || bits % 8 != 0) {
                        throw new IOException("not integer PCM");
                    }
                    skip(in, size - 16 + (size & 1));
                } else if (chunk.equals("data")) {
                    if (channels == 0) throw new IOException("data before fmt");
                    return amplitudes(in, size, channels, sampleRate, bits / 8);
                } else {
                    skip(in, size + (size & 1));
                }
            }
        }
    }

    private AmplitudaResult<T> amplitudes(DataInputStream in, long size, int channels, int sampleRate, int bytes) throws IOException {
        long frames = size / ((long) channels * bytes);
        long window = samplesPerSecond > 0 ? Math.max(1, sampleRate / samplesPerSecond) : 1024;
        double fullScale = 1L << (bytes * 8 - 1);
        List<Integer> amplitudes = new ArrayList<>();
        double peak = 0;
        for (long frame = 0; frame < frames; frame++) {
            for (int c = 0; c < channels; c++) {
                long sample = readIntLE(in, bytes);
                // 8-bit samples are unsigned, wider ones signed
                sample = bytes == 1 ? sample - 128 : (sample << (64 - bytes * 8)) >> (64 - bytes * 8);
                peak = Math.max(peak, Math.abs(sample) / fullScale);
            }
            if ((frame + 1) % window == 0 || frame == frames - 1) {
                amplitudes.add((int) Math.round(Math.min(1, peak) * 100));
                peak = 0;
            }
        }
        return new AmplitudaResult<>(amplitudes, frames * 1000 / sampleRate);
    }

    private static String fourCC(DataInputStream in) throws IOException {
        byte[] id = new byte[4];
        in.readFully(id);
        return new String(id, "US-ASCII");
    }

    private static long readIntLE(DataInputStream in, int bytes) throws IOException {
        long value = 0;
        for (int i = 0; i < bytes; i++) {
            int b = in.read();
            if (b < 0) throw new EOFException("file ends early");
            value |= (long) b << (8 * i);
        }
        return value;
    }

    private static void skip(DataInputStream in, long bytes) throws IOException {
        while (bytes > 0) {
            long skipped = in.skip(bytes);
            if (skipped <= 0) throw new EOFException("file ends early");
            bytes -= skipped;
        }
    }
}
