/*
 * Shows the sign-in choices (email, Google, Facebook) and sends every successful sign-in into one
 * finishing path. Google and Facebook results arrive through onActivityResult, which hands them to
 * the Facebook callback manager and the Google service; both then pass a User to login, which
 * calls UserService with the stored referrer code. Email sign-in runs its own server login in
 * LoginEmailActivity and returns here under request code 124. Every path ends by opening the terms
 * sheet if terms are not yet accepted, or the success dialog if they are. Closing either one sets
 * RESULT_OK and finishes, and Back is ignored while the terms sheet is open.
 */
package com.ixvofen.pinreel.ui.Account;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;

import com.airbnb.lottie.LottieAnimationView;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.FacebookService;
import com.ixvofen.pinreel.services.GoogleLoginService;
import com.ixvofen.pinreel.services.UserService;

import java.util.Arrays;

public class LoginActivity extends AppCompatActivity {
    Toolbar toolbar;

    MaterialButton loginBtn;
    MaterialButton googleSignInBtn;
    MaterialButton facebookBtn;
    LottieAnimationView lottieAnimationView;

    TextView message;

    Analytics analytics;
    /**
     * context and activity both hold this screen, so the anonymous listeners below can pass it
     * without writing LoginActivity.this.
     */
    Context context;
    Activity activity;
    PrefDao pref;
    UserService userService;
    /**
     * Created in onCreate and used first in onActivityResult, so it must exist before any result
     * can arrive.
     */
    CallbackManager callbackManager;
    GoogleLoginService googleLoginService;
    TermsSheet termsSheet;

    /**
     * Starts the screen without asking for a result, so the caller never sees the RESULT_OK set
     * when sign-in finishes.
     */
    public static void openActivity(Context context) {
        Intent i = new Intent(context, LoginActivity.class);
        context.startActivity(i);
    }

    /**
     * The caller gets RESULT_OK under requestCode only after the user has logged in and closed
     * either the terms sheet or the success dialog.
     */
    public static void openActivityForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity, LoginActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        this.context = this;
        this.activity = this;
        this.pref = new PrefDao(context);
        this.userService = new UserService(this);

        // Locks the screen to portrait.
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        analytics = new Analytics(this);

        //UI
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The toolbar arrow goes through onBackPressed, so the open-terms-sheet check
                // applies to it as well.
                onBackPressed();
            }
        });

        loginBtn = findViewById(R.id.login_btn);

        message = findViewById(R.id.message);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // request code 124 is checked in onActivityResult
                LoginEmailActivity.openActivityForResult(activity, 124);
                analytics.logOnboardChoiceSignIn();
            }
        });

        NestedScrollView bottomScrollView =  findViewById(R.id.terms_bottom_sheet);
        termsSheet = new TermsSheet(activity,bottomScrollView);
        termsSheet.setOnClosedListener(new TermsSheet.OnClosedListener() {
            @Override
            public void onClosed() {
                // Closing the terms sheet is the last step of sign-in, so it reports RESULT_OK
                // just as the success dialog does.
                setResult(RESULT_OK);
                finish();
            }
        });

        lottieAnimationView = findViewById(R.id.animation);

        // A Google sign-in hands its User to login, the same path Facebook uses.
        googleLoginService =new GoogleLoginService(context, new GoogleLoginService.Callback() {
            @Override
            public void onLoggedIn(User user) {
                login(user);
            }
            @Override
            public void onError(String message) {

            }
        });
        googleSignInBtn = findViewById(R.id.google_btn);
        googleSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The Google flow runs outside this screen, and its result comes back through
                // onActivityResult to googleLoginService.
                googleLoginService.signIn(activity);
                analytics.logLoginGoogleBtn();
            }
        });

        //fb
        facebookBtn = findViewById(R.id.facebook_btn);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Asks Facebook for the public_profile and email read permissions; the outcome
                // returns through onActivityResult to callbackManager and then to the callback
                // registered below.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                analytics.logOnboardChoiceFB();
                if (Config.DEBUG) Log.v("login", "loging in");
            }
        });

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        // On success, the profile is fetched through FacebookService before login is called;
        // cancel and error are only logged, and only when Config.DEBUG is set.
        LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                if (Config.DEBUG) Log.v("login", "login success.");

                FacebookService.getFacebookDetails(new OnDoneListener<User>() {
                    @Override
                    public void onSuccess(User result) {
                        login(result);
                    }
                });

            }

            @Override
            public void onCancel() {
                if (Config.DEBUG) Log.v("login", "login Cancel");
            }

            @Override
            public void onError(FacebookException error) {
                if (Config.DEBUG) Log.v("login", "login Error");
            }
        });

    }


    /**
     * Shows the logging-in message and disables all three sign-in buttons before the request, so a
     * second sign-in cannot start while this one runs; onFailure turns them back on.
     */
    public void login(User user) {
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.message_logging_in);
        facebookBtn.setEnabled(false);
        loginBtn.setEnabled(false);
        googleSignInBtn.setEnabled(false);

        userService.login(user, pref.getReferrerCode(), new OnEventListener<User>() {
            @Override
            public void onSuccess(User object) {
                // An unaccepted-terms user gets the terms sheet, and every other user gets the
                // success dialog; both end in RESULT_OK and finish.
                if (!object.acceptedTerms) {
                    askTerms();
                } else {
                    done();
                }
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // The qualified name is needed because the callback's String parameter named
                // message hides the TextView field.
                LoginActivity.this.message.setVisibility(View.GONE);
                enableButtons();
            }
        });
    }

    /**
     * runOnUiThread lets the callback call this safely even if the callback does not run on the
     * main thread.
     */
    private void enableButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookBtn.setEnabled(true);
                loginBtn.setEnabled(true);
                googleSignInBtn.setEnabled(true);
            }
        });
    }

    public void askTerms() {
        termsSheet.open();
    }

    public void done() {
        // The null tag is passed back unused; the dialog calls onCancel both when OK is tapped and
        // when it is cancelled, so either way the screen closes with RESULT_OK.
        LoginSuccessDialog.show(context, new LoginSuccessDialog.Callback() {
            @Override
            public void onCancel(Object tag) {
                setResult(RESULT_OK);
                finish();
            }
        },null);
    }

    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Every result goes to Facebook's manager first; it acts only on request codes it
        // registered, so results for 124 or Google pass through.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // 124 is the email screen, which returns RESULT_OK only after its own login succeeded.
        // isLoggedIn is also checked before the terms sheet or the success dialog is shown.
        if (requestCode == 124 && resultCode == RESULT_OK && UserService.isLoggedIn(context)) {
            // The extra defaults to true, so a result that lacks "acceptedTerms" leads to the
            // success dialog rather than the terms sheet.
            if (data.getBooleanExtra("acceptedTerms", true)) done();
            else askTerms();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The Google service also receives every result, after the Facebook manager and the email
        // branch.
        googleLoginService.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // While the terms sheet is open, Back does nothing, so the only way out is closing the
        // sheet, which then finishes with RESULT_OK.
        if (termsSheet.isOpen()) return;
        super.onBackPressed();
    }
}
