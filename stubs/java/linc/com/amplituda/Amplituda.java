// Stand-in for Amplituda (linc.com.amplituda, not served; the real one decodes with FFmpeg): reads
// the amplitudes of an audio file. It decodes PCM WAV files only; any other file comes back as an
// error (see AmplitudaProcessingOutput).
package linc.com.amplituda;

import android.content.Context;

import java.io.File;

public class Amplituda {

    public Amplituda(Context context) {
    }

    public AmplitudaProcessingOutput<File> processAudio(File audio) {
        return new AmplitudaProcessingOutput<>(audio);
    }
}
