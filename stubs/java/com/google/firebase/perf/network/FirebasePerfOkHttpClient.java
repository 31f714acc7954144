// Stand-in for firebase-perf's FirebasePerfOkHttpClient (Firebase Performance Monitoring), which is
// not in the build: it runs the call as OkHttp does, without recording a network trace.
package com.google.firebase.perf.network;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * Lacks the library's enqueue for asynchronous calls.
 */
public class FirebasePerfOkHttpClient {

    public static Response execute(Call call) throws IOException {
        return call.execute();
    }
}
