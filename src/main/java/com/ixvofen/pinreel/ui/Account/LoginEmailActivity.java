/*
 * Email-and-password sign-in screen that also offers Google and Facebook sign-in and opens the
 * account-creation and password-reset screens. The login button first runs verify, then sends a
 * User holding the typed email and password to login. Google and Facebook results arrive through
 * onActivityResult and reach the same login method. login calls UserService with the stored
 * referrer code. On success it returns RESULT_OK and finishes without showing terms or a dialog
 * itself, which leaves those steps to the caller, as LoginActivity does for request code 124. On
 * failure it shows the server message and turns the buttons back on.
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

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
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

public class LoginEmailActivity extends AppCompatActivity {
    Toolbar toolbar;

    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    MaterialButton registerBtn;
    MaterialButton loginBtn;
    MaterialButton googleSignInBtn;
    MaterialButton facebookBtn;
    MaterialButton forgotPassBtn;
    TextView title;

    TextView message;

    Analytics analytics;
    Context context;
    /**
     * Holds this screen so the anonymous listeners can pass it to the Google and Facebook sign-in
     * calls.
     */
    Activity activity;
    PrefDao pref;
    UserService userService;
    CallbackManager callbackManager;
    GoogleLoginService googleLoginService;

    /**
     * Started this way, the RESULT_OK and "acceptedTerms" extra set by login reach no caller.
     */
    public static void openActivity(Context context) {
        Intent i = new Intent(context, LoginEmailActivity.class);
        context.startActivity(i);
    }

    /**
     * Use this when the caller needs to act on the result; LoginActivity passes 124 and reads the
     * "acceptedTerms" extra.
     */
    public static void openActivityForResult(Activity activity, int requestCode) {
        Intent i = new Intent(activity, LoginEmailActivity.class);
        activity.startActivityForResult(i, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_email);
        this.context = this;
        this.activity = this;
        this.pref = new PrefDao(context);
        this.userService = new UserService(this);

        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        analytics = new Analytics(this);

        //UI
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null only because setSupportActionBar ran just before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // onBackPressed is not overridden here, so the arrow closes the screen with the
                // default RESULT_CANCELED, and LoginActivity's 124 branch does not run.
                onBackPressed();
            }
        });

        title = findViewById(R.id.title);

        emailLayout = findViewById(R.id.email);
        passwordLayout = findViewById(R.id.password);

        loginBtn = findViewById(R.id.login_btn);
        forgotPassBtn = findViewById(R.id.forgot_pass_btn);

        message = findViewById(R.id.message);

        registerBtn = findViewById(R.id.register_btn);

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //verify the values
                if (verify()) {
                    User user = new User();
                    user.email = emailLayout.getEditText().getText().toString();
                    user.password = passwordLayout.getEditText().getText().toString();
                    login(user);
                }
            }
        });

        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opened without a result, so this screen stays underneath and does not react when
                // account creation ends.
                CreateAccountActivity.openActivity(context);
                analytics.logCreateAccountBtn();
            }
        });

        forgotPassBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Also opened without a result; the user comes back to this screen to log in.
                ForgetPasswordActivity.openActivity(context);
                analytics.forgotPassBtn();
            }
        });

        googleLoginService =new GoogleLoginService(context, new GoogleLoginService.Callback() {
            @Override
            public void onLoggedIn(User user) {
                // A Google sign-in goes through the same login as the email form, so it gets the
                // same button locking and the same RESULT_OK return.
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
                googleLoginService.signIn(activity);
                analytics.logLoginGoogleBtn();
            }
        });

        //fb
        facebookBtn = findViewById(R.id.facebook_btn);
        facebookBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Requests the public_profile and email permissions; the outcome comes back
                // through onActivityResult to callbackManager.
                LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
                analytics.logLoginFbBtn();
                if (Config.DEBUG) Log.v("login", "loging in");
            }
        });

        // Initialize Facebook Login button
        callbackManager = CallbackManager.Factory.create();
        // On success, the Facebook profile is turned into a User by FacebookService and then sent
        // to login; cancel and error are only logged, and only in debug.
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

        // Runs only when Config.DEBUG is set; it has no effect on the sign-in flow.
        if (Config.DEBUG) {
            FacebookService.getFBKey(context);
        }

    }

    /**
     * Clears both field errors first so a corrected field drops its old message. The email is
     * checked before the password, and the method stops at the first failure, so only one error
     * shows at a time. Password length must be 8 to 25 inclusive: 7 characters fails, 8 and 25
     * pass, and 26 fails. An empty email fails the email check before the password is looked at.
     */
    public boolean verify() {
        String email = emailLayout.getEditText().getText().toString();
        String password = passwordLayout.getEditText().getText().toString();
        passwordLayout.setError("");
        emailLayout.setError("");
        if (!isValidEmail(email)) {
            emailLayout.setError(getString(R.string.message_email_not_valid));
            return false;
        }
        if (password.length() < 8 || password.length() > 25) {
            passwordLayout.setError(getString(R.string.message_password_length));
            return false;
        }
        return true;
    }

    /**
     * Disables all five buttons so no other login or navigation starts while the request runs, and
     * onFailure turns them back on. Success returns RESULT_OK with the user's "acceptedTerms", so
     * the caller can ask for the terms.
     */
    public void login(User user) {
        // The status text is shown before the request so the user sees progress while the buttons
        // are locked.
        message.setVisibility(View.VISIBLE);
        message.setText(R.string.message_logging_in);
        facebookBtn.setEnabled(false);
        loginBtn.setEnabled(false);
        registerBtn.setEnabled(false);
        forgotPassBtn.setEnabled(false);
        googleSignInBtn.setEnabled(false);

        // The raw OnEventListener hands onSuccess an Object, which is cast to User below.
        userService.login(user,pref.getReferrerCode(), new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // Assumes the returned object is a User; finish returns straight to the caller,
                // and no success dialog is shown on this screen.
                setResult(RESULT_OK, new Intent().putExtra("acceptedTerms", ((User) object).acceptedTerms));
                finish();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(context, message, Toast.LENGTH_LONG).show();
                // Qualified because the parameter named message hides the TextView field of the
                // same name.
                LoginEmailActivity.this.message.setVisibility(View.GONE);
                enableButtons();
            }
        });
    }

    /**
     * Turns back on the same five buttons that login disables, through runOnUiThread so the
     * failure callback can call it from any thread.
     */
    private void enableButtons() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                facebookBtn.setEnabled(true);
                loginBtn.setEnabled(true);
                registerBtn.setEnabled(true);
                forgotPassBtn.setEnabled(true);
                googleSignInBtn.setEnabled(true);
            }
        });
    }


    /**
     * Used by verify. Null gives false; otherwise the whole text must match Android's
     * EMAIL_ADDRESS pattern.
     */
    public static final boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // No request code is checked here; the Facebook manager and then the Google service each
        // receive every result.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        googleLoginService.onActivityResult(requestCode,resultCode,data);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
