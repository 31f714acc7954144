/*
 * Exercises the push paths against the stub server, signed in to a demo account. The first test
 * creates a scheduled post through ScheduleService and hands the messaging service a data message
 * that names it. It then follows the notification's intent stack into ShareActivity. The second
 * test sends a new token and polls the account until the server records it. Listener results go
 * into one-element arrays, which StubServer.idleUntil polls.
 */
package com.ixvofen.pinreel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;
import com.ixvofen.pinreel.entities.Schedule;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.ScheduleService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.schedule.ScheduleTest;
import com.ixvofen.pinreel.ui.shareScreen.ShareActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class PushTest {
    @Rule
    public final ServerRule server = new ServerRule("demo@pinreel.test", "demo-pass");
    final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aScheduledPostsReminderOpensItsShareScreenOverTheMainScreen() throws Exception {
        Schedule schedule = new Schedule();
        schedule.postDate = new Date();
        schedule.caption = "Summer sale starts today";
        // 0 means "not yet saved"; the test expects any saved id to be non-zero.
        long[] id = {0};
        // onFailure is empty, so a failed insert leaves the id at 0 and the following assert
        // fails.
        new ScheduleService(app).insertSchedule(schedule, new File(ScheduleTest.exportedPng(app, "post.png").getPath()),
                new OnEventListener<Long>() {
                    @Override
                    public void onSuccess(Long scheduleId) {
                        id[0] = scheduleId;
                    }

                    @Override
                    public void onFailure(String message) {
                    }
                });
        assertTrue(StubServer.idleUntil(() -> id[0] != 0));

        // setupService creates the service through its lifecycle, and onMessageReceived is called
        // directly, as FCM delivery would call it.
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage.Builder("pinreel@fcm.googleapis.com")
                .addData("scheduleId", String.valueOf(id[0])).addData("title", "Time to post").addData("body", "Your post is due").build());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Time to post", notification.extras.getString(Notification.EXTRA_TITLE));
        // The saved intents are the back stack the notification opens: index 0 is the root, and
        // the last one is the screen shown on top.
        Intent[] stack = shadowOf(notification.contentIntent).getSavedIntents();
        assertEquals(MainActivity.class.getName(), stack[0].getComponent().getClassName());
        Intent open = stack[stack.length - 1];
        // The default is 0, so a missing extra can never equal the saved id.
        assertEquals(id[0], open.getLongExtra("scheduleId", 0));

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, open).setup().get();
        assertTrue(StubServer.idleUntil(() -> share.findViewById(R.id.imageViewer).getVisibility() == View.VISIBLE));
        // The caption is checked only once the image shows, so it is read from the loaded
        // schedule.
        assertEquals(schedule.caption, ((TextView) share.findViewById(R.id.captionTxt)).getText().toString());
    }

    @Test
    public void aNewTokenReachesTheServer() throws Exception {
        Robolectric.setupService(MyFirebaseMessagingService.class).onNewToken("device-token");
        // the account as the server has it, asked again until it holds the token
        User[] user = {null};
        boolean[] asking = {false};
        // asking keeps one getUser request in flight at a time. Success or error clears it, so the
        // next poll sends a fresh request, until the returned account has hasFcm set.
        assertTrue(StubServer.idleUntil(() -> {
            if (!asking[0]) {
                asking[0] = true;
                new UserService(app).getUser(new UserService.UserListener() {
                    @Override
                    public void onDone(User result) {
                        user[0] = result;
                        asking[0] = false;
                    }

                    @Override
                    public void onError(String error) {
                        asking[0] = false;
                    }
                });
            }
            return user[0] != null && user[0].hasFcm;
        }));
    }
}
