/*
 * Asks for the notification posting permission and reports the outcome through an
 * OnDoneListener<Boolean>. The constructor registers the permission launcher on the activity.
 * checkNotificationPermission stores the listener, then reports true at once below Android 13 or
 * when the permission is already granted; otherwise it may show an explanatory yes/no dialog and
 * launches the system request. A denial, from the dialog or the system, shows an info dialog whose
 * cancel reports false. The launcher callback reads the listener field when it runs, so results go
 * to the listener of the latest check.
 */
package com.ixvofen.pinreel.helpers;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.dialogs.YesNoDialog;

public class NotificationPermissionHelper {
    AppCompatActivity activity;
    boolean dismissed = false;
    OnDoneListener<Boolean> listener;
    ActivityResultLauncher<String> requestPermissionLauncher;

    /**
     * Registers the permission callback, which handles the user's response to the
     * system permissions dialog.
     **/
    public NotificationPermissionHelper(AppCompatActivity activity) {
        this.activity = activity;
        // registerForActivityResult must run before the activity reaches STARTED, so this helper
        // has to be created during the activity's initialization, e.g. as a field or in onCreate.
        requestPermissionLauncher = activity.registerForActivityResult(
                new ActivityResultContracts.RequestPermission(),
                isGranted -> {
                    if (isGranted) {
                        // The app can post notifications.
                        listener.onSuccess(true);
                    } else {
                        InfoDialog.show(activity, activity.getString(R.string.notification_permission_denied_title), activity.getString(R.string.notification_permission_denied), new InfoDialog.Callback() {
                            @Override
                            public void onCancel(Object tag) {
                                // A denial from the system dialog is reported at most once per
                                // check; each check resets dismissed.
                                if (dismissed) {
                                    return;
                                } else {
                                    dismissed = true;
                                    listener.onSuccess(false);
                                }
                            }
                        }, true);
                    }
                });
    }

    /**
     * promptBeforeAsking only matters when the system says a rationale should be shown, which
     * happens after an earlier denial. On a first request the system dialog launches directly.
     */
    public void checkNotificationPermission(boolean promptBeforeAsking, OnDoneListener<Boolean> listener) {
        /***
         * SDK version check ,notification permission requred only on Android 13 or higher
         * for SDK version below 33:
         */
        this.listener = listener;
        dismissed = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) {
            // Permissions are automatically granted on devices running API level 32
            // or lower when the user installs or updates your app.
            listener.onSuccess(true);
            return;
        }

        /*** For SDK version 33 or greater ***/
        if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
            listener.onSuccess(true);
            // The app can post notifications.
        } else if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS)) {
            //show more info and ask
            if(promptBeforeAsking){
                // Yes hands over to the system dialog. No and cancel skip it and go straight to
                // the denial info dialog, which reports false when dismissed.
                YesNoDialog.show(activity,activity.getString(R.string.notification_permission_title), activity.getString(R.string.notification_permission), activity.getString(R.string.notification_permission_yes), activity.getString(R.string.notification_permission_no), R.drawable.bell_3, new YesNoDialog.Callback() {
                    @Override
                    public void onCancel(Object tag) {
                        InfoDialog.show(activity, activity.getString(R.string.notification_permission_denied_title), activity.getString(R.string.notification_permission_denied), new InfoDialog.Callback() {
                            @Override
                            public void onCancel(Object tag) {
                                // Reads the outer listener field, so it reports to whichever
                                // listener the latest check set.
                                NotificationPermissionHelper.this.listener.onSuccess(false);
                            }
                        }, true);
                    }

                    @Override
                    public void onYes(Object tag) {
                        requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
                    }

                    @Override
                    public void onNo(Object tag) {
                        InfoDialog.show(activity, activity.getString(R.string.notification_permission_denied_title), activity.getString(R.string.notification_permission_denied), new InfoDialog.Callback() {
                            @Override
                            public void onCancel(Object tag) {
                                NotificationPermissionHelper.this.listener.onSuccess(false);
                            }
                        }, true);
                    }
                });
            } else {
                // Directly ask for the permission
                requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
            }
        } else {
            // No rationale is needed here: either this is the first request or the user has
            // blocked further prompts. In the blocked case the system answers denied without a
            // dialog, which leads to the denial info dialog in the launcher callback.
            requestPermissionLauncher.launch(Manifest.permission.POST_NOTIFICATIONS);
        }
    }

    /**
     * Only clears the activity reference; the launcher registration and the listener stay as they
     * are.
     */
    public void destroy() {
        activity = null;
    }
}
