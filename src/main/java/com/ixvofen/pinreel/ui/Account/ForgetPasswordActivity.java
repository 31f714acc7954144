/*
 * Validates an email with the same check the login screen uses and asks
 * UserService.recoverPassword to act on it. A fresh UserService is built on each tap. The send
 * button stays disabled until the request fails; success shows a toast and finishes.
 */
package com.ixvofen.pinreel.ui.Account;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.UserService;

/**
 * Password recovery, opened from LoginEmailActivity: the server mails a reset to the address
 * given, and the screen closes.
 */
public class ForgetPasswordActivity extends AppCompatActivity {
    TextInputLayout emailLayout;
    MaterialButton sendBtn;

    public static void openActivity(Context context) {
        context.startActivity(new Intent(context, ForgetPasswordActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);

        emailLayout = findViewById(R.id.email);
        sendBtn = findViewById(R.id.send_btn);
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = emailLayout.getEditText().getText().toString();
                // An invalid address returns before any request is made, leaving the button
                // enabled.
                if (!LoginEmailActivity.isValidEmail(email)) {
                    emailLayout.setError(getString(R.string.message_email_not_valid));
                    return;
                }
                // The error is cleared only after validation passes, so a corrected address
                // removes the earlier message.
                emailLayout.setError("");
                // Disabled so repeated taps do not send several recovery requests; onFailure
                // re-enables it for a retry.
                sendBtn.setEnabled(false);
                new UserService(ForgetPasswordActivity.this).recoverPassword(email, new OnEventListener() {
                    @Override
                    public void onSuccess(Object result) {
                        Toast.makeText(ForgetPasswordActivity.this, R.string.password_reset_sent, Toast.LENGTH_LONG).show();
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(ForgetPasswordActivity.this, message, Toast.LENGTH_LONG).show();
                        sendBtn.setEnabled(true);
                    }
                });
            }
        });
    }
}
