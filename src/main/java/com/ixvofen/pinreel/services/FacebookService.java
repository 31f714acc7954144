/*
 * Wraps two Facebook SDK calls: an asynchronous Graph "me" request whose id, name and email,
 * together with the current token, are mapped into a User, and a debug log of the app's signature
 * hash. getFacebookDetails reads the current access token at the moment it is called, so it must
 * run after the SDK holds one.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import org.json.JSONObject;

/**
 * The Facebook side of a login: after LoginManager reports a successful Facebook login, the Graph
 * "me" request gives the account's id, name and email, which with the access token become the User
 * that UserService.login sends to the server.
 */
public class FacebookService {

    /**
     * The listener hears only of a User; a failed Graph request is logged and ends the login.
     */
    public static void getFacebookDetails(final OnDoneListener<User> onDoneListener) {
        final AccessToken accessToken = AccessToken.getCurrentAccessToken();
        GraphRequest request = GraphRequest.newMeRequest(accessToken, new GraphRequest.GraphJSONObjectCallback() {
            @Override
            public void onCompleted(JSONObject object, GraphResponse response) {
                // A null object means the request failed; the response's error is read only here,
                // for the log line.
                if (object == null) {
                    Log.w("login", "Facebook details failed: " + response.getError());
                    return;
                }
                User user = new User();
                user.fbId = object.optString("id");
                // The token captured before the request is used rather than a fresh lookup, so the
                // User carries the token the request was made with.
                user.fbToken = accessToken.getToken();
                user.name = object.optString("name");
                // With no email in the response this field stays null, whereas a missing id or
                // name becomes an empty string.
                user.email = object.optString("email", null);
                onDoneListener.onSuccess(user);
            }
        });
        Bundle parameters = new Bundle();
        // Only these three fields are requested, matching what onCompleted reads.
        parameters.putString("fields", "id,name,email");
        request.setParameters(parameters);
        request.executeAsync();
    }

    /**
     * Logs the key hash of this build's signature, which the Facebook app's settings must list.
     */
    public static void getFBKey(Context context) {
        Log.d("login", "Facebook key hash: " + FacebookSdk.getApplicationSignature(context));
    }
}
