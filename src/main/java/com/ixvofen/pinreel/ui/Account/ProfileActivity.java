/*
 * Loads the current user from the server, fills the form, and wires buttons to UserService:
 * editUser for the profile fields, changePassword, deleteAccount and logout. The user field is set
 * only when getUser succeeds, and the save button stays disabled until then, which keeps its
 * handler from running on a null user. Profile and password successes go through changed(), which
 * sets RESULT_OK and shows a toast. Deletion and logout both end in logout(), which ends the
 * session, sets RESULT_OK and finishes.
 */
package com.ixvofen.pinreel.ui.Account;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.UserService;

/**
 * The signed-in user's profile: name, age and newsletter choice, password change, account
 * deletion and logout. Any change sets RESULT_OK, so the caller reloads what depends on the user.
 */
public class ProfileActivity extends AppCompatActivity {
    User user;
    ImageView photo;
    TextView email;
    TextInputLayout nameLayout;
    TextInputLayout ageLayout;
    TextInputLayout currentPasswordLayout;
    TextInputLayout newPasswordLayout;
    CheckBox newsletter;
    MaterialButton saveBtn;
    UserService userService;

    public static void openActivity(Activity activity, int requestCode) {
        activity.startActivityForResult(new Intent(activity, ProfileActivity.class), requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);
        userService = new UserService(this);

        photo = findViewById(R.id.photo);
        email = findViewById(R.id.email);
        nameLayout = findViewById(R.id.name);
        ageLayout = findViewById(R.id.age);
        newsletter = findViewById(R.id.newsletter_check);
        currentPasswordLayout = findViewById(R.id.current_password);
        newPasswordLayout = findViewById(R.id.new_password);

        // The newsletter choice is not in the user cache, so the user is read from the server: an
        // edit then sends back the choice the user really has.
        saveBtn = findViewById(R.id.save_btn);
        // Disabled before the load starts; if getUser fails it stays disabled, so no edit can be
        // sent.
        saveBtn.setEnabled(false);
        userService.getUser(new UserService.UserListener() {
            @Override
            public void onDone(User loaded) {
                user = loaded;
                // The photo is drawn circle-cropped by Glide, tied to this activity's lifecycle.
                Glide.with(ProfileActivity.this).load(user.photoUrl).apply(RequestOptions.circleCropTransform()).into(photo);
                email.setText(user.email);
                nameLayout.getEditText().setText(user.name);
                ageLayout.getEditText().setText(user.getAgeUI());
                newsletter.setChecked(user.acceptedNewsletter);
                saveBtn.setEnabled(true);
            }

            @Override
            public void onError(String error) {
                Toast.makeText(ProfileActivity.this, error, Toast.LENGTH_LONG).show();
            }
        });
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The loaded user object is edited in place, so fields the form does not show keep
                // the server's values when it is sent back.
                user.name = nameLayout.getEditText().getText().toString();
                user.setAgeUI(ageLayout.getEditText().getText().toString());
                user.acceptedNewsletter = newsletter.isChecked();
                userService.editUser(user, null, changed(R.string.profile_saved));
            }
        });

        findViewById(R.id.change_password_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String newPassword = newPasswordLayout.getEditText().getText().toString();
                // The same 8 to 25 character rule as registration; only the new password is
                // checked locally, and the current one is left to the server.
                if (newPassword.length() < 8 || newPassword.length() > 25) {
                    newPasswordLayout.setError(getString(R.string.message_password_length));
                    return;
                }
                newPasswordLayout.setError("");
                // The new password is passed first, then the current one.
                userService.changePassword(newPassword, currentPasswordLayout.getEditText().getText().toString(),
                        changed(R.string.password_changed));
            }
        });

        findViewById(R.id.delete_account_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The current-password field is sent as entered, with no local check, so an empty
                // field still reaches the server.
                userService.deleteAccount(currentPasswordLayout.getEditText().getText().toString(), new OnEventListener() {
                    @Override
                    public void onSuccess(Object result) {
                        // After deletion the local session is ended the same way as a logout,
                        // returning RESULT_OK.
                        logout();
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_LONG).show();
                    }
                });
            }
        });

        findViewById(R.id.logout_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                logout();
            }
        });
    }

    /**
     * Builds a listener shared by save and password change; messageRes is captured so each success
     * shows its own text.
     */
    OnEventListener changed(int messageRes) {
        return new OnEventListener() {
            @Override
            public void onSuccess(Object result) {
                // The result is set without finishing: the screen stays open, and the caller sees
                // RESULT_OK whenever the user leaves.
                setResult(RESULT_OK);
                Toast.makeText(ProfileActivity.this, messageRes, Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(String message) {
                Toast.makeText(ProfileActivity.this, message, Toast.LENGTH_LONG).show();
            }
        };
    }

    void logout() {
        // The session is ended first, then RESULT_OK tells the caller to reload what depends on
        // the user.
        userService.logout();
        setResult(RESULT_OK);
        finish();
    }
}
