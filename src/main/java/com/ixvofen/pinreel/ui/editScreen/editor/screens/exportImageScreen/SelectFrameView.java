/*
 * A horizontally scrubbable timeline strip: a fixed line at the view's horizontal centre marks the
 * current time, and the design's span and per-second labels slide beneath it. Time maps to pixels
 * at 60dp per second times zoomX, so offsetX is both the scroll position and the selected time in
 * timeline pixels. Touch drags feed setCurrentTime and scrollY, and outside code feeds setTimeMs
 * during playback. Every setCurrentTime call redraws and reports milliseconds to the Callback.
 * setDesign must come before any positioning or drawing, since those read the design's end time,
 * duration and element count.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.exportImageScreen;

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

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.helpers.MathHelper;

public class SelectFrameView extends View {
    int width;
    int height;
    int centerY;
    int centerX;

    /**
     * Scale factor applied in both MsToX and XtoMs; the two must use the same value for time to
     * convert back and forth.
     */
    float zoomX = 1;
    /**
     * Distance in timeline pixels from the design start to the centre line, equal to MsToX of the
     * selected time.
     */
    float offsetX = 0;
    /**
     * Vertical scroll of the layer area in pixels, subtracted in toCanvasY.
     */
    float offsetY = 0;

    /**
     * Drag anchors captured on ACTION_DOWN: the scroll offset plus the touch point, so each move
     * can compute the new offset as anchor minus current touch.
     */
    float initialX;
    float initialY;
    /**
     * True from ACTION_DOWN until ACTION_UP or ACTION_CANCEL.
     */
    boolean isDragging = false;

    private Paint backPaint;
    private Paint shadePaint;
    private Paint timeLinePaint;
    private Paint timeLineTrianglePaint;
    private Paint timePaint;
    private Paint elementSelectedPaint;
    private Paint elementPaint;
    private Paint elementShadePaint;
    private Paint elementBackPaint;
    private Paint elementShadeSelectedPaint;
    private Paint designBackPaint;
    private Paint elementBackSelectedPaint;
    private Paint elementClipCirclePaint;
    private Paint elementTextPaint;
    private Paint redTestPaint;

    int durationMarkingsY;
    int dp16;
    int dp4;
    int dp8;
    int dp12;
    int LayerHeight;
    int elementClipCircleRadiusSelected;
    int elementClipCircleRadius;
    int elementTextHeight;
    int designTopY; // the top Y of the design rect

    RectF designRect = new RectF();
    RectF tempRect = new RectF();
    RectF startClipRect = new RectF();
    RectF endClipRect = new RectF();
    RectF testRect = new RectF(10, 10, 100, 100);


    Context context;

    Callback callback;
    Path trianglePath;
    Design design;

    public SelectFrameView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public SelectFrameView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, @Nullable AttributeSet attrs) {
        // Lets the framework call onSaveInstanceState for this view.
        setSaveEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor((ContextCompat.getColor(context, R.color.colorPrimaryDark)));

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryDark));
        shadePaint.setAlpha(80);

        redTestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTestPaint.setColor((ContextCompat.getColor(context, R.color.colorDelete)));

        timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLinePaint.setColor((ContextCompat.getColor(context, R.color.primaryIconColor)));
        timeLinePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_stroke_Width));
        timeLinePaint.setStyle(Paint.Style.STROKE);
        timeLinePaint.setAlpha(100);

        timeLineTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLineTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeLineTrianglePaint.setColor((ContextCompat.getColor(context, R.color.primaryIconColor)));
        timeLineTrianglePaint.setAlpha(100);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor((ContextCompat.getColor(context, R.color.primaryIconColor)));
        timePaint.setTextSize(MathHelper.convertDpToPixel(12, context));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setAlpha(80);

        elementTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementTextPaint.setColor((ContextCompat.getColor(context, R.color.primaryIconColor)));
        elementTextPaint.setTextSize(MathHelper.convertDpToPixel(14, context));
        elementTextPaint.setTextAlign(Paint.Align.LEFT);

        elementPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementPaint.setColor((ContextCompat.getColor(context, R.color.primaryIconColor)));
        elementPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementPaint.setStyle(Paint.Style.STROKE);

        elementClipCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementClipCirclePaint.setColor((ContextCompat.getColor(context, R.color.colorSecondary)));

        elementShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadePaint.setColor((ContextCompat.getColor(context, R.color.colorPrimaryLight)));

        elementShadeSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadeSelectedPaint.setColor((ContextCompat.getColor(context, R.color.colorSecondaryLight)));

        elementBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackPaint.setColor((ContextCompat.getColor(context, R.color.primaryIconColor)));
        elementBackPaint.setAlpha(30);

        elementBackPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackPaint.setStyle(Paint.Style.STROKE);

        elementSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementSelectedPaint.setColor((ContextCompat.getColor(context, R.color.colorSecondary)));
        elementSelectedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementSelectedPaint.setStyle(Paint.Style.STROKE);

        elementBackSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackSelectedPaint.setColor((ContextCompat.getColor(context, R.color.colorSecondary)));
        elementBackSelectedPaint.setAlpha(30);

        elementBackSelectedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackSelectedPaint.setStyle(Paint.Style.STROKE);

        designBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        designBackPaint.setColor((ContextCompat.getColor(context, R.color.colorPrimary)));

        // Pixel sizes are converted from dp once here rather than on every frame.
        dp16 = MathHelper.convertDpToPixel(16, context);
        dp8 = MathHelper.convertDpToPixel(8, context);
        dp12 = MathHelper.convertDpToPixel(12, context);
        dp4 = MathHelper.convertDpToPixel(4, context);
        LayerHeight = MathHelper.convertDpToPixel(42, context);
        elementClipCircleRadiusSelected = MathHelper.convertDpToPixel(8, context);
        elementClipCircleRadius = MathHelper.convertDpToPixel(4, context);
    }

    /**
     * Recomputes layout-dependent values; it runs from onMeasure, so the centre line and triangle
     * follow every size change.
     */
    private void refreshMeasurements() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerY = height / 2;
        centerX = width / 2;

        Rect r = new Rect();
        // The height of a sample label sets the baseline of the time labels and, plus 8dp, the top
        // of the design area.
        timePaint.getTextBounds("00:00", 0, 5, r);
        durationMarkingsY = r.height();

        elementTextPaint.getTextBounds("text", 0, 4, r);
        elementTextHeight = r.height();

        designTopY = durationMarkingsY + dp8;

        //triangle
        trianglePath = new Path();
        // A small downward-pointing triangle, 8dp wide and 4dp tall, capping the top of the centre
        // line.
        trianglePath.moveTo(centerX - dp4, 0);
        trianglePath.lineTo(centerX + dp4, 0);
        trianglePath.lineTo(centerX, dp4);
        trianglePath.lineTo(centerX - dp4, 0);
        trianglePath.close();
    }

    private int measureHeight(int measureSpec) {
        // Only padding is requested, so the view gets a real size only from an EXACTLY spec; under
        // AT_MOST it takes just its padding.
        return resolveSizeAndState(getPaddingTop() + getPaddingBottom(), measureSpec, 0);
    }

    private int measureWidth(int measureSpec) {
        return resolveSizeAndState(getPaddingLeft() + getPaddingRight(), measureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        refreshMeasurements();
    }


    /**
     * Drag horizontally to move the time line, vertically to scroll the layers
     *
     * @param event
     * @return
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps scrolling parents from taking over the gesture, since both horizontal and vertical
        // drags belong to this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        final int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Example: with offsetX 100 and a touch at x 300 the anchor is 400; moving to x
                // 250 sets offsetX to 150, so dragging left advances time.
                initialX = getCurrentTimeX() + x;
                initialY = offsetY + y;
                isDragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Both axes update on every move; setCurrentTime clamps and redraws, and
                    // scrollY applies its own limits.
                    setCurrentTime(initialX - x, true);
                    scrollY(initialY - y);
                }
                return true;
            case MotionEvent.ACTION_UP:
                isDragging = false;
                invalidate();
                return true;
            case MotionEvent.ACTION_OUTSIDE:
                return true;
            case MotionEvent.ACTION_CANCEL:
                isDragging = false;
                invalidate();
                return true;
            default:

        }
        return super.onTouchEvent(event);
    }

    /**
     * Places the design rectangle in canvas coordinates: it starts at the centre line minus
     * offsetX, spans MsToX of the end time, and is one LayerHeight tall per element, shifted by
     * offsetY.
     */
    private void refresh() {
        //design
        designRect.left = toCanvasX(0);
        designRect.right = MsToX(design.getEndMs()) + designRect.left;

        designRect.top = toCanvasY(0);
        designRect.bottom = toCanvasY(design.elements.size() * LayerHeight);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        //refresh data
        refresh();

        //design
        canvas.drawRoundRect(designRect, 10, 10, designBackPaint);

        //shade outside of design
        canvas.drawRect(0, 0, designRect.left, designRect.bottom, shadePaint);
        // The shade covers the canvas left of the design start and right of its end, down to the
        // design's bottom.
        canvas.drawRect(designRect.right, 0, width, designRect.bottom, shadePaint);

        //back of time markings panel
        canvas.drawRect(0, 0, width, designTopY, backPaint);

        // span markings -------------------------
        for (int i = 0; i <= design.getDuration(); i++) {
            // One label per second from 0 up to and including getDuration(), each centred on its x
            // because timePaint aligns text to the centre.
            int durationMs = i * 1000;
            canvas.drawText(formatTime(durationMs), toCanvasX(MsToX(durationMs)), durationMarkingsY, timePaint);
        }

        //time line
        canvas.drawLine(centerX, (dp4 - 1), centerX, height, timeLinePaint);

        //triangle last
        canvas.drawPath(trianglePath, timeLineTrianglePaint);

    }

    /**
     * Takes the wanted offset and limits it to between 0 and half the total layer height. Example:
     * 6 layers of 42dp make a 252dp stack and a largest offset of 126dp.
     */
    private void scrollY(float y) {
        if (y == 0) return;
        if (y < 0) y = 0;
        if (y == design.elements.size() * LayerHeight * 0.5f) return;
        if (y > design.elements.size() * LayerHeight * 0.5f) {
            y = design.elements.size() * LayerHeight * 0.5f;
        }
        // When the whole stack fits in the height below designTopY, no vertical scroll is applied.
        if ((height - designTopY) >= design.elements.size() * LayerHeight) {
            return;
        }
        //scroll
        offsetY = y;
    }

    /**
     * Get current time line X
     *
     * @return
     */
    public float getCurrentTimeX() {
        // The line stays at the view centre, so the scroll offset is also the line's position in
        // timeline pixels.
        return offsetX;
    }

    /**
     * Set current Time line
     *
     * @param x
     * @param isUser
     */
    public void setCurrentTime(float x, boolean isUser) {
        // Clamped to between 0 and MsToX of the end time so the line stays on the design. The
        // callback gets the clamped value converted back to ms, which truncation can leave
        // slightly below the input.
        if (x < 0) x = 0;
        if (x > MsToX(design.getEndMs())) {
            x = MsToX(design.getEndMs());
        }
        offsetX = x;
        invalidate();

        if (callback != null) {
            callback.onScroll(XtoMs(x), isUser);
        }
    }

    /**
     * Set Time line in milliseconds
     *
     * @param timeMs
     * @param isUser
     */
    private void setCurrentTimeMs(int timeMs, boolean isUser) {
        setCurrentTime(MsToX(timeMs), isUser);
    }

    /**
     * Public: Set Time line in milliseconds from external sources (when video plays)
     *
     * @param timeMs
     */
    public void setTimeMs(int timeMs) {
        // External updates are dropped while a finger is down, so playback cannot pull the line
        // away from the user's drag.
        if (isDragging) return;
        setCurrentTimeMs(timeMs, false);
    }

    public String formatTime(int milliSec) {
        // Seconds, a colon, then hundredths of a second, with no minutes split out: 1500 ms gives
        // "01:50" and 62340 gives "62:34".
        return String.format("%02d:%02d",
                (milliSec / 1000),
                (milliSec % 1000) / 10);
    }

    /**
     * Convert timeMs to X distance from the start of the timeline
     *
     * @param timeMs
     * @return
     */
    private int MsToX(int timeMs) {
        // At zoom 1 one second is 60dp, so 2500 ms gives 2.5 times 60dp, cast down to whole
        // pixels.
        return (int) (timeMs / 1000.0f * MathHelper.convertDpToPixel(60, context) * zoomX);
    }

    /**
     * Convert timeline X to X in canvas, taking scrolling into consideration
     *
     * @param x
     * @return
     */
    private float toCanvasX(float x) {
        // A timeline x equal to offsetX lands on centerX, which is why the centre line shows the
        // current time.
        return (centerX - offsetX) + x;
    }

    /**
     * Layer y 0 starts right below the time-label strip and moves up by the vertical scroll.
     */
    private float toCanvasY(float y) {
        return designTopY + (y - offsetY);
    }

    private float MsToCanvasX(int timeMs) {
        return toCanvasX(MsToX(timeMs));
    }

    /**
     * Convert timeline X distance to time in milliseconds
     *
     * @param x
     * @return
     */
    private int XtoMs(float x) {
        // Inverse of MsToX with truncation: where 60dp is 180px, x 270 gives 1500 ms.
        return (int) ((x * 1000.0f) / (MathHelper.convertDpToPixel(60, context) * zoomX));
    }

    /**
     * Needed before the view draws or is positioned, since refresh, onDraw, scrollY and
     * setCurrentTime read it.
     */
    public void setDesign(Design design) {
        this.design = design;
    }

    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code so parents can save state
        Parcelable superState = super.onSaveInstanceState();
        // Wraps the superclass state so the base View can restore its own part.
        SavedState ss = new SavedState(superState);

        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // The cast expects the SavedState produced by onSaveInstanceState above.
        SavedState ss = (SavedState) state;

        super.onRestoreInstanceState(ss.getSuperState());
    }

    /**
     * The int is written and read after the superclass fields, so the two orders must stay in
     * step.
     */
    private static class SavedState extends BaseSavedState {
        int value;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }

        /**
         * The framework looks up this static CREATOR field to rebuild SavedState from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR
                = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };

    }//END SAVE STATE

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Gets the selected time in ms after each setCurrentTime; isUser is true for touch drags and
     * false for setTimeMs.
     */
    public interface Callback {
        void onScroll(int currentMs, boolean isUser);
    }
}
