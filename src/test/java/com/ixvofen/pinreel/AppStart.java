/*
 * Boots the app as on a first launch and follows the redirect chain one started intent at a time,
 * because Robolectric records started activities instead of launching them. start() drives the
 * activities and the main looper. The print overloads walk each decor view tree recursively. The
 * rule's server must be running before start() begins.
 */
package com.ixvofen.pinreel;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.Account.LandingActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start, as a device would run it: the stand-in server on 127.0.0.1, Config pointed at it, the
 * launcher MainActivity built through Robolectric (a first start: the landing screen, "Later",
 * back to MainActivity), the main looper idled until the home feed shows. It prints each screen
 * (activity, visible texts, list sizes) and writes target/app-start.png.
 * Run: mvn -B -o -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w411dp-h891dp-xhdpi")
public class AppStart {
    @Rule
    public final ServerRule server = new ServerRule();

    @Test
    public void start() throws Exception {
        // create() alone is enough to record the intent that MainActivity starts for the landing
        // screen.
        Activity main = Robolectric.buildActivity(MainActivity.class).create().get();
        Intent next = shadowOf(main).getNextStartedActivity();
        Activity landing = Robolectric.buildActivity(LandingActivity.class, next).setup().get();
        print(landing);
        landing.findViewById(R.id.later_btn).performClick();
        // Idling one simulated second runs whatever the click posted, so the next started intent
        // is recorded before it is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        next = shadowOf(landing).getNextStartedActivity();
        main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        RecyclerView feed = main.findViewById(R.id.categoryList);
        StubServer.idleUntil(() -> feed.getAdapter() != null && feed.getAdapter().getItemCount() > 0);
        // images arrive from the server after the lists
        for (int i = 0; i < 100; i++) {
            // Each pass moves the looper 20 ms and sleeps 10 ms of real time for background work.
            // The 100 passes give 2 simulated seconds and about 1 real second.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
        print(main);
        View root = main.getWindow().getDecorView();
        // The decor view's laid-out size sets the shot's size: at xhdpi (density 2) the 411dp
        // width becomes 822 pixels.
        Bitmap shot = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        // Glide's cross-fades start at their first draw: draw, let them run, draw again
        root.draw(new Canvas(shot));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        root.draw(new Canvas(shot));
        File png = new File("target/app-start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            shot.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + png.getAbsolutePath());
    }

    static void print(Activity activity) {
        System.out.println("== " + activity.getClass().getSimpleName());
        print(activity.getWindow().getDecorView(), "  ");
    }

    static void print(View view, String indent) {
        // A hidden view drops its whole subtree from the printout.
        if (view.getVisibility() != View.VISIBLE) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println(indent + "\"" + ((TextView) view).getText() + "\"");
        }
        if (view instanceof RecyclerView && ((RecyclerView) view).getAdapter() != null) {
            // A list without an id prints as "list".
            String id = view.getId() == View.NO_ID ? "list" : view.getResources().getResourceEntryName(view.getId());
            System.out.println(indent + id + ": " + ((RecyclerView) view).getAdapter().getItemCount() + " items");
            // Only lists deepen the indent, so a list's rows print nested under its "name: N
            // items" line.
            indent += "  ";
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i), indent);
        }
    }
}
