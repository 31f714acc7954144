// Stand-in for Amplituda (linc.com.amplituda, not served): receives what could not be decoded.
package linc.com.amplituda.callback;

import linc.com.amplituda.exceptions.AmplitudaException;

public interface AmplitudaErrorListener {
    void onError(AmplitudaException exception);
}
