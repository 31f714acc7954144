// Stand-in for Amplituda (linc.com.amplituda, not served): an audio file that could not be read or
// decoded.
package linc.com.amplituda.exceptions;

public class AmplitudaException extends RuntimeException {
    public AmplitudaException(String message, Throwable cause) {
        super(message, cause);
    }
}
