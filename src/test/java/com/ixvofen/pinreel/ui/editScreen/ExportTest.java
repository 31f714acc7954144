/*
 * Robolectric tests that run the editor's export flow end to end on a blank 200x120 design. A test
 * presses the export button and a format, then choose answers the premium export screen and waits
 * for the share screen, whose "videoUri" extra points at the rendered file. The output is checked
 * by size and by whether any pixel differs from the first one. The same flow backs a second test:
 * three renders open the rating card, and a two-star feedback must reach the server.
 */
package com.ixvofen.pinreel.ui.editScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.exportImageScreen.SelectFrameView;
import com.ixvofen.pinreel.ui.editScreen.exportPremium.PremiumExportActivity;
import com.ixvofen.pinreel.ui.shareScreen.ShareActivity;
import com.ixvofen.ratebolt.RateView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ExportTest {
    @Rule
    public final ServerRule server = new ServerRule();
    final Application app = RuntimeEnvironment.getApplication();
    EditActivity editor;

    @Before
    public void start() throws Exception {
        // a new 200x120 design, as the size screen opens it
        editor = Robolectric.buildActivity(EditActivity.class, new Intent(app, EditActivity.class)
                .putExtra(EditActivity.KEY_DESIGN_SIZE, 0).putExtra(EditActivity.KEY_DESIGN_CUSTOM_W, 200)
                .putExtra(EditActivity.KEY_DESIGN_CUSTOM_H, 120)).setup().get();
    }

    /** Answers the premium export screen with its button, then waits for the share screen. */
    Intent choose(int button) throws Exception {
        // Takes the editor's request to start the premium export screen for a result.
        ShadowActivity.IntentForResult premium = shadowOf(editor).getNextStartedActivityForResult();
        // Removes the next plainly started intent, so the share poll below never returns it in
        // place of the share screen.
        shadowOf(editor).getNextStartedActivity();
        PremiumExportActivity choice = Robolectric.buildActivity(PremiumExportActivity.class, premium.intent).setup().get();
        choice.findViewById(button).performClick();
        // Returns RESULT_OK with the choice screen's result intent to the editor, which then
        // starts rendering.
        shadowOf(editor).receiveResult(premium.intent, Activity.RESULT_OK, shadowOf(choice).getResultIntent());
        Intent[] share = {null};
        // Rendering finishes off the main thread, so the test polls; the first intent found is
        // kept, so later polls cannot overwrite it.
        assertTrue(StubServer.idleUntil(() -> (share[0] = share[0] != null ? share[0] : shadowOf(editor).getNextStartedActivity()) != null));
        assertEquals(ShareActivity.class.getName(), share[0].getComponent().getClassName());
        return share[0];
    }

    Intent exportGif() throws Exception {
        editor.findViewById(R.id.exportBtn).performClick();
        editor.findViewById(R.id.gif).performClick();
        // The watermark button is the free choice and needs no credit.
        return choose(R.id.export_with_watermark_btn);
    }

    static Bitmap media(Intent share) {
        // The share intent carries the output as a URI string; BitmapFactory decodes the file at
        // its path, which for a GIF gives its first frame.
        return BitmapFactory.decodeFile(Uri.parse(share.getStringExtra("videoUri")).getPath());
    }

    /**
     * True only when every pixel equals the top-left one; on a blank design, any mark such as a
     * watermark makes it false.
     */
    static boolean plain(Bitmap image) {
        for (int x = 0; x < image.getWidth(); x++) {
            for (int y = 0; y < image.getHeight(); y++) {
                if (image.getPixel(x, y) != image.getPixel(0, 0)) return false;
            }
        }
        return true;
    }

    @Test
    public void aGifWithTheWatermarkAndAPngOfTheChosenFrameForACreditReachTheShareScreen() throws Exception {
        Bitmap gif = media(exportGif());
        // the GIF is made at 0.4 of the design's size
        assertEquals(80, gif.getWidth());
        assertEquals(48, gif.getHeight());

        // the test stands in for the store: a watermark credit bought
        new UserService(app).buyCredit(null);
        editor.findViewById(R.id.exportBtn).performClick();
        // the dialog form of the watermark choice, built in the editor, reports the choice with its render type
        List<String> chosen = new ArrayList<>();
        // The proxy implements the callback by recording "methodName firstArgument" for every call
        // made to it.
        PremiumExportDialog choice = new PremiumExportDialog(editor, (PremiumExportDialog.Callback) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class[]{PremiumExportDialog.Callback.class}, (proxy, method, args) -> chosen.add(method.getName() + " " + args[0])), EditViewModel.IMAGE);
        choice.show();
        ShadowDialog.getLatestDialog().findViewById(R.id.export_with_watermark_btn).performClick();
        assertEquals("onExportWithWatermark " + EditViewModel.IMAGE, chosen.get(0));
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // all four export buttons show whole in the editor's panel
        shadowOf(Looper.getMainLooper()).idle();
        for (int id : new int[]{R.id.video, R.id.gif, R.id.image, R.id.file}) {
            View button = editor.findViewById(id);
            Rect shown = new Rect();
            // Each export button must be laid out with height and shown whole: its visible rect is
            // exactly as tall as the button.
            assertTrue(button.getGlobalVisibleRect(shown) && button.getHeight() > 0 && shown.height() == button.getHeight());
        }
        editor.findViewById(R.id.image).performClick();
        SelectFrameView frames = editor.findViewById(R.id.selectFrameView);
        // Moving the frame picker 100 px to the right seeks the surface away from frame 0.
        frames.setCurrentTime(frames.getCurrentTimeX() + 100, true);
        assertNotEquals(0, editor.animationSurface.frame);
        // playback wrapping from the last frame to 0 brings the playhead back to the start
        editor.animationSurface.setFrame(editor.viewModel.getDesign().getEndFrame());
        editor.animationSurface.play();
        // Drawing one frame while playing at the end frame wraps playback to 0; after idling, the
        // frame picker's x follows it back to 0.
        editor.animationSurface.drawFrame(new Canvas(Bitmap.createBitmap(200, 120, Bitmap.Config.ARGB_8888)));
        editor.animationSurface.pause();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, frames.getCurrentTimeX(), 0);
        frames.setCurrentTime(frames.getCurrentTimeX() + 100, true);
        ((View) frames.getParent()).findViewById(R.id.image).performClick();
        // Removing the watermark spends the credit; the PNG is rendered at the design's full
        // 200x120.
        Bitmap png = media(choose(R.id.remove_watermark_btn));
        assertEquals(200, png.getWidth());
        assertEquals(120, png.getHeight());
        // the credit is spent on the render's thread after the share screen is asked for
        assertTrue(StubServer.idleUntil(() -> UserService.getCredits(app) == 0));
        // the new design is blank: only the GIF shows the watermark
        assertFalse(plain(gif));
        assertTrue(plain(png));
    }

    @Test
    public void theRatingCardShowsAfterThreeRendersAndATwoStarFeedbackReachesTheServer() throws Exception {
        RateView rate = editor.findViewById(R.id.rateview);
        // Each render's share screen comes back cancelled; the rating card must stay closed after
        // renders 1 and 2 and open after render 3.
        for (int render = 1; render <= 3; render++) {
            Intent share = exportGif();
            shadowOf(editor).receiveResult(share, Activity.RESULT_CANCELED, null);
            assertEquals(render == 3, rate.isOpen());
        }
        // The second child of the star container is the two-star choice; the down and up events
        // are sent straight to it.
        View twoStars = ((ViewGroup) rate.findViewById(R.id.star_container)).getChildAt(1);
        long now = SystemClock.uptimeMillis();
        twoStars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        twoStars.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
        assertEquals(View.VISIBLE, rate.findViewById(R.id.feedback_view).getVisibility());
        ((EditText) rate.findViewById(R.id.feedback_edittext)).setText("Exports take too long");
        rate.findViewById(R.id.feedback_submit).performClick();
        // each event is a form POST; until the first reply gives the record's id they may start new records
        assertTrue(StubServer.idleUntil(() -> server.getFeedback().stream().anyMatch(record -> "2".equals(record.optString("rating")))
                && server.getFeedback().stream().anyMatch(record -> "Exports take too long".equals(record.optString("feedback")))));
        // Lets the card's close run on the main looper before its state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(rate.isOpen());
    }
}
