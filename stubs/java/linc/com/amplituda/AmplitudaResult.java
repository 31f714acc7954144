// Stand-in for Amplituda (linc.com.amplituda, not served): the amplitudes of an audio file (0..100
// each, the loudest sample of its stretch of audio) and the audio's duration.
package linc.com.amplituda;

import java.util.List;

/**
 * Offers only the list form, where the library's result also has amplitudesAsJson and
 * amplitudesAsSequence.
 */
public class AmplitudaResult<T> {

    public enum DurationUnit { SECONDS, MILLIS }

    private final List<Integer> amplitudes;
    private final long durationMillis;

    AmplitudaResult(List<Integer> amplitudes, long durationMillis) {
        this.amplitudes = amplitudes;
        this.durationMillis = durationMillis;
    }

    public List<Integer> amplitudesAsList() {
        return amplitudes;
    }

    public long getAudioDuration(DurationUnit unit) {
        return unit == DurationUnit.MILLIS ? durationMillis : durationMillis / 1000;
    }
}
