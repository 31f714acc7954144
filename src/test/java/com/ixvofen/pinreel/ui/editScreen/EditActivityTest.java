/*
 * Robolectric tests of the editor, with native graphics and a fixed 480x800 dp screen so that
 * drawing and layout give stable pixels and positions. open starts EditActivity the way a caller
 * would, waits for the timeline to play, then pauses it. The helpers tap, tapIn, item and shown
 * find visible buttons by label or id and idle the main looper around each click. frame renders a
 * design frame to a Bitmap, and comparing it with sameAs shows whether undo and redo restore the
 * exact picture. Across the tests, edits are checked as undo steps, layer gestures are exercised,
 * and the five-design limit, premium and a failed save are checked through the stub server.
 */
package com.ixvofen.pinreel.ui.editScreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.DialogInterface;
import android.graphics.RectF;
import android.os.SystemClock;
import android.view.MotionEvent;
import androidx.appcompat.app.AlertDialog;
import com.airbnb.lottie.TextBackground;
import com.google.android.material.tabs.TabLayout;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.ServerRule;
import com.ixvofen.pinreel.helpers.ColorHelper;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.services.DesignService;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen.LayerView;
import org.robolectric.shadows.ShadowDialog;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.stub.StubServer;
import com.zhihu.matisse.ui.main.MatisseActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.time.Duration;
import java.util.function.Consumer;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w480dp-h800dp")
public class EditActivityTest {
    /**
     * The rule is given the demo account, so these tests start with it rather than calling login.
     */
    @Rule
    public final ServerRule server = new ServerRule("demo@pinreel.test", "demo-pass");
    final Application app = RuntimeEnvironment.getApplication();


    /** Starts the editor with the intent its caller's starter builds, and waits until it plays. */
    static EditActivity open(Consumer<Activity> starter) throws InterruptedException {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        starter.accept(caller);
        Intent intent = shadowOf(caller).getNextStartedActivity();
        EditActivity activity = Robolectric.buildActivity(EditActivity.class, intent).setup().get();
        // Waiting for timelineSeekBar.isPlaying means the design has loaded. Playback is then
        // paused so later frames and clicks act on a stopped timeline.
        assertTrue(StubServer.idleUntil(() -> activity.timelineSeekBar.isPlaying));
        activity.pause();
        return activity;
    }

    static void idle() {
        // Advances the main looper's clock by 100 ms, running posted UI work due in that window.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** The design as the canvas draws it at a frame. */
    static Bitmap frame(EditActivity activity, int frame) {
        // Renders the given frame at a quarter scale through the view model's renderer. Two calls
        // can be compared with Bitmap.sameAs.
        return activity.viewModel.getRenderer().generateStaticImage(frame, 0.25f, false);
    }

    /** Taps the button with this label in the editor's visible button lists. */
    static void tap(EditActivity activity, int label) {
        // The looper is idled before the search so lists shown by an earlier click are laid out,
        // and again after the click so its effects run. The label string is the failure message
        // when nothing matches.
        idle();
        View item = item(activity.getWindow().getDecorView(), activity.getString(label));
        assertNotNull(activity.getString(label), item);
        item.performClick();
        idle();
    }

    static View item(View view, String label) {
        // Hidden branches return null, so only buttons the user could see are found.
        if (!(view instanceof ViewGroup) || !view.isShown()) return null;
        ViewGroup group = (ViewGroup) view;
        for (int i = 0; i < group.getChildCount(); i++) {
            View child = group.getChildAt(i);
            // Only direct children of a RecyclerView are compared, using their R.id.text label.
            // The first match in depth-first order wins.
            TextView text = group instanceof RecyclerView ? child.findViewById(R.id.text) : null;
            if (text != null && label.contentEquals(text.getText())) return child;
            View found = item(child, label);
            if (found != null) return found;
        }
        return null;
    }

    static View shown(View view, int id) {
        // Searches depth-first among shown views and returns the first with the id, or null. tapIn
        // then fails with NullPointerException when nothing visible matches.
        if (!view.isShown()) return null;
        if (view.getId() == id) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = shown(((ViewGroup) view).getChildAt(i), id);
                if (found != null) return found;
            }
        return null;
    }

    /** Taps the first visible view with this id inside the open editor screen. */
    static void tapIn(EditActivity activity, int id) {
        idle();
        shown(activity.propertyHolder, id).performClick();
        idle();
    }

