/*
 * Drives the editor under Robolectric with native graphics on a 480x800dp screen against the stub
 * server that ServerRule runs, and checks its media work by the pixels and assets it ends with.
 * The static helpers make up each flow: pick answers a picker the editor started by building a
 * real MatisseActivity from its intent, letting the test act in it and handing its result back;
 * stock and gallery are the two ways to choose inside it; image, photo and centre read back an
 * ImageProperty and its processed pixel. Loads finish in the background, so tests poll with
 * StubServer.idleUntil before they compare colours.
 */
package com.ixvofen.pinreel.ui.editScreen;

import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.click;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.frame;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.idle;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.open;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.prop;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.shown;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.tap;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.tapIn;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.RectF;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.tabs.TabLayout;
import com.ixvofen.pinreel.FilterPack;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.ImageAsset;
import com.ixvofen.pinreel.entities.VideoAsset;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen.TrimView;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;
import com.zhihu.matisse.ui.main.MatisseActivity;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.function.Consumer;

/** The editor's media jobs: template photos and videos, image replace, filters, adjustments, background removal, videos and trim. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class EditMediaTest {
    /**
     * Opaque ARGB colours the pixel checks compare with: gallery writes RED into the PNG it picks,
     * the single "leaves" stock photo comes out GREEN at its centre, and GREY is the centre of
     * design 101's photo.
     */
    static final int RED = 0xFFE53935, GREEN = 0xFF43A047, GREY = 0xFF37474F;
    @Rule
    public final ServerRule server = new ServerRule("demo@pinreel.test", "demo-pass");
    final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void start() {
        // a device with free memory, which the editor checks before it loads media
        ActivityManager.MemoryInfo memory = new ActivityManager.MemoryInfo();
        // The long shift gives 4,294,967,296 bytes (4 GiB); the int form 4 << 30 would overflow to
        // 0.
        memory.availMem = 4L << 30;
        // Set on the shadow before each test, so every activity the test opens sees it.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setMemoryInfo(memory);
    }

    /** Opens the picker the editor started, lets the user pick in it, and hands its answer back. */
    static void pick(EditActivity activity, int requestCode, Consumer<MatisseActivity> picking) {
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // A mismatch means the editor started its picker for another request than the test meant
        // to answer.
        assertEquals(requestCode, started.requestCode);
        // setup() runs create, start and resume, so the picker's views exist for the lambda to
        // find.
        MatisseActivity picker = Robolectric.buildActivity(MatisseActivity.class, started.intent).setup().get();
        picking.accept(picker);
        // The result code and intent are read after the lambda, so whatever the picker set, a
        // choice or a back press, is what the editor receives.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // Lets the editor handle the result before the test goes on.
        idle();
    }

    /** Taps the first stock photo (or video) found for the query on the picker's second tab. */
    static void stock(MatisseActivity picker, String query) {
        ((TabLayout) picker.findViewById(R.id.tab_layout)).getTabAt(1).select();
        // Lets the selected tab show its content before the search box and list are used.
        idle();
        // A null query skips the search and takes what the list shows by default, as the video
        // picks do.
        if (query != null) {
            ((EditText) picker.findViewById(R.id.search)).setText(query);
            picker.findViewById(R.id.searchBtn).performClick();
        }
        RecyclerView list = picker.findViewById(R.id.recyclerview);
        try {
            // Waits until the stub's answer fills the list with exactly one item; idleUntil
            // returning false fails the test.
            assertTrue(StubServer.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1));
        } catch (InterruptedException e) {
            // Wrapped because Consumer lambdas, where this helper runs, cannot throw checked
            // exceptions.
            throw new AssertionError(e);
        }
        // Measured and laid out by hand at 1080x1920 px so that the view holder for position 0
        // exists to be clicked.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        list.findViewHolderForAdapterPosition(0).itemView.performClick();
    }

    /** A tap on a photo of the gallery tab, here a one-colour PNG of the device. */
    static void gallery(MatisseActivity picker, int colour) {
        // The name comes from the colour, so RED becomes "ffe53935.png"; picking the same colour
        // again overwrites that file.
        File file = new File(picker.getCacheDir(), Integer.toHexString(colour) + ".png");
        Bitmap photo = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        // A uniform 64x64 bitmap, so any pixel, the centre included, has the given colour.
        photo.eraseColor(colour);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, which keeps the colour exact for the later pixel check; the quality
            // value has no effect on PNG.
            photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        // Passes the file's URI and path in one-item ArrayLists, as a gallery choice would.
        picker.selectFromGallery(new ArrayList<>(Collections.singletonList(Uri.fromFile(file))),
                new ArrayList<>(Collections.singletonList(file.getPath())));
    }

    /**
     * Walks the element's properties in order and counts down index at each ImageProperty, so
     * index 1 skips the first match and returns the second; null if there are fewer, and a
     * ClassCastException if the element is no AnimationElement.
     */
    static ImageProperty image(DesignElement element, int index) {
        for (Object p : ((AnimationElement) element).properties)
            if (p instanceof ImageProperty && index-- == 0) return (ImageProperty) p;
        return null;
    }

    static int centre(ImageProperty image) {
        Bitmap bitmap = image.getProcessedImg();
        // The middle pixel of the processed bitmap, e.g. (32, 32) for a 64x64 image.
        return bitmap.getPixel(bitmap.getWidth() / 2, bitmap.getHeight() / 2);
    }

    /**
     * A horizontal drag: down at (x, y), moves to x + dx/2 and x + dx, then up at x + dx, 10 ms
     * apart with y fixed, so dx = 40 passes through 20 and 40.
     */
    static void touch(View view, float x, float y, float dx) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_UP, x + dx, y, 0));
        // Lets the view's handlers finish before the caller reads the result of the drag.
        idle();
    }

    /** The user's own design 101 with the image screen of its photo card open. */
    static EditActivity photoScreen() throws InterruptedException {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        // Element 1 is the photo card; it must be selected before the edit_image tap so the image
        // screen opens for it.
        activity.animationSurface.selectElement(activity.viewModel.getDesign().elements.get(1));
        tap(activity, R.string.edit_image);
        return activity;
    }

    static ImageProperty photo(EditActivity activity) {
        // Reads the same element 1 that photoScreen selects.
        return prop(activity.viewModel.getDesign().elements.get(1), ImageProperty.class);
    }

    /** Adds a video at the timeline's time through the add screen; the video screen asks for its video. */
    static VideoElement addVideo(EditActivity activity) {
        tap(activity, R.string.add);
        tapIn(activity, R.id.videoBtn);
        Design design = activity.viewModel.getDesign();
        // The added video is appended last to the design's elements.
        return (VideoElement) design.elements.get(design.elements.size() - 1);
    }

    @Test
    public void aTemplateTakesItsPhotosFromTheGalleryAndTheStockSearchThenItsVideoFromTheStockVideos() throws Exception {
        // Template 106 starts its media wizard itself when it opens.
        EditActivity activity = open(c -> EditActivity.openActivity(c, 106));
        Design design = activity.viewModel.getDesign();
        // Element 0 holds two image slots and element 1 the video.
        ImageProperty left = image(design.elements.get(0), 0), right = image(design.elements.get(0), 1);
        VideoElement video = (VideoElement) design.elements.get(1);
        assertFalse(left.hasImage());

        // Both photos come from one wizard pick, filled in choice order: the gallery RED goes to
        // left and the stock photo to right, as the checks below show.
        pick(activity, EditActivity.RESULT_OPEN_MEDIA_WIZARD, picker -> {
            gallery(picker, RED);
            stock(picker, "leaves");
            picker.findViewById(R.id.doneBtn).performClick();
        });
        // then the template's video
        pick(activity, EditActivity.RESULT_OPEN_MEDIA_WIZARD, picker -> {
            stock(picker, null);
            picker.findViewById(R.id.doneBtn).performClick();
        });
        // Waits for all three slow parts: the video download, the stock photo load and the start
        // of playback.
        assertTrue(StubServer.idleUntil(() -> video.videoAsset != null && right.hasImage() && activity.timelineSeekBar.isPlaying));
        assertEquals(RED, centre(left));
        assertEquals(GREEN, centre(right));
        assertEquals(server.getBaseUrl() + "/media/clip.mp4", video.videoAsset.url);
        assertEquals(1788, video.videoAsset.localFile.length());
    }

    @Test
    public void anEmptyPhotoIsPickedFromTheImageListAndAPhotoIsReplacedInItsScreenWithUndo() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 106));
        // the template's photos and video are skipped
        pick(activity, EditActivity.RESULT_OPEN_MEDIA_WIZARD, MatisseActivity::onBackPressed);
        pick(activity, EditActivity.RESULT_OPEN_MEDIA_WIZARD, MatisseActivity::onBackPressed);
        DesignElement pair = activity.viewModel.getDesign().elements.get(0);
        ImageProperty left = image(pair, 0);

        activity.animationSurface.selectElement(pair);
        tap(activity, R.string.edit_image);
        tapIn(activity, R.id.image);
        // An empty slot starts the picker straight away, with the image's key hash as request
        // code, which is how the result finds its slot.
        pick(activity, left.getKeyHash(), picker -> stock(picker, "leaves"));
        assertTrue(StubServer.idleUntil(() -> left.hasImage()));
        assertEquals(GREEN, centre(left));
        // An enabled undo shows that filling the slot was recorded.
        assertTrue(activity.findViewById(R.id.undoBtn).isEnabled());
        // Kept to check by identity that undo brings back this very asset.
        ImageAsset stockPhoto = left.asset;

        // a filled photo opens its own screen, where it is replaced with a gallery photo
        activity.animationSurface.selectElement(pair);
        tap(activity, R.string.edit_image);
        tapIn(activity, R.id.image);
        // A filled slot opens its own screen instead of the picker, hence the extra tap on
        // replace.
        tap(activity, R.string.replace);
        pick(activity, left.getKeyHash(), picker -> gallery(picker, RED));
        // The swap is asynchronous, so the test waits on the asset's identity.
        assertTrue(StubServer.idleUntil(() -> left.asset != stockPhoto));
        assertEquals(RED, centre(left));
        click(activity, R.id.undoBtn);
        assertSame(stockPhoto, left.asset);
        assertEquals(GREEN, centre(left));
        click(activity, R.id.redoBtn);
        assertEquals(RED, centre(left));
    }

    @Test
    public void everyFilterIsListedAndThePickedOneRecoloursTheDrawnPhoto() throws Exception {
        EditActivity activity = photoScreen();
        ImageProperty photo = photo(activity);
        // A snapshot at frame 10, to show later that the change reaches what is drawn.
        Bitmap before = frame(activity, 10);
        tap(activity, R.string.tab_filters);
        RecyclerView filters = (RecyclerView) shown(activity.propertyHolder, R.id.btnList);
        int last = FilterPack.getTotalFilters();
        // With N filters the list has N + 1 entries, positions 0 to N, and the filter field stores
        // the tapped position, so the last one is N.
        assertEquals(last + 1, filters.getAdapter().getItemCount());
        // Scrolled first so the last position has a bound view holder to click.
        filters.scrollToPosition(last);
        idle();
        filters.findViewHolderForAdapterPosition(last).itemView.performClick();
        assertEquals(last, photo.filter);
        // the last filter ("Muted") halves the saturation of the grey-blue photo
        assertTrue(StubServer.idleUntil(() -> centre(photo) != GREY));
        int filtered = centre(photo);
        // Less saturation narrows the gap between the blue and red channels of the grey-blue
        // photo.
        assertTrue(Color.blue(filtered) - Color.red(filtered) < Color.blue(GREY) - Color.red(GREY));
        assertFalse(frame(activity, 10).sameAs(before));
    }

    @Test
    public void brightnessAndAHorizontalMoveChangeTheDrawnPhoto() throws Exception {
        EditActivity activity = photoScreen();
        ImageProperty photo = photo(activity);
        Bitmap before = frame(activity, 10);
        tap(activity, R.string.adjust);
        tap(activity, R.string.brightness);
        View slider = shown(activity.propertyHolder, R.id.slider);
        // Drags from the middle a quarter of the width to the right.
        touch(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() / 4f);
        assertTrue(photo.brightness > 0);
        // Brightness is added to each channel, so with GREY's red of 55 and a brightness of 20 the
        // red channel reads 75.
        assertTrue(StubServer.idleUntil(() -> Color.red(centre(photo)) == Color.red(GREY) + photo.brightness));
        Bitmap brighter = frame(activity, 10);
        assertFalse(brighter.sameAs(before));

        // Back to the adjust menu, where move_horizontal is listed.
        tapIn(activity, R.id.smallBackBtn);
        tap(activity, R.string.move_horizontal);
        slider = shown(activity.propertyHolder, R.id.slider);
        // A fortieth of the width, a smaller drag than the brightness one.
        touch(slider, slider.getWidth() / 2f, slider.getHeight() / 2f, slider.getWidth() / 40f);
        assertTrue(photo.offsetLeft > 10);
        // the photo moves right: the left edge of its subject shows the white background
        Bitmap moved = photo.getProcessedImg();
        // The column two pixels right of a quarter of the width, e.g. 102 for a width of 400.
        int edge = moved.getWidth() / 4 + 2;
        // getProcessedImg is called again on each poll, because the processed bitmap is rebuilt
        // after the move.
        assertTrue(StubServer.idleUntil(() -> photo.getProcessedImg().getPixel(edge, moved.getHeight() / 2) == Color.WHITE));
        assertFalse(frame(activity, 10).sameAs(brighter));
    }

    @Test
    public void theBackgroundIsRemovedForPremiumUsersOnlyAndTheRemovalIsUndone() throws Exception {
        EditActivity activity = photoScreen();
        ImageProperty photo = photo(activity);
        ImageAsset original = photo.asset;
        tap(activity, R.string.remove_background);
        // Without premium the feature shows a dialog whose upgrade button opens the premium
        // screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.upgradeBtn).performClick();
        Intent premium = shadowOf(activity).getNextStartedActivity();
        assertEquals(PremiumActivity.class.getName(), premium.getComponent().getClassName());
        // The -1 default tells a missing extra apart from the value sent.
        assertEquals(6, premium.getIntExtra("feature", -1));
        // The refused removal leaves the photo as it was.
        assertSame(original, photo.asset);

        // Setting the lifetime premium flag lets the same tap remove the background.
        new PrefDao(app).setIsLifetimePremium(true);
        tap(activity, R.string.remove_background);
        assertTrue(StubServer.idleUntil(() -> photo.asset != original));
        // the white around the photo's subject is gone
        assertEquals(0, Color.alpha(photo.getProcessedImg().getPixel(0, 0)));
        // The subject itself is left as it was.
        assertEquals(GREY, centre(photo));
        click(activity, R.id.undoBtn);
        assertSame(original, photo.asset);
        // Undo brings back the white corner together with the original asset.
        assertEquals(Color.WHITE, photo.getProcessedImg().getPixel(0, 0));
        click(activity, R.id.redoBtn);
        assertEquals(0, Color.alpha(photo.getProcessedImg().getPixel(0, 0)));
    }

    @Test
    public void aVideoIsAddedAtTheCurrentTimeAndItsReplaceIsUndone() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        // Sets the design's duration before the seek bar's maximum is taken from its end.
        activity.viewModel.setDesignDuration(60);
        // Without the new maximum the seek bar could clamp the progress of 50000 set next.
        activity.timelineSeekBar.setMaxValue(design.getEndMs());
        // 50000 ms is frame 1500 at 30 frames per second, the time the added video is centred on.
        activity.timelineSeekBar.setProgress(50000);

        VideoElement video = addVideo(activity);
        // centred on the current time (frame 1500)
        assertEquals(1500 - video.placeholderDuration / 2, video.getStartsAtFrame());
        // Answers the video screen's request with the stock list's single video.
        pick(activity, 54145, picker -> stock(picker, null));
        // Waits for the local file as well, as the download comes after the asset is set.
        assertTrue(StubServer.idleUntil(() -> video.videoAsset != null && video.videoAsset.localFile != null));
        VideoAsset first = video.videoAsset;

        activity.animationSurface.selectElement(video);
        tap(activity, R.string.replace);
        pick(activity, 54145, picker -> stock(picker, null));
        assertTrue(StubServer.idleUntil(() -> video.videoAsset != first && video.videoAsset.localFile != null));
        click(activity, R.id.undoBtn);
        assertSame(first, video.videoAsset);
        click(activity, R.id.redoBtn);
        assertNotSame(first, video.videoAsset);
    }

    @Test
    public void aVideoIsTrimmedOnItsTrimScreenWithUndo() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        VideoElement video = addVideo(activity);
        // Backs out of the picker, so the trim below works on the video element that has no asset.
        pick(activity, 54145, MatisseActivity::onBackPressed);

        tap(activity, R.string.trim);
        TrimView trim = (TrimView) shown(activity.propertyHolder, R.id.trimView);
        // Drawing into an offscreen bitmap first fills in the element's clip rectangle.
        trim.draw(new Canvas(Bitmap.createBitmap(trim.getWidth(), trim.getHeight(), Bitmap.Config.ARGB_8888)));
        RectF clip = new RectF(trim.getElementClipRect());
        // the start handle is dragged by one second (60dp)
        touch(trim, clip.left + 4, clip.centerY(), 60 * app.getResources().getDisplayMetrics().density);
        // A one-second drag moves the start of the clip by 30 frames.
        assertEquals(30, video.startClipOffsetFrames);
        click(activity, R.id.undoBtn);
        assertEquals(0, video.startClipOffsetFrames);
        click(activity, R.id.redoBtn);
        assertEquals(30, video.startClipOffsetFrames);
    }
}
