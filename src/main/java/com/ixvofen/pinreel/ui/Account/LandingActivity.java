/*
 * Runs the onboarding screen: a looping animation and a start button, then a choice of email,
 * Google or Facebook sign-in, or skipping. Every sign-in path funnels into the server login
 * through login(user), or through the email screen's result in onActivityResult. A successful
 * login either opens the terms sheet or calls done(), and closing the terms sheet also calls
 * done(). The state field is shared between the button handlers and the animation listener, and it
 * decides which frame range the animation loops in. done() plays the closing segment and opens the
 * main screen after a short delay.
 */
package com.ixvofen.pinreel.ui.Account;

import android.animation.ValueAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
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
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;

import java.util.Arrays;

public class LandingActivity extends AppCompatActivity {

    /**
     * Phases of the screen; each phase selects a different animation loop in the update listener.
     */
    static final int STATE_FIRST = 0;
    static final int STATE_SECOND = 1;
    static final int STATE_THIRD = 2;

    Context context;
    Activity activity;

    LottieAnimationView lottieAnimationView;
    MaterialButton startBtn;
    MaterialButton loginBtn;
    MaterialButton googleSignInBtn;
    MaterialButton laterBtn;
    TextView message;
    int state = STATE_FIRST;
    TermsSheet termsSheet;
    MaterialButton facebookBtn;
    CallbackManager callbackManager;
    PrefDao pref;
    UserService userService;
    GoogleLoginService googleLoginService;
    Analytics analytics;

    /**
     * Starts the landing screen without expecting a result.
     */
    public static void openActivity(Context context) {
        Intent intent = new Intent(context, LandingActivity.class);
        context.startActivity(intent);
    }

