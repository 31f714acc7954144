/*
 * Robolectric test of the whole schedule flow on a premium elite account, from the share screen
 * through a date and time pick to the listing and deletion of the post. It also holds static
 * helpers that ShareActivityTest reuses. exportedPng writes a small PNG to the cache, and
 * clickItem lays out a detached RecyclerView so its holders exist. find walks a view tree for a
 * calendar day cell, and denyNotifications answers the notification request with a denial.
 * Asynchronous server replies are awaited through StubServer.idleUntil, which must report success
 * for the test to go on.
 */
package com.ixvofen.pinreel.ui.schedule;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.shareScreen.ShareActivity;
import com.ixvofen.pinreel.ui.shareScreen.ShareAdapter;
import com.ixvofen.pinreel.ui.shareScreen.ShareItem;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;

@RunWith(RobolectricTestRunner.class)
public class ScheduleTest {
    @Rule
    public final ServerRule server = new ServerRule();
    final Application app = RuntimeEnvironment.getApplication();

    /** A PNG in the cache, where exports are written. */
    public static Uri exportedPng(Application app, String name) throws Exception {
        File file = new File(app.getCacheDir(), name);
        // Any decodable image will do. PNG is lossless, so the quality of 100 passed to compress
        // is ignored.
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xFF336699);
        // Try-with-resources closes the stream, so the file is complete before its Uri is handed
        // out.
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return Uri.fromFile(file);
    }

    public static void clickItem(RecyclerView list, int position) {
        // A RecyclerView that is not attached is never laid out; an unspecified measure and a 1000
        // by 1000 layout bind the first items. A position that falls outside that area has no
        // holder, which ends in a NullPointerException.
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        list.findViewHolderForAdapterPosition(position).itemView.performClick();
    }

    /** The calendar's cell of the 15th of the month shown (a day no other month's row shows). */
    static View dayCell(ScheduleActivity activity) {
        return find(activity.calendarView, "15");
    }

    /**
     * Depth-first search that returns the first match in child order, or null if none matches. A
     * leaf view carrying the calendarDayText id must be a TextView, or the cast fails.
     */
    static View find(View view, String dayText) {
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), dayText);
                if (found != null) return found;
            }
        } else if (view.getId() == R.id.calendarDayText && ((TextView) view).getText().toString().equals(dayText)) {
            // The parent is the whole day cell, the view in which the tests later look for the
            // highlight.
            return (View) view.getParent();
        }
        return null;
    }

    /** Denies the notification permission asked for, and closes the denial info with its OK button. */
    static void denyNotifications(Activity activity) {
        // Requires that the activity has already asked for a permission; otherwise there is no
        // request to read.
        ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked.requestedPermissions);
        // Calls the activity's callback directly, with the same request code, as the system would
        // after a denial.
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[]{PackageManager.PERMISSION_DENIED});
        // Idling lets the denial info dialog appear, so that it is the latest dialog when its OK
        // button is pressed.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
    }

    @Test
    public void aPostIsScheduledWithAnAiCaptionListedAndDeleted() throws Exception {
        server.login("demo@pinreel.test", "demo-pass");
        // the server grants no premium: the test stands in for a purchase of the elite plan
        User user = UserService.loadUserCache(app);
        // 86400000L * 30 = 2,592,000,000 ms, which is 30 days. The L keeps the product a long,
        // because it is larger than the int maximum of 2,147,483,647.
        user.premiumUntil = new Date(System.currentTimeMillis() + 86400000L * 30);
        user.isElite = true;
        // Saved to the cache so the screens that read it see a premium elite user.
        UserService.saveUserCache(app, user);

        Intent shareIntent = new Intent(app, ShareActivity.class)
                .putExtra("videoUri", exportedPng(app, "post.png").toString())
                .putExtra("postKeywords", "[\"summer\",\"sale\"]");
        ShareActivity share = Robolectric.buildActivity(ShareActivity.class, shareIntent).setup().get();
        // The caption is filled asynchronously; the wait ends once the keyword "summer" shows up
        // as a hashtag.
        share.findViewById(R.id.copyCaption).performClick();
        TextView caption = share.findViewById(R.id.captionTxt);
        assertTrue(StubServer.idleUntil(() -> caption.getText().toString().contains("#summer")));

        RecyclerView buttons = share.findViewById(R.id.shareList);
        // Checking the item type first makes a reordered list fail here instead of clicking some
        // other button.
        assertEquals(ShareItem.SCHEDULE, ((ShareAdapter) buttons.getAdapter()).getItem(1).type);
        clickItem(buttons, 1);
        // The intent the share screen started carries its extras into AddScheduleActivity.
        Intent addIntent = shadowOf(share).getNextStartedActivity();
        AddScheduleActivity add = Robolectric.buildActivity(AddScheduleActivity.class, addIntent).setup().get();

        add.findViewById(R.id.dateBtn).performClick();
        // The date button starts ScheduleActivity for a result. Built from that intent, it acts as
        // a day picker, and clicking a day sets RESULT_OK.
        ShadowActivity.IntentForResult pick = shadowOf(add).getNextStartedActivityForResult();
        ScheduleActivity picker = Robolectric.buildActivity(ScheduleActivity.class, pick.intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        dayCell(picker).performClick();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        // Robolectric does not pass results between activities, so the picker's result is
        // delivered by hand. That delivery is what opens the time picker read next.
        shadowOf(add).receiveResult(pick.intent, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(23, 30);
        time.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // signed out, the server refuses the schedule; each tap asks for notifications, denied,
        // and goes on after the denial info, the second tap too; granted, the third is scheduled
        new UserService(app).logout();
        add.findViewById(R.id.doneBtn).performClick();
        denyNotifications(add);
        // Kept so its replacement by the refusal dialog can be detected and its dismissal checked.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.scheduling_post), ((TextView) loading.findViewById(R.id.title)).getText().toString());
        assertTrue(StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() != loading));
        assertFalse(loading.isShowing());
        // Closes the refusal dialog so that the next tap starts from the form again.
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        add.findViewById(R.id.doneBtn).performClick();
        denyNotifications(add);
        Dialog again = ShadowDialog.getLatestDialog();
        assertEquals(app.getString(R.string.scheduling_post), ((TextView) again.findViewById(R.id.title)).getText().toString());
        assertTrue(StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() != again));
        ShadowDialog.getLatestDialog().findViewById(R.id.okBtn).performClick();
        // Logging in again and granting the permission lets the third tap pass the permission
        // check and reach the server.
        server.login("demo@pinreel.test", "demo-pass");
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        add.findViewById(R.id.doneBtn).performClick();
        // The null checks are needed because the latest dialog may not exist yet, or may have no
        // title view, while the wait polls.
        assertTrue(StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.title) != null
                && app.getString(R.string.schedule_done).equals(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText().toString())));

        // Built without the picker's intent, ScheduleActivity shows the list of scheduled posts.
        ScheduleActivity list = Robolectric.buildActivity(ScheduleActivity.class).setup().get();
        assertTrue(StubServer.idleUntil(() -> list.list.getAdapter().getItemCount() == 1));
        shadowOf(Looper.getMainLooper()).idle();
        // The highlight in the 15th's cell marks the day that holds the post.
        assertEquals(View.VISIBLE, dayCell(list).findViewById(R.id.highlight).getVisibility());
        assertTrue(list.scheduleAdapter.getItem(0).caption.contains("#summer"));
        list.showScheduleMenu(list.scheduleAdapter.getItem(0));
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.container_linear)).getChildAt(0).performClick();
        assertTrue(StubServer.idleUntil(() -> list.list.getAdapter().getItemCount() == 0));
        shadowOf(Looper.getMainLooper()).idle();
        // Once the list is empty, the empty-state view shows and the day loses its highlight.
        assertEquals(View.VISIBLE, list.noSchedule.getVisibility());
        assertEquals(View.GONE, dayCell(list).findViewById(R.id.highlight).getVisibility());
    }
}
