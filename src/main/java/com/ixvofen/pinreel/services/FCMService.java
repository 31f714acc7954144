/*
 * Sends the device's Firebase Cloud Messaging token to the server. refreshToken is the static
 * entry point: it asks FirebaseMessaging for the current token, and when that task succeeds it
 * creates a new FCMService and calls updateToken. updateToken POSTs the token together with a
 * fixed app version through BaseService.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessaging;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnEventListener;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class FCMService {

    public FCMService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
        analytics = new Analytics(context);
    }

    BaseService baseService;
    Context context;
    Analytics analytics;

    /**
     * Posts token and app_version "138" to /user/fcm/token. The reply body is not read, and
     * success reaches the listener with a null value.
     */
    public void updateToken(String token, final OnEventListener onEventListener) {
        Map<String, String> params = new HashMap<>();
        params.put("app_version", "138");
        params.put("token", token);
        baseService.POST("/user/fcm/token", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                onEventListener.onSuccess(null);
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                onEventListener.onFailure(error);
                return true;
            }
        });
    }

    /**
     * Refresh user FCM token on the server
     */
    public static void refreshToken(final Context context) {
        // A failed token fetch is logged and dropped. The upload is given a listener with empty
        // callbacks, so its result is discarded, and an exception thrown while starting it is only
        // logged.
        FirebaseMessaging.getInstance().getToken()
                .addOnCompleteListener(task -> {
                    if (!task.isSuccessful()) {
                        Log.w("firebase", "Fetching FCM registration token failed", task.getException());
                        return;
                    }
                    try {
                        String token = task.getResult();
                        // Log
                        Log.v("firebasetoken", token);
                        FCMService fcmService = new FCMService(context);
                        fcmService.updateToken(token, new OnEventListener() {

                            @Override
                            public void onSuccess(Object object) {

                            }

                            @Override
                            public void onFailure(String error) {

                            }
                        });
                    } catch (Exception e) {
                        Log.w("firebase", "err sending fcm");
                    }
                });
    }

    public interface UserListener {
        void onDone(User result);

        void onError(String error);

    }

}