    /**
     * Starts the landing screen so the caller receives a result for the given request code.
     */
    public static void openActivityForResult(Activity activity, int code) {
        Intent intent = new Intent(activity, LandingActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_landing);

        context = this;
        activity = this;
        pref = new PrefDao(context);
        userService = new UserService(LandingActivity.this);
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        analytics = new Analytics(this);

        loginBtn = findViewById(R.id.login_btn);
        message = findViewById(R.id.message);
        startBtn = findViewById(R.id.start_btn);
        laterBtn = findViewById(R.id.later_btn);

        // The listener uses facebookBtn, googleSignInBtn and lottieAnimationView, which are
        // assigned further down in onCreate; this works only because a click cannot arrive before
        // onCreate returns.
        startBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startBtn.setVisibility(View.GONE);
                loginBtn.setVisibility(View.VISIBLE);
                facebookBtn.setVisibility(View.VISIBLE);
                laterBtn.setVisibility(View.VISIBLE);
                googleSignInBtn.setVisibility(View.VISIBLE);
                state = STATE_SECOND;
                // Jumps to frame 123, the end of the first loop, so the second segment starts
                // right away.
                lottieAnimationView.setFrame(123);
            }
        });

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 124 is the one onActivityResult checks to detect a completed email
                // login.
                LoginEmailActivity.openActivityForResult(activity, 124);
                analytics.logOnboardChoiceSignIn();
            }
        });

        laterBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                analytics.logOnboardChoiceLater();
                done();
            }
        });
        //Terms
        NestedScrollView sheetView = findViewById(R.id.terms_bottom_sheet);
        termsSheet = new TermsSheet(activity, sheetView);
        // Closing the terms sheet always continues to the main screen through done().
        termsSheet.setOnClosedListener(new TermsSheet.OnClosedListener() {
            @Override
            public void onClosed() {
                done();
            }
        });
        lottieAnimationView = findViewById(R.id.animation);
        //limit animation
        lottieAnimationView.addAnimatorUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                float frame = lottieAnimationView.getFrame();
                // In the first phase, frames 81 to 123 repeat: any frame past 123 jumps back to
                // 81.
                if (state == STATE_FIRST && frame > 123) {
                    lottieAnimationView.setFrame(81);
                }
                // In the second phase, frames 147 to 174 repeat. The third phase has no limit, so
                // it plays on from 175.
                if (state == STATE_SECOND && frame > 174) {
                    lottieAnimationView.setFrame(147);
                }
            }
        });

        //google login
        googleLoginService = new GoogleLoginService(context, new GoogleLoginService.Callback() {
            @Override
            public void onLoggedIn(User user) {
                login(user);
            }

            @Override
            public void onError(String err) {
            }
        });
        googleSignInBtn = findViewById(R.id.google_btn);
        googleSignInBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                googleLoginService.signIn(activity);
                analytics.logLoginGoogleBtn();
            }
        });
        //Facebook login
        facebookBtn = findViewById(R.id.facebook_btn);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests only profile and email read permissions from Facebook.
                String login_permissions[] = {"public_profile", "email"};
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList(login_permissions));
                //Analytics
                analytics.logOnboardChoiceFB();

                if (Config.DEBUG)
                    Log.v("login", "loging in");
            }
        });

        // The Facebook SDK delivers its result through this manager, which onActivityResult feeds.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        if (Config.DEBUG)
                            Log.v("login", "login success");
                        //get facebook details
                        FacebookService.getFacebookDetails(new OnDoneListener<User>() {
                            @Override
                            public void onSuccess(User user) {
                                LandingActivity.this.login(user);
                            }
                        });
                    }


                    @Override
                    public void onCancel() {
                        if (Config.DEBUG)
                            Log.v("login", "login Cancel");
                    }

                    @Override
                    public void onError(FacebookException exception) {
                        if (Config.DEBUG)
                            Log.v("login", "login Error");
                    }
                });
        // In debug builds only, asks FacebookService for the app key (getFBKey).
        if (Config.DEBUG)
            FacebookService.getFBKey(context);
        //mark onboarding as done
        PrefDao.setOnboardingDone(context, true);
    }

    /**
     * Common path for Google and Facebook logins: sends the user to the server and decides between
     * the terms sheet and the main screen.
     */
    public void login(User user) {
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.message_logging_in);
        // Sign-in buttons are disabled so a second login cannot start while one is pending; only a
        // failure enables them again.
        facebookBtn.setEnabled(false);
        loginBtn.setEnabled(false);
        googleSignInBtn.setEnabled(false);

        // The stored referrer code is sent along with the user at login.
        userService.login(user, pref.getReferrerCode(), new OnEventListener<User>() {
            @Override
            public void onSuccess(User object) {
                //ask for terms
                if (!object.acceptedTerms) {
                    askTerms();

                } else
                    done();
            }

            @Override
            public void onFailure(String error) {
                // A null error shows no toast, but the message is still hidden and the buttons are
                // still enabled again.
                if (error != null) {
                    Toast.makeText(context, error, Toast.LENGTH_LONG).show();
                }
                message.setVisibility(View.GONE);
                enableButtons();
            }
        });
    }

    private void enableButtons() {
        // Posts to the UI thread, so the buttons can be enabled even if the failure callback runs
        // on another thread.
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
        //ask user to read terms and accept them
        termsSheet.open();
    }

    /**
     * Ends onboarding: sets the third state, so the animation listener stops looping, then jumps
     * to frame 175, one past the second loop's end of 174.
     */
    public void done() {
        state = STATE_THIRD;
        lottieAnimationView.setFrame(175);
        // The handler is created on the thread that calls done(); after 700 ms it opens the main
        // screen.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            public void run() {
                MainActivity.openActivity(context);
                // Finishing removes the landing screen, so back from the main screen does not
                // return here.
                finish();
            }
        }, 700);
    }

    /**
     * method is used for checking valid email id format.
     *
     * @param email
     * @return boolean true for valid false for invalid
     */
    public static final boolean isValidEmail(CharSequence email) {
        // Null returns false before the email pattern is applied.
        if (email == null) return false;
        return Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Facebook gets every result first; it takes its own logins from the request code.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        // An email login counts only when the email screen returned OK and a user is now stored as
        // logged in.
        if (requestCode == 124 && resultCode == RESULT_OK && UserService.isLoggedIn(context)) {
            // If the acceptedTerms extra is missing, the default true skips the terms sheet and
            // goes to done().
            if (data.getBooleanExtra("acceptedTerms", true)) done();
            else askTerms();
        }
        super.onActivityResult(requestCode, resultCode, data);
        // The Google service gets every result too and handles its own sign-in response.
        googleLoginService.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onBackPressed() {
        // Back is ignored while the terms sheet is open, so the sheet must be closed, which then
        // calls done().
        if (termsSheet.isOpen()) return;
        super.onBackPressed();
    }
}
