/*
 * Draws a horizontal timeline for a design and, when the design has music, that track's waveform
 * as rounded bars. The user can drag the track to shift where the music starts, or drag a handle
 * at the end to clip its tail. setDesign stores the design and starts asynchronous amplitude
 * extraction with Amplituda. The raw result is cached and rescaled to the current layer height in
 * computeWave, which onMeasure also reruns after sizes change. All millisecond and pixel
 * conversions go through MsToX and XtoMs, and touch handling writes startsAtMs and endClipOffsetMs
 * straight into the design's shared DesignMusic object, reporting a finished drag through
 * Callback.onScroll.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.musicScreen;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignMusic;
import com.ixvofen.pinreel.helpers.MathHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import linc.com.amplituda.Amplituda;
import linc.com.amplituda.AmplitudaResult;
import linc.com.amplituda.callback.AmplitudaSuccessListener;

public class WaveFormView extends View {

    Paint backPaint, shadePaint, redTestPaint;
    Design design;
    int width, height, centerY, centerX, designTopY, LayerHeight, layerTopY, layerBottomY, designCenterY, designHeight;//layerBottomY, layerTopY are visual elements that touches top and bottom of design area
    int durationMarkingsY, timeX, elementTextHeight;
    int dp64, dp32, dp12, dp16, dp8, dp4, dp72, dp36;
    int elementClipCircleRadius, elementClipCircleRadiusSelected;
    /**
     * Playhead time in milliseconds; timeX is its pixel position, recomputed from it in
     * setCurrentTimeMs and after each measure once a design is set.
     */
    int currentTimeMs = 0;
    private Paint timePaint, timeLinePaint, timeLineTrianglePaint;
    private Paint elementPaint, elementBackPaint, elementSelectedPaint, elementBackSelectedPaint, elementTextPaint, elementShadePaint;
    private Paint designBackPaint, clipPaint, clipSelectedPaint, clipCenterPaint;
    private Paint elementShadeSelectedPaint;
    private Paint wavePaint, waveSelectedPaint;
    /**
     * amplitudesDataRaw holds the values as delivered by Amplituda and stays null until the first
     * decode succeeds; amplitudesData holds the same samples scaled to pixel half-heights, one bar
     * each, rebuilt whenever the raw data or LayerHeight changes.
     */
    List<Integer> amplitudesDataRaw, amplitudesData = new ArrayList<>();
    /**
     * At most one of isDraggingSelected and isMovingClipEnd is set per gesture, because
     * ACTION_DOWN checks the end handle first and uses else-if; both are cleared on up or cancel.
     */
    boolean isDraggingSelected = false;
    /**
     * For a drag, initialX stores the down x plus the pixel position of the value being edited, so
     * XtoMs(initialX - x) yields that value shifted by the finger's travel.
     */
    float initialX, initialY;
    Path trianglePath;
    RectF designRect = new RectF();
    RectF tempRect = new RectF();
    RectF startClipRect = new RectF();
    /**
     * End-clip handle: a dp32-wide box starting at the clipped end of the design and spanning
     * layerTopY to layerBottomY, rebuilt in refresh on every draw and used both for hit testing
     * and as the right limit when drawing the music.
     */
    RectF endClipRect = new RectF();
    RectF testRect = new RectF(10, 10, 100, 100);
    boolean isMovingClipEnd = false;
    int sampleSizeMs;//how much ms each sample represent
    public Callback callback;
    Context context;

    public WaveFormView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public WaveFormView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Lets the framework call onSaveInstanceState and onRestoreInstanceState below for this
        // view.
        setSaveEnabled(true);

        setBackgroundColor(Color.TRANSPARENT);

        setBackgroundColor(Color.TRANSPARENT);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        shadePaint.setAlpha(80);

        redTestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTestPaint.setColor(ContextCompat.getColor(context, R.color.colorDelete));

        timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLinePaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        timeLinePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_stroke_Width));
        timeLinePaint.setStyle(Paint.Style.STROKE);
        timeLinePaint.setAlpha(100);

        timeLineTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLineTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeLineTrianglePaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        timeLineTrianglePaint.setAlpha(100);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        timePaint.setTextSize(MathHelper.convertDpToPixel(12, context));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setAlpha(80);

        elementTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementTextPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        elementTextPaint.setTextSize(MathHelper.convertDpToPixel(14, context));
        elementTextPaint.setTextAlign(Paint.Align.LEFT);

        elementPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        elementPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementPaint.setStyle(Paint.Style.STROKE);

        wavePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        wavePaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));

        waveSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        waveSelectedPaint.setColor(ContextCompat.getColor(context, R.color.textOnPrimary));

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));

        clipSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondaryDark));

        clipCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipCenterPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));

        elementShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));

        elementShadeSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadeSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondaryTransparent));

        elementBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        elementBackPaint.setAlpha(30);
        elementBackPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackPaint.setStyle(Paint.Style.STROKE);

        elementSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        elementSelectedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementSelectedPaint.setStyle(Paint.Style.STROKE);

        elementBackSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        elementBackSelectedPaint.setAlpha(30);
        elementBackSelectedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackSelectedPaint.setStyle(Paint.Style.STROKE);

        designBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        designBackPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));

        // Dimensions are converted to pixels once; dp36 and dp72 form the horizontal margin used
        // by MsToX and XtoMs, and dp4 is the width of each wave bar and the half-width of the
        // playhead triangle.
        dp64 = MathHelper.convertDpToPixel(64, context);
        dp32 = MathHelper.convertDpToPixel(32, context);
        dp16 = MathHelper.convertDpToPixel(16, context);
        dp8 = MathHelper.convertDpToPixel(8, context);
        dp12 = MathHelper.convertDpToPixel(12, context);
        dp4 = MathHelper.convertDpToPixel(4, context);
        dp72 = MathHelper.convertDpToPixel(72, context);
        dp36 = MathHelper.convertDpToPixel(36, context);
        elementClipCircleRadiusSelected = MathHelper.convertDpToPixel(16, context);
        elementClipCircleRadius = MathHelper.convertDpToPixel(8, context);

    }

    /**
     * Derives the vertical layout from the measured size and text metrics: labels take the top
     * band, the design area starts dp16 below them, and the music layer sits dp8 inside its edges.
     * Example: labels 12 px tall, dp16 = 16, dp8 = 8 and height 120 give designTopY 28,
     * designHeight 92, LayerHeight 76, layerTopY 36, layerBottomY 112 and designCenterY 74.
     */
    private void refreshMeasurements() {

        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerY = height / 2;
        centerX = width / 2;

        Rect bounds = new Rect();

        //Time marker measure
        String testTime = "00:00";
        timePaint.getTextBounds(testTime, 0, testTime.length(), bounds);
        durationMarkingsY = bounds.height();

        String testText = "text";
        elementTextPaint.getTextBounds(testText, 0, testText.length(), bounds);
        elementTextHeight = bounds.height();

        designTopY = durationMarkingsY + dp16;
        designHeight = height - designTopY;
        LayerHeight = designHeight - dp16;
        layerTopY = designTopY + dp8;
        layerBottomY = height - dp8;

        // Initial triangle at the center; refresh rebuilds it at timeX before every draw.
        trianglePath = new Path();
        trianglePath.moveTo(centerX - dp4, 0);
        trianglePath.lineTo(centerX + dp4, 0);
        trianglePath.lineTo(centerX, dp4);
        trianglePath.lineTo(centerX - dp4, 0);
        trianglePath.close();

        designCenterY = (int) (designTopY + designHeight / 2f);
        // MsToX reads design, so without one timeX keeps its previous value until setCurrentTimeMs
        // runs.
        if (design != null) {
            timeX = MsToX(currentTimeMs);
        }

        // Rescales the waveform because LayerHeight may have changed with the new size.
        computeWave();
    }

    /**
     * Scales each raw amplitude so the largest reaches half the layer height, letting bars drawn
     * symmetrically around designCenterY fill the layer. Example: LayerHeight 76, maximum 200 and
     * raw 50 give 38 * 50 / 200 = 9 px above and below the center. While raw data is null the
     * scaled list is only cleared.
     */
    private void computeWave() {
        amplitudesData.clear();
        if (amplitudesDataRaw != null) {
            int amplitudesMax = max(amplitudesDataRaw);
            for (int i = 0; i < amplitudesDataRaw.size(); i++) {
                amplitudesData.add((int) (LayerHeight / 2f * amplitudesDataRaw.get(i) / (float) amplitudesMax));
            }
        }
        invalidate();
    }

    /**
     * Passes only the padding as the desired size: an exact spec returns the parent's size, while
     * an at-most or unspecified spec returns no more than the padding, so the view needs an
     * explicit or match-parent size to show anything.
     */
    private int measureHeight(int measureSpecHeight) {
        int pad = getPaddingTop() + getPaddingBottom();
        return resolveSizeAndState(pad, measureSpecHeight, 0);
    }

    private int measureWidth(int measureSpecWidth) {
        int pad = getPaddingLeft() + getPaddingRight();
        return resolveSizeAndState(pad, measureSpecWidth, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int measuredWidth = measureWidth(widthMeasureSpec);
        int measuredHeight = measureHeight(heightMeasureSpec);
        setMeasuredDimension(measuredWidth, measuredHeight);
        // The layout fields depend on the measured size, so they are recalculated after each
        // measure.
        refreshMeasurements();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Without a design that has music there is nothing to drag, so events fall through to
        // default View handling.
        if (design == null || !design.hasMusic()) {
            return super.onTouchEvent(event);
        }

        // Keeps scrolling parents from taking over the gesture while the user drags.
        getParent().requestDisallowInterceptTouchEvent(true);
        final int action = event.getActionMasked();

        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // The handle is tested first, so a touch on it clips rather than moves the track.
                if (endClipRect.contains(x, y)) {//if dragging the end clip
                    isMovingClipEnd = true;
                    // Example: with 10 ms per pixel, dp36 = 36 and a 2000 ms offset at x 236, a
                    // down at x 800 stores 1036; moving to x 750 gives XtoMs(286) = 2500, so
                    // dragging 50 px left clips 500 ms more.
                    initialX = x + MsToX(getDesignMusic().endClipOffsetMs);
                } else if (getElementRect().contains(x, y)) {//if dragging the element
                    // Same scheme for the start offset: moving the finger left raises startsAtMs,
                    // which shifts the music left because it is drawn from MsToX(-startsAtMs).
                    initialX = x + MsToX(getDesignMusic().startsAtMs);
                    isDraggingSelected = true;

                }
                // Returning true even when neither target was hit keeps the rest of the gesture
                // coming to this view.
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isMovingClipEnd) {
                    int finalMS = XtoMs(initialX - (x));
                    setEndClippingOffset(finalMS);
                }
                if (isDraggingSelected) {
                    int finalMS = XtoMs(initialX - (x));
                    moveSelectedElement(finalMS);
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // A finished drag tells the host that the music moved or was clipped.
                if ((isDraggingSelected || isMovingClipEnd) && callback != null)
                    callback.onScroll(currentTimeMs, true);
                // Flags are cleared only after the callback check, so it fires only for gestures
                // that began on the handle or the element.
                isDraggingSelected = false;
                isMovingClipEnd = false;
                invalidate();

                return true;
            case MotionEvent.ACTION_OUTSIDE:
                return true;
        }

        return super.onTouchEvent(event);
    }

    /**
     * Recomputes the design rectangle, playhead triangle and end handle from current state on
     * every draw, so changes to startsAtMs, endClipOffsetMs or timeX need only an invalidate.
     */
    private void refresh() {

        designRect.left = MsToX(0);
        designRect.right = MsToX(design.getEndMs());
        designRect.top = designTopY;
        designRect.bottom = height;

        trianglePath.reset();
        trianglePath.moveTo((float) timeX - dp4, 0);
        trianglePath.lineTo((float) timeX + dp4, 0);
        trianglePath.lineTo((float) timeX, dp4);
        trianglePath.lineTo((float) timeX - dp4, 0);
        trianglePath.close();

        if (design.musicElement != null) {

            // The handle's left edge sits endClipOffsetMs before the design's end, so a larger
            // offset moves it left.
            endClipRect.left = MsToX(design.getEndMs() - getDesignMusic().endClipOffsetMs);
            endClipRect.top = layerTopY;
            endClipRect.right = MsToX(design.getEndMs() - getDesignMusic().endClipOffsetMs) + dp32;
            endClipRect.bottom = layerBottomY;
        }

    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (design == null) {
            return;
        }

        refresh();

        // The design background goes first so the music, handle and markings paint over it.
        canvas.drawRoundRect((float) designRect.left, (float) designRect.top, (float) designRect.right, designRect.bottom, 10, 10, designBackPaint);

        if (design.hasMusic()) {//if has music elements draw them
            //Draw background element
            if (isDraggingSelected) {
                canvas.drawRoundRect(getElementRect(), 4, 4, elementShadeSelectedPaint);
            } else {
                canvas.drawRoundRect(getElementRect(), 4, 4, elementBackPaint);
            }

            //Wave line
            int offsetDuration = getDesignMusic().startsAtMs;//offset in ms, when drawing first wave line

            // Bar i starts at its sample time minus startsAtMs; with 100 ms samples and startsAtMs
            // 1500, bar 20 lands at 500 ms on the design timeline.
            for (int i = 0; i < amplitudesData.size(); i++) {

                int xCord = MsToX(i * sampleSizeMs - offsetDuration);


                if (xCord > startClipRect.right && xCord < endClipRect.left) {//only draw it while its inside the element (doesn't overflow)

                    if (timeX > xCord && timeX < xCord + dp4) {//if time overlap this element
                        // Bars are dp4 wide and reach the scaled amplitude above and below
                        // designCenterY; the one under the playhead uses the highlight paint.
                        canvas.drawRoundRect(xCord, designCenterY - amplitudesData.get(i), xCord + dp4, designCenterY + amplitudesData.get(i), 4, 4, waveSelectedPaint);

                    } else {
                        canvas.drawRoundRect(xCord, designCenterY - amplitudesData.get(i), xCord + dp4, designCenterY + amplitudesData.get(i), 4, 4, wavePaint);

                    }

                }
            }


            // The handle darkens while dragged, and a smaller bar inset dp8 from its left and dp16
            // from the other sides marks the grip.
            if (isMovingClipEnd) {
                canvas.drawRoundRect(endClipRect, 4, 4, clipSelectedPaint);
            } else {
                canvas.drawRoundRect(endClipRect, 4, 4, clipPaint);
            }
            canvas.drawRoundRect((float) endClipRect.left + dp8, (float) endClipRect.top + dp16, (float) endClipRect.right - dp16, (float) endClipRect.bottom - dp16, 4, 4, clipCenterPaint);

        }
        //draw top time markings background
        canvas.drawRect(0, 0, width, designTopY, backPaint);

        //draw time markings
        int markings = 5;
        // Six labels split the duration into fifths, and integer division truncates before the
        // multiplication by 1000: a 12 s design puts the first label at 2000 ms, not 2400. The
        // band painted just before covers anything drawn above designTopY.
        for (int i = 0; i <= markings; i++) {
            int x_pos = MsToX(design.getDuration() * i / markings * 1000);
            canvas.drawText(formatTime(design.getDuration() * i / markings * 1000), x_pos, durationMarkingsY, timePaint);
        }

        //draw time line
        canvas.drawLine(timeX, dp4 - 1, timeX, height, timeLinePaint);
        // The triangle is drawn last so it stays on top of the label band.
        canvas.drawPath(trianglePath, timeLineTrianglePaint);

    }

    /**
     * Clamps to zero so the music never begins after the design's start; only this lower bound is
     * enforced, and the value goes straight into the shared DesignMusic.
     */
    private void moveSelectedElement(int newMs) {
        //make sure it doesn't overflow at the start
        if (newMs < 0) {
            newMs = 0;
        }

        getDesignMusic().startsAtMs = newMs;

        invalidate();
    }

    /**
     * A result of exactly zero leaves the offset unchanged, while a negative one is stored as
     * zero; positive values are stored directly and shown on the next draw.
     */
    private void setEndClippingOffset(int newMs) {
        if (newMs == 0) {
            return;
        }
        //make sure it doesn't overflow at the start
        if (newMs < 0) {
            newMs = 0;
        }

        getDesignMusic().endClipOffsetMs = newMs;

        invalidate();
    }

    /**
     * Returns the shared tempRect, so callers must use it before the next call. Horizontally the
     * music spans its full duration starting startsAtMs before the design start, trimmed to
     * startClipRect.right and endClipRect.left; vertically it fills LayerHeight around
     * designCenterY.
     */
    public RectF getElementRect() {

        tempRect.left = MsToX(-getDesignMusic().startsAtMs);
        tempRect.right = MsToX(-getDesignMusic().startsAtMs + (int) getDesignMusic().music.getDurationMs());
        tempRect.top = designCenterY - (LayerHeight / 2);
        tempRect.bottom = designCenterY + (LayerHeight / 2);

        if (tempRect.left < startClipRect.right) {
            tempRect.left = startClipRect.right;
        }

        if (tempRect.right > endClipRect.left) {
            tempRect.right = endClipRect.left;
        }
        return tempRect;
    }


    /**
     * Stores the playhead and redraws without calling the callback, so updates through setTimeMs
     * do not echo back to the host.
     */
    private void setCurrentTimeMs(int currentTimeMs, boolean fromUser) {
        this.currentTimeMs = currentTimeMs;
        timeX = MsToX(currentTimeMs);

        invalidate();
    }

    /**
     * change time marker position from external source
     */
    public void setTimeMs(int currentTimeMs) {
        setCurrentTimeMs(currentTimeMs, false);
    }

    /**
     * Formats milliseconds as seconds and hundredths: 2500 becomes "02:50" and 12345 becomes
     * "12:34".
     */
    public String formatTime(int intTime) {
        return String.format("%02d:%02d", intTime / 1000, intTime % 1000 / 10);
    }

    /**
     * Linear map from design time to pixels inside a dp36 margin on each side, with getDuration
     * scaled by 1000 to match milliseconds. Example: width 1072, dp36 = 36, a 10 s design and 5000
     * ms give 36 + 1000 * 5000 / 10000 = 536. Negative times land left of the margin; a design
     * with non-zero duration is required.
     */
    private int MsToX(int value) {
        return dp36 + (int) (((float) (width - dp72) * value / (design.getDuration() * 1000f)));
    }

    private float toCanvasY(float y) {
        return designTopY + y;
    }

    /**
     * Inverse of MsToX; MsToX truncates to whole pixels, so converting there and back can lose up
     * to one pixel's worth of time.
     */
    private int XtoMs(float x) {
        return (int) (((x - dp36) * (design.getDuration()) * 1000f) / (width - dp72));
    }

    /**
     * The design must be set before reloadWave or drawing, since both read it directly.
     */
    public void setDesign(Design design) {
        this.design = design;
        reloadWave();
    }

    /**
     * Until the music is loaded this only redraws the timeline without a wave; the wave appears on
     * a later call after loading.
     */
    public void reloadWave() {
        if (!design.musicLoaded()) {//make sure music is loaded
            invalidate();//refresh anyway
            return;
        }
        Amplituda amplituda = new Amplituda(context);

        try {
            amplituda.processAudio(design.musicElement.music.localFile).compress(10).get(new AmplitudaSuccessListener<File>() {
                @Override
                public void onSuccess(AmplitudaResult<File> fileAmplitudaResult) {
                    // Let's get the amplitudes data :)
                    amplitudesDataRaw = fileAmplitudaResult.amplitudesAsList();
                    // Each sample covers the audio duration divided by the sample count; 30000 ms
                    // over 300 samples gives 100 ms per bar, which onDraw multiplies by the bar
                    // index.
                    sampleSizeMs = (int) (fileAmplitudaResult.getAudioDuration(AmplitudaResult.DurationUnit.MILLIS) / amplitudesDataRaw.size());
                    computeWave();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns Integer.MIN_VALUE for an empty list.
     */
    public int max(List<Integer> arrayList) {
        int max = Integer.MIN_VALUE;

        for (Integer i : arrayList) {
            max = Math.max(i, max);
        }
        return max;
    }

    /**
     * Returns the design's own music element, so edits through it change the design; refresh
     * checks it for null before building the handle.
     */
    public DesignMusic getDesignMusic() {
        return this.design.musicElement;
    }

    /**
     * Wraps the superclass state for the save and restore round trip; the extra int is written
     * after the super state and read back in the same order.
     */
    private static class SavedState extends BaseSavedState {
        int value;

        /**
         * The framework uses CREATOR to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            this.value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            super.writeToParcel(dest, flags);
            dest.writeInt(this.value);
        }

    }

    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        return new SavedState(superState);
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the state produced by onSaveInstanceState above; only the superclass
        // part is restored.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the host to receive the playhead time when the user finishes dragging the
     * music or its end handle, with fromUser true from those calls.
     */
    public interface Callback {

        void onScroll(int currentTimeMs, boolean fromUser);
    }
}
