/*
 * Collects the email, password and newsletter choice, checks them locally, then calls
 * UserService.registerAccount with the stored referrer code. The button is disabled while the
 * request runs and re-enabled only on failure. On success a toast is shown and the activity
 * finishes.
 */
package com.ixvofen.pinreel.ui.Account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.UserService;

/**
 * Email registration, opened from LoginEmailActivity. The referrer code stored from a referral
 * link goes with it. Once the account exists the screen closes, and the user signs in with it on
 * the email screen behind.
 */
public class CreateAccountActivity extends AppCompatActivity {
    TextInputLayout emailLayout;
    TextInputLayout passwordLayout;
    CheckBox newsletter;
    MaterialButton registerBtn;
    UserService userService;
    PrefDao pref;

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, CreateAccountActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        userService = new UserService(this);
        pref = new PrefDao(this);

        emailLayout = findViewById(R.id.email);
        passwordLayout = findViewById(R.id.password);
        newsletter = findViewById(R.id.newsletter_check);
        registerBtn = findViewById(R.id.register_btn);
        registerBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                User user = new User();
                user.email = emailLayout.getEditText().getText().toString();
                user.password = passwordLayout.getEditText().getText().toString();
                user.acceptedNewsletter = newsletter.isChecked();
                // Both errors are cleared before validating, so a message from an earlier tap does
                // not stay after the input is corrected.
                emailLayout.setError("");
                passwordLayout.setError("");
                // The checks run in order and stop at the first failure, so a bad email hides any
                // password error until it is fixed.
                if (!LoginEmailActivity.isValidEmail(user.email)) {
                    emailLayout.setError(getString(R.string.message_email_not_valid));
                } else if (user.password.length() < 8 || user.password.length() > 25) {
                    passwordLayout.setError(getString(R.string.message_password_length));
                } else {
                    register(user);
                }
            }
        });
    }

    void register(User user) {
        // Disabling before the call stops a second tap from sending a duplicate registration while
        // the first is pending.
        registerBtn.setEnabled(false);
        // The referrer code is read at submit time, so a code stored after the screen opened is
        // still sent.
        userService.registerAccount(user, pref.getReferrerCode(), new OnEventListener() {
            @Override
            public void onSuccess(Object result) {
                Toast.makeText(CreateAccountActivity.this, R.string.account_created, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(CreateAccountActivity.this, message, Toast.LENGTH_LONG).show();
                registerBtn.setEnabled(true);
            }
        });
    }
}
