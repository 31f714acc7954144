/*
 * Reads the active network's link downstream estimate from ConnectivityManager and passes it on
 * synchronously; POOR_BANDWIDTH is the threshold callers compare it with.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;

import com.ixvofen.pinreel.Application;
import com.ixvofen.pinreel.listeners.OnDoneListener;

/**
 * Download bandwidth of the current connection.
 */
public class InternetHelper {

    /**
     * At or below this many kbps the connection counts as poor.
     */
    public static final float POOR_BANDWIDTH = 150f;

    /**
     * Reports the current network's estimated downstream bandwidth in kbps. Nothing is reported
     * while there is no network or the estimate is unknown.
     */
    public static void bandwidth(OnDoneListener<Float> onDoneListener) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                Application.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivityManager == null) {
            return;
        }
        Network network = connectivityManager.getActiveNetwork();
        NetworkCapabilities capabilities = network == null ? null : connectivityManager.getNetworkCapabilities(network);
        // The listener is never called when there is no active network or no positive estimate, so
        // a caller must not wait on it.
        if (capabilities == null || capabilities.getLinkDownstreamBandwidthKbps() <= 0) {
            return;
        }
        // The value is the link's estimate, not a measured transfer.
        onDoneListener.onSuccess((float) capabilities.getLinkDownstreamBandwidthKbps());
    }
}
