/*
 * Robolectric tests that drive the editor on design 101 through its media jobs and check the
 * results on the design that its view model holds. Covered are adding picked elements and
 * backgrounds, editing opacity and animations, choosing and importing music, resizing, and
 * changing the duration, often followed by undo or redo. Each test acts on real views through the
 * shared helpers of EditActivityTest and waits with StubServer.idleUntil for asynchronous loads
 * before asserting. The local helpers pick, tapText, drag and lastBar cover the repeated steps:
 * returning a picker's result, tapping a loaded row, sending a touch gesture, and measuring the
 * drawn wave from its pixels.
 */
package com.ixvofen.pinreel.ui.editScreen;

import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.click;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.frame;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.idle;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.item;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.open;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.prop;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.shown;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.tap;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.tapIn;
import static com.ixvofen.pinreel.ui.editScreen.EditActivityTest.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.entities.BackgroundElement;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.services.ElementService;
import com.ixvofen.pinreel.stub.StubServer;
import com.ixvofen.pinreel.timeline.TimelineSeekBar;
import com.ixvofen.pinreel.ui.editScreen.addElements.AddElementsActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import java.io.OutputStream;
import java.nio.file.Files;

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
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;

/** The editor's add-element, background, animation, music, size and duration jobs. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class EditorMediaJobsTest {
    /**
     * The rule is built with one account's credentials; a test that needs another account calls
     * login on it again.
     */
    @Rule
    public final ServerRule server = new ServerRule("demo@pinreel.test", "demo-pass");
    /**
     * The shared application context, used by the services, the preferences and the content
     * resolver.
     */
    final Application app = RuntimeEnvironment.getApplication();

    /** Opens the element picker that the editor started, picks the row at a position of the tag's list and hands the result back. */
    static void pick(EditActivity activity, int type, int tag, int position) throws InterruptedException {
        // Takes the most recent request the editor made to start an activity for a result, so pick
        // must follow the tap that starts the picker, and each call uses up one request.
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        // The -1 default makes a missing type extra fail the check, just as a wrong type does.
        assertEquals(type, started.intent.getIntExtra(AddElementsActivity.KEY_TYPE, -1));
        // The picker is built from the intent the editor sent, so it sees the same extras.
        AddElementsActivity picker = Robolectric.buildActivity(AddElementsActivity.class, started.intent).setup().get();
        RecyclerView tags = picker.findViewById(R.id.tagList), list = picker.findViewById(R.id.element_list);
        // Waits until the tag list has a row at index tag and the element list has loaded; before
        // that findViewHolderForAdapterPosition would return null.
        assertTrue(StubServer.idleUntil(() -> tags.getAdapter().getItemCount() > tag && list.getAdapter().getItemCount() > 0));
        // Choosing a tag reloads the element list, so the test waits for rows again before tapping
        // one.
        tags.findViewHolderForAdapterPosition(tag).itemView.performClick();
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() > 0));
        // The tap goes to the preview view inside the row, and that tap is what picks the element
        // and finishes the picker.
        list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.element_preview).performClick();
        assertTrue(picker.isFinishing());
        // Hands the picker's result code and intent to the editor as if the picker had returned on
        // its own.
        shadowOf(activity).receiveResult(started.intent, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
    }

    @Test
    public void elementsByTagAndABackgroundAreAddedAtTheCurrentTimeAndPremiumOnesAreGated() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        // Puts the playhead at 2500 ms. A three-second title centred there starts at 2500 − 3000/2
        // = 1000 ms, and the start is read back through the design's fps with 50 ms of slack.
        activity.timelineSeekBar.setProgress(2500);

        tap(activity, R.string.add);
        tapIn(activity, R.id.titlesBtn);
        pick(activity, Element.TYPE_TITLE, 1, 0);
        // The design already holds two elements, so the appended title appears at index 2 once the
        // asynchronous load ends.
        assertTrue(StubServer.idleUntil(() -> design.elements.size() == 3));
        AnimationElement title = (AnimationElement) design.elements.get(2);
        assertEquals("Title", text(title).getText());
        // the three-second title is centred on the current time
        assertEquals(1000, title.getStartsAtMs(design.fps), 50);
        assertEquals(title, activity.animationSurface.getSelectedElement());

        // a premium shape opens the premium screen instead
        click(activity, R.id.doneEditingBtn);
        tap(activity, R.string.add);
        tapIn(activity, R.id.shapesBtn);
        // The first shape under tag 0 is premium, so the element count stays at 3 and
        // PremiumActivity is started instead.
        pick(activity, Element.TYPE_SHAPE, 0, 0);
        idle();
        assertEquals(3, design.elements.size());
        assertEquals(PremiumActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        // the add screen is still open
        BackgroundElement blue = design.getBackground().getBackgroundElement();
        // blue is kept as an object reference so that the wait below can detect a replaced
        // background by identity, not by colour.
        int blueColour = prop(blue, ColorProperty.class).color;
        tapIn(activity, R.id.backgroudBtn);
        tapIn(activity, R.id.changeTxt);
        pick(activity, Element.BACKGROUNDS, 0, 0);
        // The new background arrives asynchronously, so the test waits until a different element
        // object is in place.
        assertTrue(StubServer.idleUntil(() -> design.getBackground().getBackgroundElement() != blue));
        assertNotEquals(blueColour, prop(design.getBackground().getBackgroundElement(), ColorProperty.class).color);
        // One undo restores the old colour, so swapping the background is a single undo step.
        click(activity, R.id.undoBtn);
        assertEquals(blueColour, prop(design.getBackground().getBackgroundElement(), ColorProperty.class).color);

        // its colour is edited from the background screen
        tap(activity, R.string.add);
        tapIn(activity, R.id.backgroudBtn);
        tapIn(activity, R.id.editTxt);
        tap(activity, R.string.edit_color);
        tapIn(activity, R.id.color);
        RecyclerView colours = (RecyclerView) shown(activity.propertyHolder, R.id.colorList);
        // The third swatch is expected to differ from the starting colour; tapping its circle
        // applies it at once.
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.circle).performClick();
        assertNotEquals(blueColour, prop(design.getBackground().getBackgroundElement(), ColorProperty.class).color);
        click(activity, R.id.undoBtn);
        assertEquals(blueColour, prop(design.getBackground().getBackgroundElement(), ColorProperty.class).color);
    }

    @Test
    public void thePickerAsksForMoreOnceTwoHundredElementsAreScrolledThrough() throws Exception {
        // Switches to a second account before the elements are inserted through the service.
        server.login("author@pinreel.test", "author-pass");
        ElementService service = new ElementService(app);
        Element[] title = {null};
        // Element 1 is fetched asynchronously; the callback writes into a one-slot array because a
        // lambda may only capture effectively final locals.
        service.getElement(1, e -> title[0] = e);
        assertTrue(StubServer.idleUntil(() -> title[0] != null));
        // The fetched title's id is zeroed before it is reused for every insert below.
        title[0].id = 0;
        int[] added = {0};
        // Two hundred inserts run concurrently and each success bumps the counter; failures are
        // ignored, so a failed insert shows up only as the wait below giving up.
        for (int i = 0; i < 200; i++) {
            service.insertElement(title[0], null, null, new OnEventListener<Long>() {
                @Override
                public void onSuccess(Long id) {
                    added[0]++;
                }

                @Override
                public void onFailure(String message) {
                }
            });
        }
        assertTrue(StubServer.idleUntil(() -> added[0] == 200));

        // A plain Activity acts as the caller, so the picker's own openActivityForResult builds
        // the launch intent.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        AddElementsActivity.openActivityForResult(caller, EditActivity.RESULT_OPEN_ELEMENTS, Element.TYPE_TITLE);
        AddElementsActivity picker = Robolectric.buildActivity(AddElementsActivity.class, shadowOf(caller).getNextStartedActivity()).setup().get();
        RecyclerView list = picker.findViewById(R.id.element_list);
        // The first page stops at 200 rows. Scrolling to row 199 makes the picker ask for more,
        // and one more title arrives, for 201 in all.
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() == 200));
        list.scrollToPosition(199);
        assertTrue(StubServer.idleUntil(() -> list.getAdapter().getItemCount() == 201));
    }

    /** Taps the row with this text in the open editor screen's lists, once it has loaded. */
    static void tapText(EditActivity activity, String label) throws InterruptedException {
        // The label doubles as the assertion message, so a row that never loads names itself in
        // the failure.
        assertTrue(label, StubServer.idleUntil(() -> item(activity.propertyHolder, label) != null));
        item(activity.propertyHolder, label).performClick();
        idle();
    }

    @Test
    public void anElementsOpacityAndAnimationsAreEditedAndUndoneAndPremiumAnimationsNeedPremium() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        DesignElement title = activity.viewModel.getDesign().elements.get(0);
        activity.animationSurface.selectElement(title);
        tap(activity, R.string.transparency);
        // One tap on minus lowers the transparency from 100 to 99, and undo puts it back.
        tapIn(activity, R.id.minusBtn);
        assertEquals(99, title.transparency);
        click(activity, R.id.undoBtn);
        assertEquals(100, title.transparency);

        activity.animationSurface.selectElement(title);
        tap(activity, R.string.animate);
        tap(activity, R.string.animate_middle);
        // The seed's Wobble animation, which must come back with id 2.
        tapText(activity, "Wobble");
        assertTrue(StubServer.idleUntil(() -> title.hasAnimation(Animation.TYPE_NORMAL)));
        assertEquals(2, title.getAnimation(Animation.TYPE_NORMAL).id);
        // tapped again, it opens the sliders
        tapText(activity, "Wobble");
        // The plus button of the intensity slider raises the intensity from 100 to 101.
        shown(activity.propertyHolder, R.id.intensity).findViewById(R.id.addBtn).performClick();
        assertEquals(101, title.getAnimation(Animation.TYPE_NORMAL).intensity);
        // A single undo removes the whole animation, so adding it and changing its intensity fold
        // into one step; redo restores both, intensity 101 included.
        click(activity, R.id.undoBtn);
        assertFalse(title.hasAnimation(Animation.TYPE_NORMAL));
        click(activity, R.id.redoBtn);
        assertEquals(101, title.getAnimation(Animation.TYPE_NORMAL).intensity);

        activity.animationSurface.selectElement(title);
        tap(activity, R.string.animate);
        tap(activity, R.string.animate_in);
        // Choosing none for the in slot leaves the element with no in animation.
        tapText(activity, activity.getString(R.string.filter_none));
        assertFalse(title.hasAnimation(Animation.TYPE_IN));

        // the premium out animation asks for premium until the user has it
        tapIn(activity, R.id.smallBackBtn);
        tap(activity, R.string.animate_out);
        tapText(activity, "Fade out");
        assertFalse(title.hasAnimation(Animation.TYPE_OUT));
        // A free user gets the upgrade dialog, and no out animation is added.
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.upgradeBtn));
        // Once lifetime premium is stored in the preferences, the same tap applies the animation.
        new PrefDao(app).setIsLifetimePremium(true);
        tapText(activity, "Fade out");
        assertTrue(StubServer.idleUntil(() -> title.hasAnimation(Animation.TYPE_OUT)));
    }

    /** Drags across a view by dx from a point. */
    static void drag(View view, float x, float y, float dx) {
        // All three events share the down time t, with event times 10 ms apart; the single move
        // jumps straight to the end point, and idle lets the result settle.
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x + dx, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x + dx, y, 0));
        idle();
    }

    @Test
    public void musicFromTheServersCategoriesShowsItsWaveIsMovedClippedAndCleared() throws Exception {
        // the host's media player and metadata reader know the one-second tone
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        tap(activity, R.string.music);
        // The music sheet opens only after its categories have loaded.
        assertTrue(StubServer.idleUntil(() -> activity.addMusicSheet.isOpen()));
        RecyclerView categories = activity.musicBottomSheet.findViewById(R.id.tagList);
        RecyclerView music = activity.musicBottomSheet.findViewById(R.id.musicList);
        // Category row 2 holds the tone whose first entry is downloaded.
        categories.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        music.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
        TextView name = activity.propertyHolder.findViewById(R.id.musicName);
        // Downloading is asynchronous; the wait lasts until the design reports its music loaded
        // and the panel shows its name.
        assertTrue(StubServer.idleUntil(() -> design.musicLoaded() && "Bright tone".contentEquals(name.getText())));

        // Registers a 1000 ms duration for the downloaded file's path, so the duration read from
        // that file is one second.
        ShadowMediaMetadataRetriever.addMetadata(design.musicElement.music.localFile.getAbsolutePath(), MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // the one-second tone's wave fills the first fifth of the five-second design
        View wave = activity.propertyHolder.findViewById(R.id.waveformSeekBar);
        // The wave's horizontal inset: 36 dp turned into pixels with the screen density, on each
        // side of the track.
        int margin = Math.round(36 * wave.getResources().getDisplayMetrics().density);
        // Five seconds of design across the track make fifth the width of one second; touches go
        // two thirds of the way down the view.
        int fifth = (wave.getWidth() - 2 * margin) / 5, y = wave.getHeight() * 2 / 3;
        // With one second of music, the last coloured bar ends about one fifth past the inset,
        // within 8 px.
        assertEquals(margin + fifth, lastBar(wave, margin), 8);

        // dragging the music left starts it half a second in; dragging the end handle ends it a second early
        activity.badgeUnsaved.setVisibility(View.GONE);
        // Dragging from the middle of the music leftwards by half a fifth moves it by 0.5 s, so
        // startsAtMs is 500 within 30 ms, and the drawn wave ends half a fifth after the inset.
        drag(wave, margin + fifth / 2f, y, -fifth / 2f);
        assertEquals(500, design.musicElement.startsAtMs, 30);
        assertEquals(margin + fifth / 2, lastBar(wave, margin), 8);
        // Starting 8 px beyond the right inset grabs the end handle; dragging it left by a fifth
        // clips 1000 ms from the end.
        drag(wave, wave.getWidth() - margin + 8, y, -fifth);
        assertEquals(1000, design.musicElement.endClipOffsetMs, 30);
        // The badge was hidden before the drags, so its return shows that the edits marked the
        // design unsaved.
        assertEquals(View.VISIBLE, activity.badgeUnsaved.getVisibility());

        // cleared, it no longer plays
        tapIn(activity, R.id.clearMusicBtn);
        assertFalse(design.hasMusic());
        activity.play();
        idle();
        // After the music is cleared, play leaves the music player's media player stopped.
        assertFalse(activity.musicPlayer.mediaPlayer.isPlaying());
    }

    @Test
    public void anAudioFileIsImportedOnceTheReadPermissionIsGranted() throws Exception {
        // Any source opened by the media player reports a 1000 ms duration.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // the device holds one audio file
        ContentValues song = new ContentValues();
        song.put(MediaStore.Audio.Media.DISPLAY_NAME, "song.wav");
        song.put(MediaStore.Audio.Media.DURATION, 1000);
        // Adds one audio row to the media store; the bundled tone's bytes are written into it, so
        // the import has real content to copy.
        Uri file = app.getContentResolver().insert(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, song);
        byte[] wav = getClass().getResourceAsStream("/stub/media/tone.wav").readAllBytes();
        try (OutputStream out = app.getContentResolver().openOutputStream(file)) {
            out.write(wav);
        }

        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        tap(activity, R.string.music);
        assertTrue(StubServer.idleUntil(() -> activity.addMusicSheet.isOpen()));
        ((RecyclerView) activity.musicBottomSheet.findViewById(R.id.tagList)).findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        // The import tab is tag row 0. Without the read permission its sheet stays closed, and
        // READ_MEDIA_AUDIO is requested instead.
        assertFalse(activity.importMusicSheet.isOpen());
        String[] asked = {Manifest.permission.READ_MEDIA_AUDIO};
        assertArrayEquals(asked, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(asked);
        // Grants the permission, then delivers the result straight to the editor; the request code
        // must match the one the editor asked with.
        activity.onRequestPermissionsResult(5474, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertTrue(StubServer.idleUntil(() -> activity.importMusicSheet.isOpen()));

        RecyclerView files = activity.importMusicBottomSheet.findViewById(R.id.musicList);
        // The device's audio files are listed asynchronously, so the test waits for the first row
        // to exist.
        assertTrue(StubServer.idleUntil(() -> files.findViewHolderForAdapterPosition(0) != null));
        files.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.download).performClick();
        Design design = activity.viewModel.getDesign();
        assertTrue(StubServer.idleUntil(design::musicLoaded));
        assertEquals("song.wav", design.musicElement.music.name);
        // The imported music is a byte-for-byte copy of the wav written to the media store.
        assertArrayEquals(wav, Files.readAllBytes(design.musicElement.music.localFile.toPath()));
    }

    @Test
    public void theDesignIsResizedToAPresetAndToACustomSizeAndUndone() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        tap(activity, R.string.resize);
        RecyclerView sizes = activity.propertyHolder.findViewById(R.id.size_list);
        // Size row 2 makes the design size 2, whose frame 0 renders at a 1920:1080 height-to-width
        // ratio.
        sizes.findViewHolderForAdapterPosition(2).itemView.performClick();
        idle();
        assertEquals(2, design.getSize());
        Bitmap story = frame(activity, 0);
        assertEquals(1920f / 1080, (float) story.getHeight() / story.getWidth(), 0.01);

        // Size row 0 is the custom size; it opens a dialog for the width and height.
        sizes.findViewHolderForAdapterPosition(0).itemView.performClick();
        Dialog custom = ShadowDialog.getLatestDialog();
        ((EditText) custom.findViewById(R.id.width)).setText("1200");
        ((EditText) custom.findViewById(R.id.height)).setText("600");
        custom.findViewById(R.id.done_btn).performClick();
        idle();
        // A custom size is stored as size 0 with its explicit width and height.
        assertEquals(0, design.getSize());
        assertEquals(1200, design.getWidth());
        assertEquals(600, design.getHeight());

        // Each resize is its own undo step: the first undo returns to size 2, and the second to
        // the design's starting size 1.
        click(activity, R.id.undoBtn);
        assertEquals(2, design.getSize());
        click(activity, R.id.undoBtn);
        assertEquals(1, design.getSize());
    }

    @Test
    public void theTimelinePlaysPausesAndSeeksAndItsTimeLabelSetsTheDuration() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        TimelineSeekBar timeline = activity.timelineSeekBar;
        // The play button's x position as the test takes it, 21 dp past the left padding; a drag
        // with dx 0 amounts to a tap.
        float play = timeline.getPaddingLeft() + 21 * timeline.getResources().getDisplayMetrics().density;
        float y = timeline.getHeight() / 2f;
        drag(timeline, play, y, 0);
        assertTrue(timeline.isPlaying);
        drag(timeline, play, y, 0);
        assertFalse(timeline.isPlaying);

        // A tap at mid-width seeks, and the surface's frame must equal the design's frame for the
        // new timeline value.
        drag(timeline, timeline.getWidth() / 2f, y, 0);
        assertTrue(timeline.getValue() > 0);
        assertEquals(design.getFrameNum(timeline.getValue()), activity.animationSurface.frame);

        // A tap 2 px inside the right padding opens the duration dialog; plus then raises the
        // duration from 5 to 6 s and the timeline maximum to 6000 ms.
        drag(timeline, timeline.getWidth() - timeline.getPaddingRight() - 2, y, 0);
        Dialog duration = ShadowDialog.getLatestDialog();
        duration.findViewById(R.id.plus).performClick();
        duration.findViewById(R.id.done_btn).performClick();
        idle();
        assertEquals(6, design.getDuration());
        assertEquals(6000, timeline.getMaxValue());
        // Undo restores the duration and the timeline maximum together.
        click(activity, R.id.undoBtn);
        assertEquals(5, design.getDuration());
        assertEquals(5000, timeline.getMaxValue());
    }

    /** The right end of the last wave bar drawn left of the end handle. */
    static int lastBar(View wave, int margin) {
        // Renders the whole view into a bitmap and scans each column left of width − margin − 2,
        // so that the end handle's area is never counted.
        Bitmap drawn = Bitmap.createBitmap(wave.getWidth(), wave.getHeight(), Bitmap.Config.ARGB_8888);
        wave.draw(new Canvas(drawn));
        // A pixel counts only if it exactly equals colorSecondary. The result is the rightmost
        // such column, or 0 if none is found, and the scan makes one getPixel call per pixel.
        int colour = wave.getContext().getColor(R.color.colorSecondary), last = 0;
        for (int x = 0; x < wave.getWidth() - margin - 2; x++)
            for (int y = 0; y < wave.getHeight(); y++) if (drawn.getPixel(x, y) == colour) last = x;
        return last;
    }
}
