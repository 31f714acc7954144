/*
 * Robolectric tests that open the Matisse picker's stock tab from a plain host activity and check
 * what the picker hands back. Each test sets up the picker with the Matisse builder and forResult,
 * and openPicker builds MatisseActivity from the intent the host started. The test then selects
 * the second tab, runs the main looper and waits until the StubServer-backed list holds the
 * expected count. Finally tap clicks the first row and the test reads the result intent, whose URL
 * is built from the ServerRule's base URL.
 */
package com.zhihu.matisse;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.stub.StubServer;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zhihu.matisse.ui.main.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;


@RunWith(RobolectricTestRunner.class)
public class MatissePickerTest {
    /**
     * Each test gets the server whose answers fill the stock lists, and its base URL starts every
     * expected result URL.
     */
    @Rule
    public final ServerRule server = new ServerRule();
    private Activity host;

    @Before
    public void openHost() {
        // A plain Activity, fully set up, that only launches the picker; Robolectric records each
        // intent it starts for result.
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** The picker as the editor opens it for an image: a stock photo search, and the picked URL back. */
    @Test
    public void stockPhotoSearchReturnsThePickedPhoto() throws Exception {
        // One selectable image, no counting and no preview: with this spec the test expects a
        // single tap to return the pick and finish the picker.
        Matisse.from(host).choose(MimeType.ofImage()).unsplash("key").countable(false).maxSelectable(1)
                .showSingleMediaType(true).imageEngine(new GlideEngine()).showPreview(false).forResult(7);
        MatisseActivity picker = openPicker(7);
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        assertEquals(picker.getString(R.string.stock), tabs.getTabAt(1).getText());

        tabs.getTabAt(1).select();
        // Runs the work the tab switch posted to the main looper before the list is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView photos = picker.findViewById(R.id.recyclerview);
        assertTrue(StubServer.idleUntil(() -> photos.getAdapter().getItemCount() == 3));
        // a search cleared before its answer comes: the answer is not added to the unfiltered list
        ((EditText) picker.findViewById(R.id.search)).setText("leaves");
        picker.findViewById(R.id.searchBtn).performClick();
        picker.findViewById(R.id.clearBtn).performClick();
        // A count of 3 or more also passes if the late answer was wrongly appended; the exact
        // check comes after the wait below.
        assertTrue(StubServer.idleUntil(() -> photos.getAdapter().getItemCount() >= 3));
        // Gives the cleared search's answer time to come back and be posted, so a count of exactly
        // 3 afterwards shows it was dropped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, photos.getAdapter().getItemCount());
        ((EditText) picker.findViewById(R.id.search)).setText("leaves");
        picker.findViewById(R.id.searchBtn).performClick();
        assertTrue(StubServer.idleUntil(() -> photos.getAdapter().getItemCount() == 1));
        tap(photos);

        Intent result = shadowOf(picker).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        assertEquals(server.getBaseUrl() + "/media/green.png?ixid=ph-green", Matisse.obtainResultUnsplashURL(result));
        assertTrue(picker.isFinishing());
    }

    /** A video pick after a photo pick: the spec starts clean, so the second tab searches stock videos. */
    @Test
    public void videoPickAfterAPhotoPickListsStockVideos() throws Exception {
        Matisse.from(host).choose(MimeType.ofImage()).unsplash("key").forResult(1);
        // Takes the photo picker's start off the queue so openPicker sees the video picker; the
        // second spec must not keep the first one's unsplash setting.
        shadowOf(host).getNextStartedActivityForResult();
        Matisse.from(host).choose(MimeType.ofVideo()).coverr("key").forResult(54145);
        MatisseActivity picker = openPicker(54145);
        TabLayout tabs = picker.findViewById(R.id.tab_layout);
        assertEquals(picker.getString(R.string.stock_videos), tabs.getTabAt(1).getText());

        tabs.getTabAt(1).select();
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView videos = picker.findViewById(R.id.recyclerview);
        assertTrue(StubServer.idleUntil(() -> videos.getAdapter().getItemCount() == 1));
        tap(videos);

        assertEquals(server.getBaseUrl() + "/media/clip.mp4", Matisse.obtainResultCoverrURL(shadowOf(picker).getResultIntent()));
    }

    private MatisseActivity openPicker(int requestCode) {
        // Takes the host's next started activity; with none left this is null and the lines after
        // it throw.
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(MatisseActivity.class.getName(), started.intent.getComponent().getClassName());
        return Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
    }

    private static void tap(RecyclerView list) {
        // Lays the list out at a fixed 1080x1920 so that row 0 has a view holder; without a
        // layout, findViewHolderForAdapterPosition gives null.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }
}
