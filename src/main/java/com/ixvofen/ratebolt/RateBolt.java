package com.ixvofen.ratebolt;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class RateBolt {
    /**
     * Static, so disableAutoCounterIncrement turns off auto-increment for every RateBolt instance
     * in the process, not just one.
     */
    static boolean isIncrementCounterEnabled = true;
    boolean log = false;
    String appKey;
    Context context;
    Feedback feedback;
    boolean isInitialised = true;

    /**
     * Initialise RateBolt library
     *
     * @param context RateBolt library context
     * @param apiKey  RateBolt api key of your app
     */
    public RateBolt(Context context, String apiKey) {
        this.appKey = apiKey;
        this.context = context;
        feedback = new Feedback(context, apiKey);
    }

    public static void disableAutoCounterIncrement() {
        isIncrementCounterEnabled = false;
    }

    /**
     * Increments the ‘Show after’ counter by 1. <br>
     * Typically you would call this method at the beginning of every session in your first Activity
     *
     * @param context The application's environment.
     */
    public static void incrementCounter(Context context) {
        Save.saveInt(Save.loadInt("rateshowafter", context) + 1, "rateshowafter", context);
    }

    public static boolean isInternetAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // No active network gives null, which counts as offline; a network that is still
        // connecting counts as available.
        return activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting();
    }

    /**
     * Disable tracking with RateBolt servers
     */
    public void disableAnalytics() {
        feedback.disableAnalytics(true);
    }

    /**
     * Enable tracking with RateBolt servers
     */
    public void enableAnalytics() {
        feedback.disableAnalytics(false);
    }

    boolean isConnected() {
        if (!apiKeyCorrect(appKey)) {
            return false;
        }
        if (!isInternetAvailable(context)) {
            return false;
        }
        return true;
    }

    /**
     * Sends feedback to developers
     *
     * @param message user feedback
     */
    void sendFeedback(String message) {
        // When offline the message is dropped without notice; nothing here queues it for later.
        if (isInternetAvailable(context)) {
            feedback.sendFeedback(message);
        }
    }

    /**
     * Sends a feedback request if the internet is available
     */
    void sendFeedbackReq() {
        if (isInternetAvailable(context)) {
            feedback.sendFeedbackReq();
        }
    }

    /**
     * Send rating information to RateBolt servers to track purpose.
     *
     * @param rating the rating given by the user
     */
    void sendRating(int rating) {
        if (isInternetAvailable(context)) {
            feedback.sendRating(rating);
        }
    }

    /**
     * Sends a rating request if the internet is available
     */
    void sendRatingReq() {
        if (isInternetAvailable(context)) {
            feedback.sendRatingReq();
        }
    }

    /**
     * Show log messages in the console
     *
     * @param enable whether log messages are shown
     */
    public void setLog(boolean enable) {
        this.log = enable;
        feedback.log = enable;
    }

    static boolean apiKeyCorrect(String apiKey) {
        if (apiKey == null) {
            return false;
        }
        // A key longer than 20 characters counts as correct; exactly 20 does not, and no other
        // format check is made.
        if (apiKey.length() > 20) {
            return true;
        }
        return false;
    }

    /**
     * Show prompt to user according to specified rules
     *
     * @param showAfter Number of times to call this method before the dialog shows (initial launch delay)
     * @param frequency Number of times to call this method to show the dialog again
     * @param ratedoff  Stop showing the dialogue if user rated the app before if the value is ‘true’
     * @param log       Show log messages in the console
     * @return true if rating prompt is allowed to be shown
     */
    static boolean canShowWithFrequency(Context context, int showAfter, int frequency, boolean ratedoff, boolean log) {
        //initial delay: has the 'show after' counter been reached yet
        if (Save.loadInt("rateshowafter", context) < showAfter) {
            if (log)
                Log.v("RateBolt", "Initial delay. Will show after: " + (showAfter - Save.loadInt("rateshowafter", context)));
            // With auto-increment on, each call during the delay moves the counter one step, so
            // calling this alone eventually ends the delay.
            if (isIncrementCounterEnabled)
                incrementCounter(context);
            return false;
        }
        //is ok to show? Check frequency
        if (Save.loadInt("rate", context) < 0) {// if ratingnum is less than 0 then this means that user rated or refused to rate before
            // A negative "rate" value is the only signal of an earlier rating or refusal; with
            // ratedoff false it restarts at 0.
            if (ratedoff) {// user disabled rating dialog after rating
                if (log)
                    Log.v("RateBolt", "already rated");
                return false;
            } else {
                // user rated before, and rateoff is set to false so reset ratingnum to 0
                Save.saveInt(0, "rate", context);
            }

        }
        // Returning here avoids the modulo by zero below, and leaves "rate" unchanged.
        if (frequency == 0) {
            return true;
        }
        // With frequency 3 and "rate" starting at 0, calls see 0, 1, 2, 3 and show on 0 and 3,
        // which is once every three calls.
        if (Save.loadInt("rate", context) % frequency == 0) {
            // update rating number
            Save.saveInt(Save.loadInt("rate", context) + 1, "rate", context);
            return true;
        } else {
            if (log)
                Log.v("RateBolt", "Frequency delay. Will show after: " + (Save.loadInt("rate", context) % frequency));
            // update rating number
            Save.saveInt(Save.loadInt("rate", context) + 1, "rate", context);
            // The counter advances even when hidden, so the cycle keeps moving.
            return false;
        }
    }
}