    /** Touches the layer row of an element in the layer screen: a tap, a long press or a drag by dx. */
    static void touchLayer(EditActivity activity, DesignElement element, int action, float dx) {
        LayerView layers = activity.propertyHolder.findViewById(R.id.layerView);
        // The row's rectangle comes from the LayerView for the element and its index in the
        // design, and all events are sent at the row's centre.
        RectF row = new RectF(layers.getElementRect(element, activity.viewModel.getDesign().elements.indexOf(element)));
        long t = SystemClock.uptimeMillis();
        layers.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, row.centerX(), row.centerY(), 0));
        // ACTION_CANCEL asks for a long press: the clock runs for 1000 ms between down and up. Any
        // other action value only marks a tap or drag, decided by dx.
        if (action == MotionEvent.ACTION_CANCEL) idleFor(1000);
        if (dx != 0) layers.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, row.centerX() + dx, row.centerY(), 0));
        // The down, optional move and up share one down time, at offsets 0, 10 and 20 ms. A
        // non-zero dx drags the row sideways before release.
        layers.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, row.centerX() + dx, row.centerY(), 0));
        idle();
    }

    static void idleFor(long ms) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    long countMyDesigns() throws InterruptedException {
        // -1 marks that no answer has come yet. Failures are ignored, so a failed count makes
        // idleUntil's assertion fail.
        long[] count = {-1};
        new DesignService(app).countDesigns(new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long result) {
                count[0] = result;
            }

            @Override
            public void onFailure(String message) {
            }
        });
        assertTrue(StubServer.idleUntil(() -> count[0] >= 0));
        return count[0];
    }

    static void click(EditActivity activity, int id) {
        activity.findViewById(id).performClick();
        idle();
    }

    static <T extends Property> T prop(DesignElement element, Class<T> type) {
        // Returns the element's first property of the type, or null if none. An element that is
        // not an AnimationElement throws ClassCastException.
        for (Property p : ((AnimationElement) element).properties)
            if (type.isInstance(p)) return type.cast(p);
        return null;
    }

    static TextProperty text(DesignElement element) {
        return prop(element, TextProperty.class);
    }

    @Test
    public void aTemplateOpensDrawsAndAsksForItsImages() throws Exception {
        // Design 101 opens in template mode, with the title as element 0 and the image card as
        // element 1.
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101));
        Design design = activity.viewModel.getDesign();
        assertTrue(activity.viewModel.templateMode);
        assertEquals(2, design.elements.size());
        assertEquals("Summer sale", text(design.elements.get(0)).getText());
        // the asset wizard asks the picker for the template's image
        assertEquals(MatisseActivity.class.getName(),
                shadowOf(activity).getNextStartedActivityForResult().intent.getComponent().getClassName());
        // the canvas shows the design's blue background
        Bitmap canvas = Bitmap.createBitmap(activity.animationSurface.getWidth(), activity.animationSurface.getHeight(), Bitmap.Config.ARGB_8888);
        // The surface draws into a bitmap of its own size. Finding any pixel exactly equal to the
        // background colour is enough.
        activity.animationSurface.drawFrame(new Canvas(canvas));
        int[] pixels = new int[canvas.getWidth() * canvas.getHeight()];
        canvas.getPixels(pixels, 0, canvas.getWidth(), 0, 0, canvas.getWidth(), canvas.getHeight());
        assertTrue(java.util.Arrays.stream(pixels).anyMatch(p -> p == 0xFF1E88E5));
    }

    @Test
    public void undoAndRedoOfATextEditAndOfADeleteRestoreTheElementWithItsImageAndAnimation() throws Exception {
        // Opened this way the card already has its image, which hasImage confirms, and frame 10 is
        // kept as the baseline.
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        DesignElement title = design.elements.get(0), card = design.elements.get(1);
        ImageProperty photo = prop(card, ImageProperty.class);
        assertTrue(photo.hasImage());
        Bitmap before = frame(activity, 10);

        activity.animationSurface.selectElement(card);
        tap(activity, R.string.edit_text);
        ((EditText) activity.propertyHolder.findViewById(R.id.text)).setText("New caption");
        // The typed text goes straight into the card's TextProperty and changes the rendered
        // frame.
        assertEquals("New caption", text(card).getText());
        assertFalse(frame(activity, 10).sameAs(before));
        click(activity, R.id.undoBtn);
        assertEquals("Up to 50% off", text(card).getText());
        // Undo restores the text while keeping the same asset object, so the image is not
        // reloaded.
        assertSame(photo.asset, prop(card, ImageProperty.class).asset);
        assertTrue(frame(activity, 10).sameAs(before));
        click(activity, R.id.redoBtn);
        assertEquals("New caption", text(card).getText());
        click(activity, R.id.undoBtn);

        // Each element is deleted, then undone, redone and undone again, so the loop ends with
        // both elements back in place.
        for (DesignElement element : new DesignElement[]{card, title}) {
            activity.animationSurface.selectElement(element);
            click(activity, R.id.delete);
            assertEquals(1, design.elements.size());
            click(activity, R.id.undoBtn);
            assertEquals(2, design.elements.size());
            click(activity, R.id.redoBtn);
            click(activity, R.id.undoBtn);
        }
        DesignElement restoredCard = design.elements.get(1), restoredTitle = design.elements.get(0);
        // A restored element is a different object from the one deleted, yet it shares the photo's
        // asset. The title keeps its entry animation and the frame matches the baseline.
        assertNotEquals(card, restoredCard);
        assertSame(photo.asset, prop(restoredCard, ImageProperty.class).asset);
        assertTrue(restoredTitle.hasAnimation(Animation.TYPE_IN));
        assertTrue(frame(activity, 10).sameAs(before));
    }

    @Test
    public void aTextItsFontSizeAndBackgroundAreEditedAndUndoneAndRedone() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101));
        DesignElement title = activity.viewModel.getDesign().elements.get(0);
        TextProperty text = text(title);
        Bitmap before = frame(activity, 30);

        // a font change alone is an undo step
        activity.animationSurface.selectElement(title);
        // The first block changes only the font, and a single undo brings back Roboto.
        tap(activity, R.string.edit_text);
        tap(activity, R.string.font);
        RecyclerView fonts = activity.propertyHolder.findViewById(R.id.fontList);
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        assertEquals(FontManager.getAllFonts()[2], text.fontName);
        click(activity, R.id.undoBtn);
        assertEquals("Roboto", text.fontName);

        activity.animationSurface.selectElement(title);
        tap(activity, R.string.edit_text);
        ((EditText) activity.propertyHolder.findViewById(R.id.text)).setText("Hello");
        // The second block changes text, font, size, background and corner in one selection. Each
        // smallBackBtn returns from a sub-screen to the text menu.
        tap(activity, R.string.font);
        fonts = activity.propertyHolder.findViewById(R.id.fontList);
        fonts.findViewHolderForAdapterPosition(2).itemView.performClick();
        tapIn(activity, R.id.smallBackBtn);
        tap(activity, R.string.text_size);
        // Minus lowers the font size by one, from 10 to 9.
        tapIn(activity, R.id.minusBtn);
        tapIn(activity, R.id.smallBackBtn);
        tap(activity, R.string.background);
        tap(activity, R.string.background);
        // Two taps on background reach BACK_FILL from BACK_NONE. The corner is read before
        // corner_radius so the later check can expect exactly one more.
        int corner = text.textBackground.backCorner;
        tap(activity, R.string.corner_radius);
        tapIn(activity, R.id.addBtn);
        assertEquals("Hello", text.getText());
        assertEquals(FontManager.getAllFonts()[2], text.fontName);
        assertEquals(9, text.fontSize);
        assertEquals(TextBackground.BACK_FILL, text.textBackground.backgroundType);
        assertEquals(corner + 1, text.textBackground.backCorner);
        Bitmap edited = frame(activity, 30);
        assertFalse(edited.sameAs(before));

        // the edits of one selection are one undo step
        click(activity, R.id.undoBtn);
        // One undo reverts every edit of that selection together, and the frame matches the
        // baseline again.
        assertEquals("Summer sale", text.getText());
        assertEquals("Roboto", text.fontName);
        assertEquals(10, text.fontSize);
        assertEquals(TextBackground.BACK_NONE, text.textBackground.backgroundType);
        assertEquals(corner, text.textBackground.backCorner);
        assertTrue(frame(activity, 30).sameAs(before));
        click(activity, R.id.redoBtn);
        assertEquals("Hello", text.getText());
        // Redo restores the whole group, down to the exact pixels of the edited frame.
        assertTrue(frame(activity, 30).sameAs(edited));
    }

    @Test
    public void aColourAPaletteColourAndARecolourOfTheDesignAreUndone() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101));
        Design design = activity.viewModel.getDesign();
        // the card's first colour row is its caption's
        ColorProperty captionColour = text(design.elements.get(1)).colorProperty;
        // The caption's ColorProperty is held directly so later checks see changes made through
        // the screens.
        int original = captionColour.color;
        Bitmap before = frame(activity, 30);

        activity.animationSurface.selectElement(design.elements.get(1));
        tap(activity, R.string.edit_color);
        tapIn(activity, R.id.color);
        RecyclerView colours = (RecyclerView) shown(activity.propertyHolder, R.id.colorList);
        // Adapter position 2 of the colour list gives ColorHelper.getColors().get(1), one index
        // ahead of the colour table.
        colours.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.circle).performClick();
        assertEquals((int) ColorHelper.getColors().get(1), captionColour.color);
        ((TabLayout) activity.findViewById(R.id.tabs)).getTabAt(2).select();
        // Tab 2 shows palettes; color3 replaces the colour just chosen from the list.
        idle();
        tapIn(activity, R.id.color3);
        int paletteColour = captionColour.color;
        assertNotEquals((int) ColorHelper.getColors().get(1), paletteColour);
        assertFalse(frame(activity, 30).sameAs(before));
        // A single undo reverts both colour picks to the original, so picks in one selection form
        // one step.
        click(activity, R.id.undoBtn);
        assertEquals(original, captionColour.color);
        assertTrue(frame(activity, 30).sameAs(before));

        // recolour the whole design with a palette: it is marked changed, and undone in one step
        activity.badgeUnsaved.setVisibility(View.GONE);
        // The badge was hidden by hand just before, so seeing it again shows that recolouring
        // marks the design changed.
        tap(activity, R.string.recolor);
        tapIn(activity, R.id.palette);
        assertNotEquals(original, captionColour.color);
        assertEquals(View.VISIBLE, activity.badgeUnsaved.getVisibility());
        // the badge sits on the save button, and EXPORT stays on the toolbar
        View export = activity.findViewById(R.id.exportBtn);
        assertTrue(export.getLeft() > activity.findViewById(R.id.save).getRight() && export.getRight() <= activity.findViewById(R.id.toolbar).getWidth());
        // The recolour of the whole design is undone in one step, back to the baseline frame.
        click(activity, R.id.undoBtn);
        assertEquals(original, captionColour.color);
        assertTrue(frame(activity, 30).sameAs(before));
    }

    @Test
    public void theLayerScreenRetimesReordersDuplicatesAndDeletesWithUndo() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101, true));
        Design design = activity.viewModel.getDesign();
        DesignElement title = design.elements.get(0);
        tap(activity, R.string.layers);

        // A first tap selects the layer; the drag that follows moves its start time later.
        touchLayer(activity, title, MotionEvent.ACTION_UP, 0);
        touchLayer(activity, title, MotionEvent.ACTION_MOVE, 200);
        assertTrue(title.getStartsAtMs(design.fps) > 0);
        click(activity, R.id.undoBtn);
        assertEquals(0, title.getStartsAtMs(design.fps));

        touchLayer(activity, title, MotionEvent.ACTION_UP, 0);
        // arrange_forward moves the selected title from index 0 to index 1, and undo returns it.
        click(activity, R.id.arrange_forward);
        assertEquals(1, design.elements.indexOf(title));
        click(activity, R.id.undoBtn);
        assertEquals(0, design.elements.indexOf(title));

        touchLayer(activity, title, MotionEvent.ACTION_UP, 0);
        click(activity, R.id.duplicate);
        // Duplicating the title adds a third element at index 0 that keeps the title's text and
        // entry animation.
        assertEquals(3, design.elements.size());
        assertEquals("Summer sale", text(design.elements.get(0)).getText());
        assertTrue(design.elements.get(0).hasAnimation(Animation.TYPE_IN));
        click(activity, R.id.undoBtn);
        assertEquals(2, design.elements.size());

        touchLayer(activity, title, MotionEvent.ACTION_UP, 0);
        // A long press opens a menu whose item 1 deletes the layer.
        touchLayer(activity, title, MotionEvent.ACTION_CANCEL, 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        idle();
        assertEquals(1, design.elements.size());
        // the deleted layer is not left selected, so there is nothing to arrange
        assertFalse(activity.animationSurface.isElementSelected());
        // With nothing selected, the arrange_forward button is hidden.
        assertEquals(View.GONE, activity.findViewById(R.id.arrange_forward).getVisibility());
        click(activity, R.id.undoBtn);
        assertEquals("Summer sale", text(design.elements.get(0)).getText());
    }

    @Test
    public void aNewDesignIsSavedAndReopensAsOwnWithinTheFiveDesignLimitUnlessPremium() throws Exception {
        // newDesign opens an unsaved design of size 2, and an id of 0 marks it as not yet saved.
        EditActivity activity = open(c -> EditActivity.newDesign(c, 2, 0, 0));
        Design design = activity.viewModel.getDesign();
        assertEquals(2, design.getSize());
        assertEquals(0, design.id);
        // the Story's canvas has the size that it measures, centred between the toolbar and the timeline
        View canvas = activity.animationSurface, root = activity.findViewById(R.id.root);
        assertEquals(canvas.getMeasuredWidth(), canvas.getWidth());
        assertEquals(canvas.getMeasuredHeight(), canvas.getHeight());
        // The canvas sits centred horizontally, with equal space on both sides allowing 1 px of
        // rounding.
        assertEquals(root.getWidth() - canvas.getRight(), canvas.getLeft(), 1);
        click(activity, R.id.save);
        // A save gives the design a server id and hides the unsaved badge.
        assertTrue(StubServer.idleUntil(() -> design.id != 0 && activity.badgeUnsaved.getVisibility() == View.GONE));
        // The saved design opens as the user's own, not in template mode, and keeps its size.
        EditActivity own = open(c -> EditActivity.openActivity(c, design.id, true));
        assertFalse(own.viewModel.templateMode);
        assertEquals(2, own.viewModel.getDesign().getSize());

        // Four designs are inserted directly through DesignService, which with the one saved above
        // makes five.
        for (int i = 0; i < 4; i++) {
            boolean[] saved = {false};
            new DesignService(app).insertDesign(Design.newDesign(app), null, null, new byte[1], null, new OnEventListener<Long>() {
                @Override
                public void onSuccess(Long id) {
                    saved[0] = true;
                }

                @Override
                public void onFailure(String message) {
                }
            });
            assertTrue(StubServer.idleUntil(() -> saved[0]));
        }
        EditActivity sixth = open(c -> EditActivity.newDesign(c, 1, 0, 0));
        click(sixth, R.id.save);
        // Without premium the sixth save shows a dialog with an upgrade button, and the count
        // stays at five.
        assertTrue(StubServer.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.upgradeBtn) != null));
        assertEquals(5, countMyDesigns());

        new PrefDao(app).setIsLifetimePremium(true);
        click(sixth, R.id.save);
        // With lifetime premium the same save goes through and the count reaches six.
        assertTrue(StubServer.idleUntil(() -> sixth.viewModel.getDesign().id != 0));
        assertEquals(6, countMyDesigns());
    }

    @Test
    public void leavingAChangedDesignAsksToSave() throws Exception {
        EditActivity activity = open(c -> EditActivity.openActivity(c, 101));
        activity.animationSurface.selectElement(activity.viewModel.getDesign().elements.get(0));
        click(activity, R.id.delete);
        // a save that fails leaves the design changed
        new PrefDao(app).setIsLifetimePremium(true);
        // The stub server is stopped and the API root property pointed at its address, so the save
        // request fails and the save_error dialog is shown.
        server.stop();
        System.setProperty(com.ixvofen.pinreel.Config.API_ROOT, server.getBaseUrl() + "/api");
        click(activity, R.id.save);
        String notSaved = activity.getString(R.string.save_error);
        assertTrue(StubServer.idleUntil(() -> notSaved.contentEquals(
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.title)).getText())));
        // Because the design is still changed, back shows a prompt instead of finishing.
        activity.onBackPressed();
        AlertDialog prompt = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(prompt.isShowing());
        assertFalse(activity.isFinishing());
        // The negative button leaves without saving, finishing the editor.
        prompt.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(activity.isFinishing());
    }
}
