package com.ixvofen.pinreel.services;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.tasks.Task;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;

/**
 * Wraps Google Sign-In. The host activity must forward its onActivityResult here, or the callback
 * never fires.
 */
public class GoogleLoginService {
    /**
     * Request code that marks the sign-in result. It must differ from the other request codes used
     * by the same activity.
     */
    static final int OPEN_GOOGLE_PLAY_SIGN_IN = 8467;

    public GoogleLoginService(Context context, Callback callback) {
        this.callback = callback;
        // Build a GoogleSignInClient with the options specified by gso.
        // Configure sign-in to request the user's ID, email address, and basic
        // profile. ID and basic profile are included in DEFAULT_SIGN_IN.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestIdToken(context.getString(R.string.server_client_id))
                .requestEmail()
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(context, gso);
    }

    Callback callback;

    public interface Callback {
        void onLoggedIn(User user);

        void onError(String error);
    }

    GoogleSignInClient mGoogleSignInClient;

    public void signIn(Activity activity) {
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        // The result comes back through the activity's onActivityResult under
        // OPEN_GOOGLE_PLAY_SIGN_IN.
        activity.startActivityForResult(signInIntent, OPEN_GOOGLE_PLAY_SIGN_IN);
    }

    private void handleGoogleSignInResult(Task<GoogleSignInAccount> completedTask) {
        try {
            GoogleSignInAccount account = completedTask.getResult(ApiException.class);
            afterGoogleLogin(account);
        } catch (ApiException e) {
            // The ApiException status code indicates the detailed failure reason.
            // Please refer to the GoogleSignInStatusCodes class reference for more information.
            Log.w("login", "signInResult:failed code=" + e.getStatusCode());
            // On failure a null account is passed on. afterGoogleLogin returns silently for it, so
            // callback.onError is called from here.
            afterGoogleLogin(null);
            callback.onError("Google sign-in failed, code=" + e.getStatusCode());
        }
    }

    public void afterGoogleLogin(GoogleSignInAccount account) {
        // A null account ends the flow without any callback.
        if (account == null) {
            return;
        }
        User user = new User();
        user.email = account.getEmail();
        user.name = account.getDisplayName();
        user.googleToken = account.getIdToken();
        Log.v("login", "email: " + user.email);
        Log.v("login", "name: " + user.name);
        callback.onLoggedIn(user);
    }

    /**
     * Call on the Activity onActivityResult
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Other request codes are ignored, so this can be called for every result the activity
        // receives.
        if (requestCode == OPEN_GOOGLE_PLAY_SIGN_IN) {
            Task<GoogleSignInAccount> task = GoogleSignIn.getSignedInAccountFromIntent(data);
            handleGoogleSignInResult(task);
        }
    }

}
