/*
 * Draws a horizontal, scrollable timeline for a design and turns touches on it into edits of that
 * design. Each element gets one row, the last list entry at the top, and an optional background
 * row sits below them all. The time under the fixed centre cursor is the horizontal scroll offset.
 * onTouchEvent feeds a gesture detector for taps and long presses, and itself handles drags:
 * scrolling the timeline, moving the selected element, or trimming its clip edges. These share the
 * offsets, the drag flags, selectedElementIndex and the hit rectangles that refresh() rebuilds on
 * every draw. setDesign must run before measuring or drawing, because nearly every method reads
 * design.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.core.view.GestureDetectorCompat;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.helpers.ImageMemoryCache;
import com.ixvofen.pinreel.helpers.MathHelper;

public class LayerView extends View {
    Context context;
    //Config
    float zoomX = 1;
    //Design
    Design design;
    /**
     * Position in design.elements of the selected element, or null when nothing is selected; it is
     * kept in step with each element's isSelected flag.
     */
    Integer selectedElementIndex;
    //Offsets and drags
    private GestureDetectorCompat mDetector;
    /**
     * Horizontal scroll in pixels from time zero; XtoMs(offsetX) is the current time shown under
     * the cursor at centerX.
     */
    float offsetX = 0;
    int centerX;
    /**
     * Vertical scroll in pixels; toCanvasY subtracts it so rows move up as it grows.
     */
    float offsetY = 0;
    int centerY;
    /**
     * Anchor captured on ACTION_DOWN; what it holds depends on which drag began, so ACTION_MOVE
     * recovers the right value only when paired with the matching flag below.
     */
    float initialX;
    float initialY;
    /**
     * At most one of the first four flags is set by a single ACTION_DOWN; isBackSelected can be
     * set together with isDragging.
     */
    boolean isDragging = false;
    boolean isDraggingSelected = false;
    boolean isMovingClipStart = false;
    boolean isMovingClipEnd = false;
    boolean isBackSelected = false;
    //Size
    int width;
    int height;
    //Measurements
    Path trianglePath;
    Path animationStartPath;
    Path animationEndPath;
    /**
     * Height of the time label text, also used as the label baseline, so labels sit flush with the
     * top edge.
     */
    int durationMarkingsY;
    int elementTextHeight;
    int dp2;
    int dp4;
    int dp6;
    int dp8;
    int dp12;
    int dp16;
    int dp24;
    int dp42;
    int dp1;
    /**
     * Canvas y of timeline position 0, below the time labels; rows are laid out from here and the
     * opaque top band hides anything scrolled above it.
     */
    int designTopY;
    int timeCircleRadius;
    int timeCircleMarkingsY;
    /**
     * Height of one element row in pixels (42dp); every row and hit rectangle is a multiple of it.
     */
    int LayerHeight;
    int elementClipCircleRadius;
    int elementClipCircleRadiusSelected;
    //Paint
    private Paint elementTextPaint;
    private Paint elementPaint;
    private Paint elementShadePaint;
    private Paint elementClipCirclePaint;
    private Paint elementSelectedPaint;
    private Paint elementBackPaint;
    private Paint elementBackSelectedPaint;
    private Paint elementShadeSelectedPaint;
    private Paint backPaint;
    private Paint shadePaint;
    private Paint designBackPaint;
    private Paint redTestPaint;
    private Paint timeLinePaint;
    private Paint animationPaint;
    private Paint animationBackPaint;
    private Paint timeLineTrianglePaint;
    private Paint timePaint;
    private Paint gradientPaint;
    private Paint clipPaint;
    private Paint clipSelectedPaint;
    private Paint clipCenterPaint;
    Callback callback;
    Drawable arrowLeft;
    Drawable arrowRight;

    /**
     * Unlike the attribute constructor, this one leaves the thumbnail memory cache untouched.
     */
    public LayerView(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    /**
     * Clears the shared thumbnail cache first, so thumbnails drawn by this view are regenerated
     * instead of reused from earlier entries under the same keys.
     */
    public LayerView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        ImageMemoryCache.getInstance().clearCache();
        init(context, attrs);
    }

    /**
     * Builds paints, icons and dp-to-pixel sizes once, so onDraw only allocates the arrow bounds
     * and bitmap source rects.
     */
    private void init(Context context, @Nullable AttributeSet attrs) {
        //Save state
        setSaveEnabled(true);
        //Background
        setBackgroundColor(Color.TRANSPARENT);
        setBackgroundColor(Color.TRANSPARENT);
        //Icons
        arrowLeft = ContextCompat.getDrawable(context, R.drawable.ic_baseline_keyboard_arrow_left_24);
        arrowRight = ContextCompat.getDrawable(context, R.drawable.ic_baseline_keyboard_arrow_right_24);
        //Init Paint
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
        animationBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animationBackPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        animationBackPaint.setStyle(Paint.Style.FILL);
        animationBackPaint.setAlpha(150);
        animationPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        animationPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        animationPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_stroke_Width));
        animationPaint.setStyle(Paint.Style.FILL);
        animationPaint.setAlpha(150);
        timeLineTrianglePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timeLineTrianglePaint.setStyle(Paint.Style.FILL_AND_STROKE);
        timeLineTrianglePaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        timeLineTrianglePaint.setAlpha(100);
        timePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        timePaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        timePaint.setTextSize(MathHelper.convertDpToPixel(12, context));
        timePaint.setTextAlign(Paint.Align.CENTER);
        timePaint.setAlpha(80);
        // gradientPaint
        gradientPaint = new Paint();
        gradientPaint.setDither(true);
        //clipPaint
        clipPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clipPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        clipPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        clipSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipSelectedPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        clipSelectedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        clipSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondaryDark));
        clipCenterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        clipCenterPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        //Element Paint
        elementTextPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementTextPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        elementTextPaint.setTextSize(MathHelper.convertDpToPixel(11, context));
        elementTextPaint.setTypeface(ResourcesCompat.getFont(context, R.font.montserrat_bold));
        elementTextPaint.setTextAlign(Paint.Align.LEFT);
        elementPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementPaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        elementPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementPaint.setStyle(Paint.Style.STROKE);
        elementClipCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementClipCirclePaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        elementShadePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadePaint.setColor(ContextCompat.getColor(context, R.color.colorPrimaryLight));
        elementShadeSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementShadeSelectedPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondaryLight));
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
        //Design Paint
        designBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        designBackPaint.setColor(ContextCompat.getColor(context, R.color.colorPrimary));
        //Init measurements
        dp6 = MathHelper.convertDpToPixel(6, context);
        dp16 = MathHelper.convertDpToPixel(16, context);
        dp8 = MathHelper.convertDpToPixel(8, context);
        dp12 = MathHelper.convertDpToPixel(12, context);
        dp4 = MathHelper.convertDpToPixel(4, context);
        dp42 = MathHelper.convertDpToPixel(42, context);
        dp24 = MathHelper.convertDpToPixel(24, context);
        dp2 = MathHelper.convertDpToPixel(2, context);
        dp1 = MathHelper.convertDpToPixel(1, context);
        timeCircleRadius = MathHelper.convertDpToPixel(1, context);
        LayerHeight = MathHelper.convertDpToPixel(42, context);
        elementClipCircleRadiusSelected = MathHelper.convertDpToPixel(8, context);
        elementClipCircleRadius = MathHelper.convertDpToPixel(4, context);
        //Init gesture detector
        mDetector = new GestureDetectorCompat(context, new MyGestureListener());
        //Thumbnail frame size
        frameSize.right = MathHelper.convertDpToPixel(59, context);
        frameSize.bottom = MathHelper.convertDpToPixel(26, context);
    }

    //    When layout changes
    private void refreshMeasurements() {
        //Refresh width and height
        width = this.getMeasuredWidth();
        // Runs from onMeasure, so the size read here is the one just set by setMeasuredDimension.
        height = this.getMeasuredHeight();
        //Refresh center values
        centerY = height / 2;
        centerX = width / 2;
        //Duration markings
        Rect bounds = new Rect();
        // The same bounds object is reused for the element text just below, so timeCircleMarkingsY
        // ends up as half the height of the element text, not of the time labels.
        timePaint.getTextBounds("00:00", 0, 5, bounds);
        durationMarkingsY = bounds.height();
        //Element text
        elementTextPaint.getTextBounds("text", 0, 4, bounds);
        elementTextHeight = bounds.height();
        //Design top
        designTopY = durationMarkingsY + dp16;
        //Time circle markings
        timeCircleMarkingsY = bounds.height() / 2;
        //TimeLine cursor
        trianglePath = new Path();
        // Small downward triangle at the top edge, dp4 wide on each side of centerX, marking the
        // time cursor.
        trianglePath.moveTo(centerX - dp4, 0);
        trianglePath.lineTo(centerX + dp4, 0);
        trianglePath.lineTo(centerX, dp4);
        trianglePath.lineTo(centerX - dp4, 0);
        trianglePath.close();
        //Animation start
        animationStartPath = new Path();
        //Animation end
        animationEndPath = new Path();
    }

    /**
     * Requests only the padding, so under an AT_MOST spec (wrap_content) the view collapses to its
     * padding; it needs an exact or match_parent size to show anything.
     */
    private int measureHeight(int measureSpec) {
        int result = 0;
        result = resolveSizeAndState(getPaddingTop() + getPaddingBottom(), measureSpec, 0);
        return result;
    }

    private int measureWidth(int measureSpec) {
        int result = 0;
        result = resolveSizeAndState(getPaddingLeft() + getPaddingRight(), measureSpec, 0);
        return result;
    }

    /**
     * Drives all drags. ACTION_DOWN chooses the gesture (start handle, end handle, selected body,
     * otherwise timeline scroll), ACTION_MOVE applies it, and release or cancel clears every flag.
     * The gesture detector sees each event first, so taps and long presses are handled in
     * parallel.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        refreshMeasurements();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Stops scrolling parents from taking over the gesture once this view has been touched.
        this.getParent().requestDisallowInterceptTouchEvent(true);
        mDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                //If there is a selected element
                if (selectedElementIndex != null) {
                    //if start clip is touched
                    if (startClipRect.contains(x, y)) {
                        // Stores x minus the current start offset, so on move XtoMs(x - initialX)
                        // equals the old offset plus the finger travel. Example: offset 60px, down
                        // at x=300, move to 330 gives initialX=240 and a new offset of 90px worth
                        // of ms.
                        initialX = x - MsToX(getSelectedElement().getStartClipOffsetMs(design.fps));
                        isMovingClipStart = true;
                        return true;
                    }
                    //if end clip is touched
                    else if (endClipRect.contains(x, y)) {
                        isMovingClipEnd = true;
                        // Sign is reversed for the end handle: on move XtoMs(initialX - x) grows
                        // as the finger goes left, trimming more from the end.
                        initialX = x + MsToX(getSelectedElement().getEndClipOffsetMs(design.fps));
                        return true;
                    }
                    //if the selected element body is clicked
                    else if (design.elements.get(selectedElementIndex).isLoopable()) {
                        if (getElementClipRect(design.elements.get(selectedElementIndex), selectedElementIndex).contains(x, y)) {
                            // The body is hit-tested with the clip rect for loopable elements and
                            // the full rect otherwise; on move XtoMs(x - initialX) is the
                            // element's new start time.
                            initialX = x - MsToX(design.elements.get(selectedElementIndex).getStartsAtMs(design.fps));
                            isDraggingSelected = true;
                            return true;
                        }
                    } else {
                        if (getElementRect(design.elements.get(selectedElementIndex), selectedElementIndex).contains(x, y)) {
                            initialX = x - MsToX(design.elements.get(selectedElementIndex).getStartsAtMs(design.fps));
                            isDraggingSelected = true;
                            return true;
                        }
                    }
                }
                //If there is no selected element yet and user clicked background
                else if (getBackgroundRect().contains(x, y)) {
                    // Set only when nothing is selected; the timeline drag below still starts, and
                    // the release fires onBackEdit however far the finger moved.
                    isBackSelected = true;
                }
                // Reached when no handle or body was hit, including with a selection. offsetX + x
                // stays constant during the drag, so initialX - x is the new offset: dragging
                // right lowers the time.
                initialX = getCurrentTimeX() + x;
                initialY = offsetY + y;
                isDragging = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (isDragging) {
                    // Timeline scrolling and vertical scrolling run together from the same anchor
                    // pair.
                    setCurrentTime(initialX - x, true);
                    scrollY(initialY - y);
                }

                if (selectedElementIndex != null) {

                    if (isMovingClipEnd) {
                        // Each trim or move is recomputed from the down anchor rather than
                        // accumulated, so rounding in XtoMs does not build up over many events.
                        setEndClippingOffset(XtoMs(initialX - x));
                    }
                    if (isMovingClipStart) {
                        setStartClippingOffset(XtoMs(x - initialX));
                    }
                    if (isDraggingSelected) {
                        moveSelectedElement(XtoMs(x - initialX));
                    }
                }
                return true;
            case MotionEvent.ACTION_UP:
                // Callback is not null-checked here or in the tap handlers, so setCallback must
                // run before the view receives touches.
                if (isBackSelected) {
                    callback.onBackEdit();
                }
                // The gesture's flags are then cleared as on a cancel.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                isDragging = false;
                isDraggingSelected = false;
                isMovingClipEnd = false;
                isMovingClipStart = false;
                isBackSelected = false;
                invalidate();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    /**
     * Loopable elements are hit only inside their clipped span, others anywhere in their full
     * span, matching the body test in ACTION_DOWN.
     */
    private boolean isTapOnElement(int elementIndex, int x, int y) {
        if (design.elements.get(elementIndex).isLoopable()) {
            if (getElementClipRect(design.elements.get(elementIndex), elementIndex).contains(x, y)) {
                return true;
            }
        } else {
            if (getElementRect(design.elements.get(elementIndex), elementIndex).contains(x, y)) {
                return true;
            }
        }
        return false;
    }


    /**
     * Rects below are rebuilt by refresh() at the start of each onDraw, so touch hit tests use the
     * geometry of the last frame drawn.
     */
    RectF designRect = new RectF();
    RectF tempRect = new RectF();
    /**
     * Handle hit areas reach dp24 outside the clip edge and dp16 inside it, overlapping the body,
     * which is why ACTION_DOWN tests them before the body.
     */
    RectF startClipRect = new RectF();
    RectF endClipRect = new RectF();
    /**
     * Visible handles: a dp16-wide tab sitting just outside each clip edge, drawn with an arrow
     * icon.
     */
    RectF startClipRectUi = new RectF();
    RectF endClipRectUi = new RectF();
    RectF animationRect = new RectF();
    Rect tempArrowRect;

    /**
     * Recomputes the design outline and, when something is selected, both handle rects from the
     * current scroll and clip times.
     */
    private void refresh() {
        //Design rect
        designRect.left = toCanvasX(0);
        designRect.right = designRect.left + MsToX(design.getEndMs());
        designRect.top = toCanvasY(0) - dp4;
        // Bottom covers every element row plus the background row, with two dp16 gaps added below.
        designRect.bottom = toCanvasY(LayerHeight * (design.elements.size() + 1)) + dp16 + dp16;
        //Start clip circle
        if (selectedElementIndex != null) {
            startClipRect.left = MsToCanvasX(getSelectedElement().getStartClipMs(design.fps)) - dp24;
            // Rows are flipped: index i is drawn in row (size - 1 - i). Example: with 3 elements,
            // index 0 starts at 2 * LayerHeight + dp4 below designTopY.
            startClipRect.top = toCanvasY((design.elements.size() - 1 - selectedElementIndex) * LayerHeight + dp4);
            startClipRect.right = MsToCanvasX(getSelectedElement().getStartClipMs(design.fps)) + dp16;
            startClipRect.bottom = toCanvasY((design.elements.size() - 1 - selectedElementIndex) * LayerHeight + LayerHeight - dp4);
            //endClip
            endClipRect.left = MsToCanvasX(getSelectedElement().getEndClipMs(design.fps)) - dp16;
            endClipRect.top = startClipRect.top;
            endClipRect.right = MsToCanvasX(getSelectedElement().getEndClipMs(design.fps)) + dp24;
            endClipRect.bottom = startClipRect.bottom;
            //Start clip circle Ui
            startClipRectUi.left = MsToCanvasX(getSelectedElement().getStartClipMs(design.fps)) - dp16;
            startClipRectUi.top = toCanvasY((design.elements.size() - 1 - selectedElementIndex) * LayerHeight + dp4);
            startClipRectUi.right = MsToCanvasX(getSelectedElement().getStartClipMs(design.fps));
            startClipRectUi.bottom = toCanvasY((design.elements.size() - 1 - selectedElementIndex) * LayerHeight + LayerHeight - dp4);
            //endClip Ui
            endClipRectUi.left = MsToCanvasX(getSelectedElement().getEndClipMs(design.fps));
            endClipRectUi.top = startClipRect.top;
            endClipRectUi.right = MsToCanvasX(getSelectedElement().getEndClipMs(design.fps)) + dp16;
            endClipRectUi.bottom = startClipRect.bottom;
        }
    }

    /**
     * Paints back to front: design outline, element rows with their thumbnails, selection
     * decorations, background row, shading outside the design span, the opaque top band, time
     * labels, then the cursor on top.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        // Must precede every use of designRect and the handle rects in this pass.
        refresh();
        //Draw design back rect
        canvas.drawRoundRect(designRect, 10, 10, designBackPaint);

        for (int i = 0; i < design.elements.size(); i++) {
            DesignElement element = design.elements.get(i);
            // Each row gets a filled shade over the clip span, a faint outline over the untrimmed
            // span (the full span, or start to clip end when loopable), then a solid outline over
            // the clip span.
            if (element.isSelected) {

                if (isDraggingSelected) {
                    canvas.drawRoundRect(getElementClipRect(element, i), 4, 4, elementShadeSelectedPaint);
                } else {
                    canvas.drawRoundRect(getElementClipRect(element, i), 4, 4, elementShadePaint);
                }
                if (!element.isLoopable()) {
                    canvas.drawRoundRect(getElementRect(element, i), 4, 4, elementBackSelectedPaint);
                } else {
                    canvas.drawRoundRect(getLoopableElementBackRect(element, i), 4, 4, elementBackSelectedPaint);
                }
                canvas.drawRoundRect(getElementClipRect(element, i), 4, 4, elementSelectedPaint);
            } else {
                canvas.drawRoundRect(getElementClipRect(element, i), 4, 4, elementShadePaint);
                if (!element.isLoopable()) {
                    canvas.drawRoundRect(getElementRect(element, i), 4, 4, elementBackPaint);
                } else {
                    canvas.drawRoundRect(getLoopableElementBackRect(element, i), 4, 4, elementBackPaint);
                }
                canvas.drawRoundRect(getElementClipRect(element, i), 4, 4, elementPaint);
            }
            //Draw element
            drawElementFrames(element, canvas, i);
        }

        // Handles and the animation bar are drawn after all rows so neighbouring rows cannot cover
        // them.
        if (selectedElementIndex != null) {
            //Draw appearance
            drawAnimationBar(getSelectedElement(), canvas);
            //Draw start Clip
            if (isMovingClipStart) {
                canvas.drawRoundRect(startClipRectUi, 4, 4, clipSelectedPaint);
            } else {
                canvas.drawRoundRect(startClipRectUi, 4, 4, clipPaint);
            }
            tempArrowRect = new Rect(
                    (int) startClipRectUi.centerX() - dp8,
                    (int) startClipRectUi.top + dp2,
                    (int) startClipRectUi.centerX() + dp8,
                    (int) startClipRectUi.bottom - dp2);
            arrowLeft.setBounds(tempArrowRect);
            arrowLeft.draw(canvas);
            //Draw end Clip
            if (isMovingClipEnd) {
                canvas.drawRoundRect(endClipRectUi, 4, 4, clipSelectedPaint);
            } else {
                canvas.drawRoundRect(endClipRectUi, 4, 4, clipPaint);
            }
            tempArrowRect = new Rect(
                    (int) endClipRectUi.centerX() - dp8,
                    (int) endClipRectUi.top + dp2,
                    (int) endClipRectUi.centerX() + dp8,
                    (int) endClipRectUi.bottom - dp2);
            arrowRight.setBounds(tempArrowRect);
            arrowRight.draw(canvas);
        }
        //Draw background
        if (design.hasBackground()) {
            // Outline colour alone shows selection; the fill is the same either way.
            if (isBackSelected) {
                canvas.drawRoundRect(getBackgroundRect(), 4, 4, elementShadePaint);
                canvas.drawRoundRect(getBackgroundRect(), 4, 4, elementSelectedPaint);
            } else {
                canvas.drawRoundRect(getBackgroundRect(), 4, 4, elementShadePaint);
                canvas.drawRoundRect(getBackgroundRect(), 4, 4, elementPaint);
            }
            // Label baseline is the background row's vertical centre offset by half the text
            // height, plus the same dp16 gap used by getBackgroundRect.
            canvas.drawText(context.getString(R.string.background), MsToCanvasX(0) + dp8, toCanvasY(design.elements.size() * LayerHeight + (LayerHeight + elementTextHeight) * 0.5f) + dp16, elementTextPaint);
        }

        //Draw shaded rects
        canvas.drawRect(0, 0, designRect.left, designRect.bottom, shadePaint);
        // Darkens the area outside time zero and the design end; the opaque band drawn next then
        // hides rows scrolled up under the time labels.
        canvas.drawRect(designRect.right, 0, width, designRect.bottom, shadePaint);
        //Draw back rect
        canvas.drawRect(0, 0, width, designTopY - dp4, backPaint);
        //Draw time markings
        for (int i = 0; i <= design.getDuration(); i++) {
            // Treats getDuration() as whole seconds: one label per second including both ends, so
            // a duration of 3 gives 00:00 to 03:00.
            String time = formatTime(i * 1000);
            canvas.drawText(time, toCanvasX(MsToX(i * 1000)), durationMarkingsY, timePaint);
        }
        //Draw circle time markings
        if (design.getDuration() > 1) {
            // Dots fall halfway between labels; a duration of 3 gives dots at 0.5, 1.5 and 2.5
            // seconds.
            for (int i = 0; i <= design.getDuration() - 1; i++) {
                canvas.drawCircle(toCanvasX(MsToX(500 + i * 1000)), timeCircleMarkingsY, timeCircleRadius, timePaint);
            }
        }
        //Draw time cursor
        canvas.drawLine(centerX, dp4 - 1, centerX, height, timeLinePaint);
        // Cursor line and triangle stay at centerX; only content moves under them as offsetX
        // changes.
        canvas.drawPath(trianglePath, timeLineTrianglePaint);
    }

    /**
     * Thumbnail size requested from elements; init overwrites right and bottom with 59dp by 26dp,
     * so the 60 set here is only the starting value.
     */
    RectF frameSize = new RectF(0, 0, 60, 60);
    RectF tempFrameImgBounds = new RectF();

    /**
     * Draws a thin strip along the bottom of the selected row marking its in, out and looping
     * animations, clipped to the row's clip span. Only the selected element is passed in, since
     * the clip uses selectedElementIndex.
     */
    public void drawAnimationBar(DesignElement element, Canvas canvas) {
        if (element.hasAnimation()) {
            // Save/restore pairs with the clip so the rows drawn after this are not clipped.
            int clipSaveCount = canvas.save();
            canvas.clipRect(getElementClipRect(element, selectedElementIndex), Region.Op.INTERSECT);
            //Appearance
            if (element.hasAnimation(Animation.TYPE_IN)) {
                // An in-animation shortens the strip from the left by its length, an out-animation
                // from the right.
                animationRect.left = MsToCanvasX(element.getStartClipMs(design.fps) + element.getAnimation(Animation.TYPE_IN).getTotalDurationMs());
            } else {
                animationRect.left = MsToCanvasX(element.getStartClipMs(design.fps));
            }
            // Strip is dp12 tall at the bottom of the row, taken from the start handle rect
            // refreshed this frame.
            animationRect.top = startClipRect.bottom - dp12;
            if (element.hasAnimation(Animation.TYPE_OUT)) {
                animationRect.right = MsToCanvasX(element.getEndClipMs(design.fps) - element.getAnimation(Animation.TYPE_OUT).getTotalDurationMs());
            } else {
                animationRect.right = MsToCanvasX(element.getEndClipMs(design.fps));
            }
            animationRect.bottom = startClipRect.bottom;
            canvas.drawRoundRect(animationRect, 4, 4, animationBackPaint);
            //Start appearance
            if (element.hasAnimation(Animation.TYPE_IN)) {
                // Triangle filling the gap left of the strip: it rises from the clip start to the
                // strip's top-left corner, picturing the in-animation ramp.
                animationStartPath.reset();
                animationStartPath.moveTo(animationRect.left, animationRect.top);
                animationStartPath.lineTo(animationRect.left, startClipRect.bottom);
                animationStartPath.lineTo(MsToCanvasX(element.getStartClipMs(design.fps)), animationRect.bottom);
                animationStartPath.close();
                canvas.drawPath(animationStartPath, animationPaint);
            }
            //End appearance
            if (element.hasAnimation(Animation.TYPE_OUT)) {
                animationEndPath.reset();
                animationEndPath.moveTo(animationRect.right, animationRect.top);
                animationEndPath.lineTo(animationRect.right, startClipRect.bottom);
                animationEndPath.lineTo(MsToCanvasX(element.getEndClipMs(design.fps)), animationRect.bottom);
                animationEndPath.close();
                canvas.drawPath(animationEndPath, animationPaint);
            }
            //Loops appearance
            if (element.hasAnimation(Animation.TYPE_NORMAL)) {
                // Marker times start one period in and grow before each draw, so the first dot
                // sits two periods after the clip start. Example: start 0, period 1000, end 3500
                // draws at 2000, 3000 and 4000; the clip hides the last.
                int time = element.getStartClipMs(design.fps) + element.getAnimation(Animation.TYPE_NORMAL).getTotalDurationMs();
                while (time < element.getEndClipMs(design.fps)) {
                    time += element.getAnimation(Animation.TYPE_NORMAL).getTotalDurationMs();
                    canvas.drawCircle(MsToCanvasX(time), animationRect.centerY(), dp4, animationPaint);
                }
            }
            //Restore clip
            canvas.restoreToCount(clipSaveCount);
        }
    }

    /**
     * Text elements show their description; others show one thumbnail per second of content, laid
     * out from the element's start and clipped to its trimmed span.
     */
    public void drawElementFrames(DesignElement element, Canvas canvas, int i) {
        if (!isLayerVisible(i)) {
            return;
        }

        //If text return
        if (element instanceof AnimationElement) {
            // For AnimationElement with any text property only the label is drawn, vertically
            // centred in the row, and no thumbnails.
            if (((AnimationElement) element).getPropertiesCount().totalText > 0) {
                canvas.drawText(element.getDescription(),
                        MsToCanvasX(element.getStartsAtMs(design.fps)) + dp8,
                        toCanvasY((design.elements.size() - 1 - i) * LayerHeight + (LayerHeight + elementTextHeight) * 0.5f),
                        elementTextPaint);
                return;
            }
        }

        //Draw image frames
        int clipSaveCount = canvas.save();
        canvas.clipRect(getElementClipRect(element, i), Region.Op.INTERSECT);
        //Create frame bitmap
        Bitmap frameBmp;
        // Whole seconds trimmed from the start, stepped back one so the partly trimmed second
        // still shows. Example at fps 30: a 45-frame trim gives 1, then 0.
        int startFrame = element.startClipOffsetFrames / design.fps;
        startFrame = startFrame > 0 ? startFrame - 1 : startFrame;

        // Seconds remaining before the end trim, plus one while below the full duration so a
        // partial last second is drawn. Example at fps 30, 90 frames, end trim 20: 70/30 = 2, then
        // 3, covering slots 0 to 2.
        int endFrame = (element.getDurationFrames() - element.endClipOffsetFrames) / design.fps;
        endFrame = endFrame < (int) (element.getDurationMs(design.fps) / 1000f) ? endFrame + 1 : endFrame;

        for (int f = startFrame; f < endFrame; f++) {
            // Slot f spans exactly one second of timeline from the untrimmed start; dp1 is removed
            // from its width to leave a gap between thumbnails.
            tempFrameImgBounds.left = MsToCanvasX(element.getStartsAtMs(design.fps)) + MsToX(1000) * f;
            tempFrameImgBounds.top = toCanvasY((design.elements.size() - 1 - i) * LayerHeight) + dp6;
            tempFrameImgBounds.right = tempFrameImgBounds.left + MsToX(1000) - dp1;
            tempFrameImgBounds.bottom = tempFrameImgBounds.top + LayerHeight - dp12;

            frameBmp = getElementMiniThumb(element, f, i);
            if (frameBmp != null) {
                canvas.drawBitmap(frameBmp, new Rect(0, 0, frameBmp.getWidth(), frameBmp.getHeight()), tempFrameImgBounds, null);
            }
        }
        canvas.restoreToCount(clipSaveCount);
    }

    /**
     * Returns the thumbnail for second f of the row at list position i, caching it under a key
     * built from that position and the frame number.
     */
    public Bitmap getElementMiniThumb(DesignElement element, int f, int i) {
        int frame = f * design.fps;
        // Frame 0 is swapped for frame 10, so the first slot's thumbnail comes from frame 10 and
        // is cached under that number.
        if (frame == 0) {
            frame = 10;
        }
        String key = "layer_" + i + "_f" + frame;
        Bitmap frameBmp = ImageMemoryCache.getInstance().getImageFromWarehouse(key);
        // A missing or recycled cache entry is regenerated at frameSize and stored back under the
        // same key.
        if (frameBmp == null || frameBmp.isRecycled()) {
            frameBmp = element.getMiniThumb(frame, context, frameSize.width(), frameSize.height());
            ImageMemoryCache.getInstance().addImageToWarehouse(key, frameBmp);
        }
        return frameBmp;
    }

    private void moveSelectedElement(int ms) {
        // ms is the new start time. It snaps to 0 within the threshold, then to any other element's
        // clip start or end. A later element in the list overrides an
        // earlier snap.
        ms = ms < Config.SNAP_THRESHOLD_LAYERS_MS & ms > -Config.SNAP_THRESHOLD_LAYERS_MS ? 0 : ms;
        // Within one element the start-clip test runs after the end-clip test, so the start wins
        // when both lie within the threshold. Both window bounds are exclusive.
        for (int i = 0; i < design.elements.size(); i++) {
            if (i == selectedElementIndex) {
                continue;
            }
            DesignElement element = design.elements.get(i);
            if (ms < element.getEndClipMs(design.fps) + Config.SNAP_THRESHOLD_LAYERS_MS && ms > element.getEndClipMs(design.fps) - Config.SNAP_THRESHOLD_LAYERS_MS) {
                ms = element.getEndClipMs(design.fps);
            }
            if (ms < element.getStartClipMs(design.fps) + Config.SNAP_THRESHOLD_LAYERS_MS && ms > element.getStartClipMs(design.fps) - Config.SNAP_THRESHOLD_LAYERS_MS) {
                ms = element.getStartClipMs(design.fps);
            }
        }
        // The snapped ms is turned into a frame number by the design before being stored, so the
        // element's start moves in whole frames.
        design.elements.get(selectedElementIndex).setStartsAtFrame(design.getFrameNum(ms));
        invalidate();
    }

    /**
     * Non-loopable elements ignore an exact 0 and clamp negatives to 0; loopable ones accept any
     * value. The result is then capped at the element's duration in ms and stored as a frame
     * count.
     */
    private void setEndClippingOffset(int ms) {
        if (!design.elements.get(selectedElementIndex).isLoopable()) {
            if (ms == 0) {
                return;
            }

            if (ms < 0 || ms < 0) {
                ms = 0;
            }
        }
        ms = ms > design.elements.get(selectedElementIndex).getDurationMs(design.fps) ? design.elements.get(selectedElementIndex).getDurationMs(design.fps) : ms;
        design.elements.get(selectedElementIndex).setEndClipOffset(design.getFrameNum(ms));
        invalidate();
    }

    /**
     * Same clamping as the end offset for every element: exact 0 is skipped, negatives become 0,
     * values above the element duration become the duration.
     */
    private void setStartClippingOffset(int ms) {
        if (ms == 0) {
            return;
        }
        if (ms < 0 || ms < 0) {
            ms = 0;
        }
        ms = ms > design.elements.get(selectedElementIndex).getDurationMs(design.fps) ? design.elements.get(selectedElementIndex).getDurationMs(design.fps) : ms;
        design.elements.get(selectedElementIndex).setStartClipOffset(design.getFrameNum(ms));
        invalidate();
    }

    /**
     * Covers the untrimmed span. The three rect getters and getBackgroundRect all return the
     * shared tempRect, so each result must be used before the next call replaces it.
     */
    public RectF getElementRect(DesignElement element, int index) {
        tempRect.left = MsToCanvasX(element.getStartsAtMs(design.fps));
        tempRect.right = MsToCanvasX(element.getEndsAtMs(design.fps));
        tempRect.top = toCanvasY((design.elements.size() - 1 - index) * LayerHeight + dp4);
        tempRect.bottom = toCanvasY((design.elements.size() - 1 - index) * LayerHeight + LayerHeight - dp4);
        return tempRect;
    }

    /**
     * Spans the whole design, in the row below the last element and shifted down a further dp16.
     */
    public RectF getBackgroundRect() {
        tempRect.left = MsToCanvasX(0);
        tempRect.right = MsToCanvasX(design.getEndMs());
        tempRect.top = toCanvasY(design.elements.size() * LayerHeight + dp4) + dp16;
        tempRect.bottom = toCanvasY(design.elements.size() * LayerHeight + LayerHeight - dp4) + dp16;
        return tempRect;
    }

    /**
     * Covers only the trimmed span between clip start and clip end.
     */
    public RectF getElementClipRect(DesignElement element, int index) {
        tempRect.left = MsToCanvasX(element.getStartClipMs(design.fps));
        tempRect.right = MsToCanvasX(element.getEndClipMs(design.fps));
        tempRect.top = toCanvasY((design.elements.size() - 1 - index) * LayerHeight + dp4);
        tempRect.bottom = toCanvasY((design.elements.size() - 1 - index) * LayerHeight + LayerHeight - dp4);
        return tempRect;
    }

    /**
     * From the element's start to its clip end, ignoring the start trim.
     */
    public RectF getLoopableElementBackRect(DesignElement element, int index) {
        tempRect.left = MsToCanvasX(element.getStartsAtMs(design.fps));
        tempRect.right = MsToCanvasX(element.getEndClipMs(design.fps));
        tempRect.top = toCanvasY((design.elements.size() - 1 - index) * LayerHeight + dp4);
        tempRect.bottom = toCanvasY((design.elements.size() - 1 - index) * LayerHeight + LayerHeight - dp4);
        return tempRect;
    }

    /**
     * A row counts as visible unless its top lies below the view or its bottom lies above
     * designTopY under the opaque band.
     */
    public boolean isLayerVisible(int i) {
        if (height < toCanvasY((design.elements.size() - 1 - i) * LayerHeight + dp4) || designTopY > toCanvasY((design.elements.size() - 1 - i) * LayerHeight + LayerHeight - dp4)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Returns null when nothing is selected.
     */
    public DesignElement getSelectedElement() {
        if (selectedElementIndex == null) {
            return null;
        }
        return design.elements.get(selectedElementIndex);
    }

    public void clearSelected() {
        if (selectedElementIndex != null) {
            // Range check covers an index left over after elements were removed, so clearing never
            // reads past the list.
            if (selectedElementIndex >= 0 && selectedElementIndex < design.elements.size()) {
                design.elements.get(selectedElementIndex).isSelected = false;
            }
        }
        selectedElementIndex = null;
        invalidate();
    }

    /**
     * Marks the element, then finds the index of the first flagged element in list order.
     */
    public void selectElement(DesignElement element) {
        element.isSelected = true;
        selectElementRefresh();
    }

    /**
     * If no element is flagged, selectedElementIndex keeps its previous value.
     */
    public void selectElementRefresh() {
        for (int i = 0; i < design.elements.size(); i++) {
            if (design.elements.get(i).isSelected) {
                selectedElementIndex = i;
                break;
            }
        }
        invalidate();
    }

    /**
     * Clamps the offset between 0 and max minus half the view height, so the last row can scroll
     * up to mid-view. Example: 3 elements at 126px rows, dp16 48px, height 600: max 552, cap 252.
     * Nothing scrolls when the rows fit below designTopY.
     */
    private void scrollY(float newOffset) {
        if (newOffset == 0) {
            return;
        }
        if (newOffset < 0) {
            newOffset = 0;
        }
        float max = (design.elements.size() + 1) * LayerHeight + dp16;
        if (newOffset == max - height * 0.5f) {
            return;
        }
        newOffset = newOffset > max - height * 0.5f ? max - height * 0.5f : newOffset;//end offset
        if (height - designTopY >= max) {
            return;
        }
        offsetY = (newOffset);
    }

    /**
     * In pixels; XtoMs turns it into ms.
     */
    public float getCurrentTimeX() {
        return offsetX;
    }

    /**
     * Clamps the offset between time zero and the design end in pixels, redraws, and reports the
     * new time in ms with the given flag.
     */
    public void setCurrentTime(float newOffset, boolean fromUser) {
        if (newOffset < 0) {
            newOffset = 0;
        }
        newOffset = newOffset > MsToX(design.getEndMs()) ? MsToX(design.getEndMs()) : newOffset;//end offset

        offsetX = (newOffset);
        //Update views
        invalidate();
        if (callback != null) {
            callback.onScroll(XtoMs(newOffset), fromUser);
        }
    }

    private void setCurrentTimeMs(int ms, boolean fromUser) {
        setCurrentTime(MsToX(ms), fromUser);
    }

    /**
     * Ignored while the user drags the timeline, so outside time updates do not fight the finger.
     */
    public void setTimeMs(int ms) {
        if (isDragging)
            return;
        setCurrentTimeMs(ms, false);
    }

    /**
     * Formats seconds and hundredths, not minutes: 2500 ms gives "02:50".
     */
    public String formatTime(int ms) {
        return String.format("%02d:%02d", ms / 1000, (ms % 1000) / 10);
    }

    /**
     * One second spans 60dp times zoomX. Example at 3 px/dp and zoom 1: 2500 ms gives 450 px.
     */
    private int MsToX(int ms) {
        return (int) (ms / 1000f * MathHelper.convertDpToPixel(60, context) * zoomX);
    }

    /**
     * Puts x = offsetX at centerX, under the cursor. Example: centerX 540 and offsetX 180 put x =
     * 180 at 540.
     */
    private float toCanvasX(float x) {
        return centerX - offsetX + x;
    }

    /**
     * Maps timeline y, measured from the top of the element rows, to canvas y below the time
     * labels, after vertical scroll.
     */
    private float toCanvasY(float y) {
        return designTopY + (y - offsetY);
    }

    private float MsToCanvasX(int ms) {
        return toCanvasX(MsToX(ms));
    }

    /**
     * Inverse of MsToX, truncated toward zero: 449 px at 180 px per second gives 2494 ms.
     */
    private int XtoMs(float x) {
        return (int) (x * 1000 / (MathHelper.convertDpToPixel(60, context) * zoomX));
    }

    /**
     * Handles discrete gestures that arrive through the detector fed at the start of onTouchEvent.
     */
    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {


        private static final String DEBUG_TAG = "Gestures";

        /**
         * A tap on the selected element asks to edit it. A tap elsewhere clears the selection,
         * then selects whichever element row was hit, so one tap can switch elements. Every tap is
         * reported as consumed.
         */
        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            event.getActionMasked();
            int x = (int) event.getX();
            int y = (int) event.getY();

            //If there is already a selected element
            if (selectedElementIndex != null) {
                //If click on selected again
                if (isTapOnElement(selectedElementIndex, x, y)) {
                    callback.onLayerEdit(design.elements.get(selectedElementIndex));
                    return true;
                } else {
                    //If clicked elsewhere
                    clearSelected();
                    callback.onLayerDeselectAll();
                }
            }

            for (int i = 0; i < design.elements.size(); i++) {
                if (isTapOnElement(i, x, y)) {
                    design.elements.get(i).isSelected = true;
                    selectedElementIndex = i;
                    //Select element
                    design.elements.get(selectedElementIndex).temporaryIndexInDesign = selectedElementIndex;
                    callback.onLayerSelect(design.elements.get(selectedElementIndex));
                    return true;
                }
            }

            return true;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            super.onLongPress(event);
            event.getActionMasked();
            int x = (int) event.getX();
            int y = (int) event.getY();

            // Long press does nothing unless it lands on the already selected element.
            if (selectedElementIndex != null) {
                //If long click on selected
                if (isTapOnElement(selectedElementIndex, x, y)) {
                    callback.onOpenMenu(design.elements.get(selectedElementIndex), selectedElementIndex);
                }
            }
        }
    }


    /**
     * Only swaps the reference; selection, scroll and redraw are left as they are.
     */
    public void setDesign(Design design) {
        this.design = design;
    }


    /**
     * Saves only the superclass state; scroll, zoom and selection are not saved.
     */
    @Override
    public Parcelable onSaveInstanceState() {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        return ss;
    }

    /**
     * Casts to SavedState, so it expects the object returned by onSaveInstanceState.
     */
    @Override
    public void onRestoreInstanceState(Parcelable state) {
        super.onRestoreInstanceState(((SavedState) state).getSuperState());
    }

    /**
     * Wraps the superclass state with one extra int, written and read in the same order through
     * the parcel.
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
         * Lets the framework recreate SavedState from a parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    //Callback
    public void setCallback(Callback callback) {
        // Must be set before touch input; only onScroll is guarded against a null callback.
        this.callback = callback;
    }

    /**
     * Reports scroll time, selection changes, edit requests, the long-press menu and background
     * edits.
     */
    public interface Callback {
        public void onScroll(int ms, boolean userScrolled);

        public void onLayerSelect(DesignElement element);

        public void onLayerEdit(DesignElement element);

        public void onOpenMenu(DesignElement element, int position);

        public void onBackEdit();

        public void onLayerDeselectAll();
    }
}
