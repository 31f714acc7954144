/*
 * Draws one design element on a horizontal timeline and lets the user move and trim it. The
 * playhead stays fixed at the view's center while content scrolls under it. MsToX turns times into
 * timeline pixels (60dp per second, times zoomX), and toCanvasX shifts them by offsetX, the
 * playhead's scroll distance from the design start. onMeasure caches sizes, and onDraw rebuilds
 * the design and handle rectangles each frame. onTouchEvent hit-tests those rectangles to choose
 * one drag mode: scrolling the timeline, moving the element, or dragging its start or end clip
 * handle. Scrolls are reported through Callback.onScroll and finished element edits through
 * Callback.onEdited. Drawing and touch do nothing until setDesign has supplied a design.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen;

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

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.helpers.MathHelper;

public class TrimView extends View {
    //----------------VARIABLES----------------------
    Context context;
    int width, height;
    int centerX, centerY;
    /**
     * Pixel equivalents of fixed dp amounts, computed once in init.
     */
    int dp16, dp4, durationMarkingsY, dp8, dp64, dp12, dp42, dp32;
    /**
     * Set to 72dp in init, then replaced with 40% of the measured height on every measure pass.
     */
    int LayerHeight;
    /**
     * Top of the design strip: the time-label height plus 16dp, leaving a band above it for the
     * second markings.
     */
    int designTopY;

    int elementClipCircleRadiusSelected;
    int elementClipCircleRadius;
    Path trianglePath;


    Design design;
    DesignElement element;
    private Paint timeLinePaint;
    private Paint timeLineTrianglePaint;
    private Paint timePaint;
    private Paint backPaint;
    private Paint designBackPaint;
    private Paint elementTextPaint;
    private Paint elementPaint;
    private Paint clipPaint;
    private Paint clipCenterPaint;
    private Paint redTestPaint;

    private Paint elementShadePaint;
    private Paint elementShadeSelectedPaint;
    private Paint elementBackPaint;
    private Paint elementSelectedPaint;
    private Paint elementBackSelectedPaint;
    private Paint clipSelectedPaint;
    private Paint shadePaint;


    public Callback callback;
    int elementTextHeight;

    /**
     * Scale factor shared by MsToX and XtoMs; at 1 the timeline uses 60dp per second of design
     * time.
     */
    float zoomX = 1;
    /**
     * Scroll position in timeline pixels. The design time under the centered playhead is
     * XtoMs(offsetX), and setCurrentTime keeps it between 0 and the design end.
     */
    float offsetX = 0;
    //User Actions
    boolean isDragging = false;
    /**
     * Drag modes chosen on ACTION_DOWN, where exactly one is set per gesture; all are cleared on
     * up or cancel.
     */
    boolean isDraggingSelected = false;
    boolean isMovingClipStart = false;
    boolean isMovingClipEnd = false;

    RectF designRect = new RectF();
    /**
     * Scratch rectangle returned by all three element-rect getters, so each result is overwritten
     * by the next getter call.
     */
    RectF tempRect = new RectF();
    /**
     * Handle hit areas, rebuilt in refresh during each draw, so touches are tested against the
     * last drawn frame. Before the first draw they are empty and match no touch.
     */
    RectF startClipRect = new RectF();
    RectF endClipRect = new RectF();
    RectF testRect = new RectF(10, 10, 100, 100);
    /**
     * Drag anchor set on ACTION_DOWN. It combines the touch x with the dragged value, so
     * ACTION_MOVE recovers the new value by subtraction.
     */
    float initialX;


    //----------------INITIALIZATION-----------------------

    public TrimView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public TrimView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }


    /**
     * Builds every paint and cached dp size once, so onDraw allocates no paints.
     */
    private void init(Context c, AttributeSet attrs) {
        setSaveEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);

        setBackgroundColor(Color.TRANSPARENT);

        backPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        backPaint.setColor(ContextCompat.getColor(c, R.color.colorPrimaryDark));

        shadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        shadePaint.setColor(ContextCompat.getColor(c, R.color.colorPrimaryDark));
        shadePaint.setAlpha(80);

        redTestPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTestPaint.setColor(ContextCompat.getColor(c, R.color.colorDelete));


        timeLinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLinePaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));
        timeLinePaint.setStrokeWidth(c.getResources().getDimension(R.dimen.timeline_stroke_Width));
        timeLinePaint.setStyle(Paint.Style.STROKE);
        timeLinePaint.setAlpha(100);

        timeLineTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLineTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeLineTrianglePaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));
        timeLineTrianglePaint.setAlpha(100);

        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));
        timePaint.setTextSize(MathHelper.convertDpToPixel(12, c));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setAlpha(80);

        elementTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementTextPaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));
        elementTextPaint.setTextSize(MathHelper.convertDpToPixel(14, c));
        elementTextPaint.setTextAlign(Paint.Align.LEFT);

        elementPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementPaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));
        elementPaint.setStrokeWidth(c.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementPaint.setStyle(Paint.Style.STROKE);

        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setColor(ContextCompat.getColor(c, R.color.colorSecondary));

        clipSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipSelectedPaint.setColor(ContextCompat.getColor(c, R.color.colorSecondaryDark));

        clipCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipCenterPaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));


        elementShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadePaint.setColor(ContextCompat.getColor(c, R.color.colorPrimaryLight));

        elementShadeSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadeSelectedPaint.setColor(ContextCompat.getColor(c, R.color.colorSecondaryLight));

        elementBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackPaint.setColor(ContextCompat.getColor(c, R.color.primaryIconColor));
        elementBackPaint.setAlpha(30);
        elementBackPaint.setStrokeWidth(c.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackPaint.setStyle(Paint.Style.STROKE);

        elementSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementSelectedPaint.setColor(ContextCompat.getColor(c, R.color.colorSecondary));
        elementSelectedPaint.setStrokeWidth(c.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementSelectedPaint.setStyle(Paint.Style.STROKE);

        elementBackSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackSelectedPaint.setColor(ContextCompat.getColor(c, R.color.colorSecondary));
        elementBackSelectedPaint.setAlpha(30);
        elementBackSelectedPaint.setStrokeWidth(c.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackSelectedPaint.setStyle(Paint.Style.STROKE);

        designBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        designBackPaint.setColor(ContextCompat.getColor(c, R.color.colorPrimary));


        dp16 = MathHelper.convertDpToPixel(16, c);
        dp8 = MathHelper.convertDpToPixel(8, c);
        dp12 = MathHelper.convertDpToPixel(12, c);
        dp4 = MathHelper.convertDpToPixel(4, c);
        dp64 = MathHelper.convertDpToPixel(64, c);
        dp42 = MathHelper.convertDpToPixel(42, c);
        dp32 = MathHelper.convertDpToPixel(32, c);

        LayerHeight = MathHelper.convertDpToPixel(72, c);

        elementClipCircleRadiusSelected = MathHelper.convertDpToPixel(16, c);
        elementClipCircleRadius = MathHelper.convertDpToPixel(8, c);
    }

    /**
     * Recomputes layout values from the measured size. onMeasure calls it after
     * setMeasuredDimension, so getMeasuredWidth and getMeasuredHeight are current.
     */
    private void refreshMeasurements() {
        //Set Measurements
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerY = height / 2;
        centerX = width / 2;


        Rect r = new Rect();
        // Sample strings are measured only to get the label and description text heights.
        timePaint.getTextBounds("00:00", 0, 5, r);
        durationMarkingsY = r.height();

        elementTextPaint.getTextBounds("text", 0, 4, r);
        elementTextHeight = r.height();


        designTopY = durationMarkingsY + dp16;
        trianglePath = new Path();
        // Playhead marker: a downward triangle 8dp wide and 4dp tall at the top center.
        trianglePath.moveTo(centerX - dp4, 0);
        trianglePath.lineTo(centerX + dp4, 0);
        trianglePath.lineTo(centerX, dp4);
        trianglePath.lineTo(centerX - dp4, 0);
        trianglePath.close();

        //Layer Height
        LayerHeight = (int) (height * 0.4f);


    }

    /**
     * The desired size is only the padding, so an exact spec gives the spec size, while
     * wrap_content or an unspecified spec shrinks the view to its padding.
     */
    private int measureHeight(int measureSpec) {

        int padding = getPaddingTop() + getPaddingBottom();

        return resolveSizeAndState(padding, measureSpec, 0);
    }

    private int measureWidth(int measureSpec) {
        int padding = getPaddingLeft() + getPaddingRight();

        return resolveSizeAndState(padding, measureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));

        refreshMeasurements();
    }
    //  ----------------TOUCH RESPONSES-----------------------

    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // With no design there is nothing to hit-test, but the gesture is still consumed.
        if (design == null) return true;
        boolean handled = false;
        // Stops ancestors from intercepting the gesture, so horizontal drags stay with this view.
        getParent().requestDisallowInterceptTouchEvent(true);

        //CheckTouchEvent
        int action = event.getActionMasked();
        float touchX = event.getX();
        float touchY = event.getY();

        int lastTouchX = (int) touchX;
        int lastTouchY = (int) touchY;
        switch (action) {
            // Hit tests run in priority order: start handle, end handle, then the element body. A
            // touch anywhere else scrolls the timeline.
            case MotionEvent.ACTION_DOWN:

                //check
                if (startClipRect.contains(lastTouchX, lastTouchY)) {
                    //Start dragging start clip
                    initialX = lastTouchX - MsToX(element.getStartClipOffsetMs(design.fps));
                    // initialX is the touch x minus the current start offset in pixels, so a move
                    // sets the offset to XtoMs(touchX - initialX). At 120px per second with a
                    // 500ms offset and touch-down at 400, initialX is 340, and dragging to 460
                    // gives 1000ms.
                    isMovingClipStart = true;

                } else if (endClipRect.contains(lastTouchX, lastTouchY)) {
                    //Start dragging end clip
                    isMovingClipEnd = true;
                    // The end offset grows as the finger moves left, because a move computes
                    // XtoMs(initialX - touchX). With offset 0 and touch-down at 800, dragging to
                    // 680 gives 1000ms at 120px per second.
                    initialX = lastTouchX + MsToX(element.getEndClipOffsetMs(design.fps));
                } else {
                    // Loopable elements are grabbed only by their clipped span; other elements by
                    // their full span from start to end.
                    if (element.isLoopable()) {
                        if (getElementClipRect().contains(lastTouchX, lastTouchY)) {
                            //Start dragging the element
                            initialX = lastTouchX - MsToX(element.getStartsAtMs(design.fps));
                            // The anchor keeps the grab point relative to the element start, so
                            // the element follows the finger without jumping.
                            isDraggingSelected = true;
                        } else {
                            //Start dragging the timeline
                            isDragging = true;
                            // initialX is offsetX plus the touch x, so a move sets offsetX to
                            // initialX - touchX. With offsetX 120 and touch-down at 300, dragging
                            // to 360 scrolls to 60, moving the content right with the finger.
                            initialX = getCurrentTimeX() + lastTouchX;
                        }
                    } else {
                        if (getElementRect().contains(lastTouchX, lastTouchY)) {
                            //Start dragging the element
                            initialX = lastTouchX - MsToX(element.getStartsAtMs(design.fps));
                            isDraggingSelected = true;
                        } else {
                            //Start dragging the timeline
                            isDragging = true;
                            initialX = getCurrentTimeX() + lastTouchX;
                        }
                    }

                }

                handled = true;
                break;
            // Only the mode set on ACTION_DOWN is true here, so each move event updates one value.
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    setCurrentTime(initialX - lastTouchX, true);
                }
                if (isMovingClipEnd) {
                    setEndClippingOffset(XtoMs(initialX - lastTouchX));
                }
                if (isMovingClipStart) {
                    setStartClippingOffset(XtoMs(lastTouchX - initialX));
                }
                if (isDraggingSelected) {
                    moveSelectedElement(XtoMs(lastTouchX - initialX));
                }
                handled = true;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing the finger ends every drag mode and redraws, so the handle colours
                // return to normal. A moved or clipped element is an undo step.
                if (isDraggingSelected || isMovingClipEnd || isMovingClipStart) callback.onEdited();
                isDragging = false;
                isDraggingSelected = false;
                isMovingClipEnd = false;
                isMovingClipStart = false;
                invalidate();
                handled = true;
                break;
            // Touches outside the view are consumed without changing any state.
            case MotionEvent.ACTION_OUTSIDE:
                handled = true;
                break;
            default:
                break;
        }

        // Only actions not listed above, such as extra pointers, fall through to the default View
        // handling.
        if (!handled) {
            handled = super.onTouchEvent(event);
        }
        return handled;
    }

    //----------------DRAW-----------------------
    private void refresh() {

        // Lays out the design strip from time 0 to the design end, plus two clip handles, each
        // 32dp wide and 64dp tall and centered on the strip. The start handle extends right of the
        // start clip and the end handle left of the end clip, so both sit inside the clipped span.
        if (design == null) return;
        designRect.left = toCanvasX(0);
        designRect.right = designRect.left + MsToX(design.getEndMs());
        designRect.top = toCanvasY(0);
        designRect.bottom = height;

        startClipRect.left = MsToCanvasX(element.getStartClipMs(design.fps));
        startClipRect.right = MsToCanvasX(element.getStartClipMs(design.fps)) + dp32;
        startClipRect.top = designRect.centerY() - dp32;
        startClipRect.bottom = designRect.centerY() + dp32;

        endClipRect.left = MsToCanvasX(element.getEndClipMs(design.fps)) - dp32;
        endClipRect.right = MsToCanvasX(element.getEndClipMs(design.fps));
        endClipRect.top = designRect.centerY() - dp32;
        endClipRect.bottom = designRect.centerY() + dp32;

    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Later layers paint over earlier ones, so the shading, the top marking band and the
        // playhead always appear above the element and its handles.
        if (design == null || element == null) return;

        //Refresh Measurements
        refresh();

        //Draw Design Rect
        canvas.drawRoundRect(designRect, 10, 10, designBackPaint);


        // Selected elements get secondary-colour outlines. Their fill switches to
        // elementShadeSelectedPaint only while the body is being dragged.
        if (element.isSelected) {
            //Draw selected element
            if (isDraggingSelected) {
                canvas.drawRoundRect(getElementClipRect(), 4, 4, elementShadeSelectedPaint);
            } else {
                canvas.drawRoundRect(getElementClipRect(), 4, 4, elementShadePaint);
            }
            // The faint back outline shows the untrimmed extent: the full span for ordinary
            // elements, and from the start time to the end clip for loopable ones.
            if (!element.isLoopable()) {
                //Draw back boundary
                canvas.drawRoundRect(getElementRect(), 4, 4, elementBackSelectedPaint);
            } else {
                //Draw back boundary
                canvas.drawRoundRect(getLoopableElementBackRect(), 4, 4, elementBackSelectedPaint);
            }


            //draw front element Boundary
            canvas.drawRoundRect(getElementClipRect(), 4, 4, elementSelectedPaint);
        } else {

            // Each getter rewrites tempRect, so every rectangle is drawn before the next getter
            // call.
            canvas.drawRoundRect(getElementClipRect(), 4, 4, elementShadePaint);

            if (!element.isLoopable()) {
                //Draw back boundary
                canvas.drawRoundRect(getElementRect(), 4, 4, elementBackPaint);
            } else {
                //Draw back boundary
                canvas.drawRoundRect(getLoopableElementBackRect(), 4, 4, elementBackPaint);
            }

            //draw element Boundary
            canvas.drawRoundRect(getElementClipRect(), 4, 4, elementPaint);
        }
        // The description begins 8dp right of the start handle, with its baseline on the strip's
        // vertical center.
        canvas.drawText(element.getDescription(), startClipRect.right + dp8, designRect.centerY(), elementTextPaint);


        //draw clips

        if (isMovingClipEnd) {
            canvas.drawRoundRect(endClipRect, 4, 4, clipSelectedPaint);
        } else {
            canvas.drawRoundRect(endClipRect, 4, 4, clipPaint);
        }
        // Grip bar 8dp wide and 32dp tall, set 8dp in from the clip edge of the handle.
        canvas.drawRoundRect(endClipRect.left + dp16, endClipRect.top + dp16, endClipRect.right - dp8, endClipRect.bottom - dp16, 4, 4, clipCenterPaint);


        if (isMovingClipStart) {
            canvas.drawRoundRect(startClipRect, 4, 4, clipSelectedPaint);
        } else {
            canvas.drawRoundRect(startClipRect, 4, 4, clipPaint);
        }
        // Same grip bar as the end handle, mirrored so it sits 8dp right of the start clip edge.
        canvas.drawRoundRect(startClipRect.left + dp8, startClipRect.top + dp16, startClipRect.right - dp16, startClipRect.bottom - dp16, 4, 4, clipCenterPaint);

        //Shading
        canvas.drawRect(0, 0, designRect.left, designRect.bottom, shadePaint);
        // Translucent shading darkens the time before 0 and after the design end.
        canvas.drawRect(designRect.right, 0, width, designRect.bottom, shadePaint);

        //markings back
        canvas.drawRect(0, 0, width, designTopY, backPaint);

        //Draw markings (time)
        for (int i = 0; i <= design.getDuration(); i++) {
            // One label per whole second, from 0 through design.getDuration(). Labels are centre
            // aligned, so each centers on its second's canvas x.
            int ms = i * 1000;
            canvas.drawText(formatTime(ms), toCanvasX(MsToX(ms)), durationMarkingsY, timePaint);
        }

        //Draw Time line
        canvas.drawLine(centerX, dp4 - 1, centerX, height, timeLinePaint);
        canvas.drawPath(trianglePath, timeLineTrianglePaint);

    }

    //----------------USER ACTION RESPONSES-----------------------

    private void moveSelectedElement(int touchTimeMs) {
        // Snaps the new start time, then stores it in frames. Within the snap threshold of 0 it
        // becomes 0, and within the threshold of any start or end clip in design.elements it takes
        // that edge, with later list entries overriding earlier snaps. The comparisons are strict,
        // so a value exactly at the threshold distance does not snap. For example, with a 100ms
        // threshold, dropping at 2950ms near an end clip at 3000ms gives 3000ms.
        int newMs = touchTimeMs;

        if (newMs < Config.SNAP_THRESHOLD_LAYERS_MS & newMs > -Config.SNAP_THRESHOLD_LAYERS_MS) {
            newMs = 0;
        }
        for (int i = 0; i < design.elements.size(); i++) {
            DesignElement e = design.elements.get(i);
            if (newMs < e.getEndClipMs(design.fps) + Config.SNAP_THRESHOLD_LAYERS_MS && newMs > e.getEndClipMs(design.fps) - Config.SNAP_THRESHOLD_LAYERS_MS) {
                newMs = e.getEndClipMs(design.fps);
            }

            if (newMs < e.getStartClipMs(design.fps) + Config.SNAP_THRESHOLD_LAYERS_MS && newMs > e.getStartClipMs(design.fps) - Config.SNAP_THRESHOLD_LAYERS_MS) {
                newMs = e.getStartClipMs(design.fps);
            }
        }

        // getFrameNum converts the snapped millisecond value into the design's frame count before
        // it is stored.
        element.setStartsAtFrame(design.getFrameNum(newMs));

        invalidate();
    }

    private void setEndClippingOffset(int touchTimeMs) {
        // Loopable elements accept any offset, including negative ones. Others are clamped to
        // between 0 and the element duration, and an exact 0 returns without storing or redrawing.
        int newMs = touchTimeMs;

        if (!element.isLoopable()) {
            //if this is not a loopable video, dont allow any end clips below 0
            if (newMs == 0) return;
            if (newMs < 0) newMs = 0;
            if (newMs > element.getDurationMs(design.fps)) {
                newMs = element.getDurationMs(design.fps);
            }
        }
        // Stored as frames via getFrameNum, like the start offset.
        element.setEndClipOffset(design.getFrameNum(newMs));

        invalidate();
    }

    private void setStartClippingOffset(int touchTimeMs) {
        // Applies to every element type: an exact 0 leaves the current offset unchanged, negatives
        // become 0, and values past the duration are capped. For a 4000ms element, dragging to
        // 4500ms stores 4000ms.
        int newMs = touchTimeMs;
        if (newMs == 0) return;
        if (newMs < 0) newMs = 0;
        if (newMs > element.getDurationMs(design.fps)) {
            newMs = element.getDurationMs(design.fps);
        }
        element.setStartClipOffset(design.getFrameNum(newMs));
        invalidate();
    }

    //----------------DATA MANIPULATION-----------------------

    public RectF getElementRect() {
        // Full unclipped span from startsAt to endsAt, 64dp tall around the strip center.
        tempRect.left = MsToCanvasX(element.getStartsAtMs(design.fps));
        tempRect.right = MsToCanvasX(element.getEndsAtMs(design.fps));
        tempRect.top = designRect.centerY() - dp32;
        tempRect.bottom = designRect.centerY() + dp32;
        return tempRect;
    }

    public RectF getLoopableElementBackRect() {
        // Span from the element start to its end clip, used as the back outline for loopable
        // elements.
        tempRect.left = MsToCanvasX(element.getStartsAtMs(design.fps));
        tempRect.right = MsToCanvasX(element.getEndClipMs(design.fps));
        tempRect.top = designRect.centerY() - dp32;
        tempRect.bottom = designRect.centerY() + dp32;
        return tempRect;
    }

    public RectF getElementClipRect() {
        // Visible trimmed span from start clip to end clip; also the body hit area for loopable
        // elements.
        tempRect.left = MsToCanvasX(element.getStartClipMs(design.fps));
        tempRect.right = MsToCanvasX(element.getEndClipMs(design.fps));
        tempRect.top = designRect.centerY() - dp32;
        tempRect.bottom = designRect.centerY() + dp32;
        return tempRect;
    }

    /**
     * The playhead's timeline position is just the scroll offset, because the playhead is drawn at
     * a fixed center.
     */
    public float getCurrentTimeX() {
        return offsetX;
    }

    /**
     * Stores x as the scroll offset, redraws, and reports the time under the playhead.
     * Programmatic calls report too, with byUser false. At 120px per second, a 5000ms design caps
     * x at 600, which is reported as 5000ms.
     */
    public void setCurrentTime(float x, boolean byUser) {
        if (design == null) {
            return;
        }
        // Clamped to [0, design end in pixels].
        if (x < 0) x = 0;
        if (x > MsToX(design.getEndMs())) {
            x = MsToX(design.getEndMs());
        }
        this.offsetX = x;
        invalidate();
        if (this.callback != null) this.callback.onScroll(XtoMs(x), byUser);
    }

    private void setCurrentTimeMs(int timeMs, boolean byUser) {
        setCurrentTime(MsToX(timeMs), byUser);
    }

    /**
     * Ignored while the user scrolls the timeline, so playback cannot pull the content from under
     * the finger. Element and handle drags still follow playback.
     */
    public void setTimeMs(int timeMs) {
        if (isDragging) return;
        setCurrentTimeMs(timeMs, false);
    }

    /**
     * Prints seconds and hundredths: 2500ms gives 02:50 and 3000ms gives 03:00. Seconds above 99
     * print with more digits.
     */
    public String formatTime(int millis) {
        return String.format("%02d:%02d", millis / 1000, millis % 1000 / 10);
    }

    //  ----------------COORDINATE CONVERSION FUNCTIONS-----------------------

    private int MsToX(int ms) {
        // At a density where 60dp is 120px, 1500ms maps to 180px; the int cast truncates fractions
        // of a pixel.
        return (int) ((ms / 1000f) * MathHelper.convertDpToPixel(60, context) * zoomX);
    }

    private float toCanvasX(float x) {
        // Timeline pixel offsetX lands at centerX, where the playhead is drawn; other times shift
        // by their distance from it.
        return centerX - offsetX + x;
    }

    private float toCanvasY(float y) {
        // Timeline y is measured down from the top of the design strip.
        return designTopY + y;
    }

    private float MsToCanvasX(int ms) {
        return toCanvasX(MsToX(ms));
    }

    private int XtoMs(float x) {
        // Inverse of MsToX, truncating toward zero: 180px at 120px per second gives 1500ms. A ms
        // to x to ms round trip can drift by up to one pixel's worth of time.
        return (int) ((1000 * x) / (MathHelper.convertDpToPixel(60, context) * zoomX));
    }

    //----------------VARIABLES GETTER AND SETTERS-----------------------

    public void setDesign(Design d, DesignElement element) {
        // Must run before drawing or touch do anything. It resets no scroll or drag state.
        this.design = d;
        this.element = element;
    }


    //----------------VIEW SAVE STATE-----------------------
    @Override
    public Parcelable onSaveInstanceState() {
        //begin boilerplate code that allows parent classes to save state
        Parcelable superState = super.onSaveInstanceState();

        // Only the superclass state is wrapped, so scroll position and drag modes start over after
        // a restore.
        SavedState ss = new SavedState(superState);

        return ss;
    }

    /**
     * Expects the SavedState built by onSaveInstanceState; any other Parcelable fails the cast.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // It's important to always call the super method.
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }


    /**
     * Parcelable wrapper that appends one int after the superclass state.
     */
    private static class SavedState extends BaseSavedState {
        int value;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            // Reads the int after the superclass state, in the same order writeToParcel writes
            // them.
            this.value = in.readInt();
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeInt(this.value);
        }

        //required field that makes Parcelables from a Parcel
        public static final Parcelable.Creator<SavedState> CREATOR =
                new Parcelable.Creator<SavedState>() {
                    public SavedState createFromParcel(Parcel in) {
                        return new SavedState(in);
                    }

                    public SavedState[] newArray(int size) {
                        return new SavedState[size];
                    }
                };


    }

    /**
     * Set by the hosting screen. The scroll and edit events from touches and setCurrentTime are
     * delivered through it.
     */
    public void setCallback(TrimView.Callback callback) {
        this.callback = callback;
    }

    /**
     * onScroll carries the playhead time in ms and whether a touch caused it. onEdited fires once
     * when a move or clip drag ends.
     */
    public interface Callback {
        void onScroll(int timeMs, boolean byUser);

        void onEdited();
    }
}
