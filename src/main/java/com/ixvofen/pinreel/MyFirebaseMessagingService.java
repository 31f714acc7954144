/*
 * Handles Firebase Cloud Messaging callbacks. New registration tokens go to FCMService.updateToken
 * with a listener that only logs the outcome. Incoming messages become a single system
 * notification. A data payload with a parseable scheduleId yields a notification that opens
 * ShareActivity above MainActivity. Otherwise the notification payload's title and body are shown,
 * and tapping opens MainActivity alone.
 */
package com.ixvofen.pinreel;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.FCMService;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.shareScreen.ShareActivity;

public class MyFirebaseMessagingService extends FirebaseMessagingService {
    /**
     * Called when the FCM registration token is updated.
     */
    @Override
    public void onNewToken(String s) {
        Log.d("firebase", "Refreshed token: " + s);
        // Send the new FCM registration token to the app server.
        new FCMService(getApplicationContext()).updateToken(s, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                Log.d("firebase", "token done ");
            }

            @Override
            public void onFailure(String e) {
                Log.d("firebase", "token fail ");
            }
        });

    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Long scheduleId = null;
        // The data payload takes priority over the notification payload. When scheduleId parses,
        // the method returns before reaching the notification block, and the title and body come
        // from the data keys even if those are null.
        if (remoteMessage.getData() != null && remoteMessage.getData().containsKey("scheduleId")) {
            String id = remoteMessage.getData().get("scheduleId");
            String message = remoteMessage.getData().get("body");
            String title = remoteMessage.getData().get("title");
            if (id != null) {
                try {
                    // If parsing fails, scheduleId stays null and control falls through. For
                    // example, a scheduleId of "abc" sent with a notification payload shows that
                    // payload without the share screen; without a notification payload, nothing is
                    // shown.
                    scheduleId = Long.parseLong(id);
                    sendNotification(title, message, scheduleId);
                    return;
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        // Reached only without a usable scheduleId, so scheduleId is null here.
        if (remoteMessage.getNotification() != null) {
            String message = remoteMessage.getNotification().getBody();
            sendNotification(remoteMessage.getNotification().getTitle(), message, scheduleId);
        }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageTitle FCM title received.
     * @param messageBody  FCM message body received.
     * @param scheduleId   the scheduled post id to share
     */
    private void sendNotification(String messageTitle, String messageBody, Long scheduleId) {
        // The stack is built so that back navigation from ShareActivity returns to MainActivity.
        // addNextIntentWithParentStack also adds any parents declared in the manifest.
        Intent intent = new Intent(this, MainActivity.class);
        TaskStackBuilder taskStackBuilder = TaskStackBuilder.create(this);
        taskStackBuilder.addNextIntentWithParentStack(intent);

        if (scheduleId != null) {
            Intent shareIntent = new Intent(this, ShareActivity.class);
            // The cast unboxes the value, so the extra is stored as a primitive long and can be
            // read with getLongExtra.
            shareIntent.putExtra("scheduleId", (long) scheduleId);
            taskStackBuilder.addNextIntentWithParentStack(shareIntent);
        }
        // Request code 0 is shared by every notification, and FLAG_UPDATE_CURRENT makes the newest
        // extras replace the old ones in the existing PendingIntent. Apps targeting Android 12 and
        // later must give a mutability flag such as FLAG_IMMUTABLE.
        PendingIntent pendingIntent = taskStackBuilder
                .getPendingIntent(0, PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);

        String channelId = "pinreel_notification_channel";
        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.icon_transparent)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel whose id already exists does not reset it, so this can run on
            // every notification.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);
            notificationManager.createNotificationChannel(channel);
        }

        // The fixed id 0 means each new notification replaces the previous one instead of
        // stacking.
        notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
    }
}
