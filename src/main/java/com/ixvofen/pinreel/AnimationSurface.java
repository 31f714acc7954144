/*
 * Draws one frame of a design inside fixed margins and lets the user select, drag, scale and
 * rotate the design's elements by touch, with snapping. onTouch passes each event to a tap
 * detector (selection in onSingleTapUp), then to a pinch detector (ScaleListener zooms the view or
 * scales the selected element), then to its own switch for handle drags and panning. Zoom and pan
 * live in shared fields that CalculateMatrix folds into mMatrix; drawFrame, touchToVideo and
 * videoToScreen all read that matrix, so each change to those fields must be followed by
 * CalculateMatrix. Many methods read renderer.design, so setRenderer must be called before
 * touches, sizing or time setters are used.
 */
package com.ixvofen.pinreel;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Region;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import androidx.core.content.ContextCompat;
import androidx.core.view.GestureDetectorCompat;

import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.helpers.MathHelper;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.services.UserService;

public class AnimationSurface extends BaseSurface {
    //Gesture Variables
    static final int NONE = 0;
    /**
     * Values of touchMode. ZOOMING and SCALING_ELEMENT_BY_GESTURE are set only in onScaleBegin,
     * PANNING only on ACTION_DOWN while zoomed, and NONE on touch release and at onScaleEnd.
     */
    static final int ZOOMING = 1;
    static final int PANNING = 2;
    static final int SCALING_ELEMENT_BY_GESTURE = 3;
    /**
     * Static, so shared by every surface; the constructor overwrites these with dp-based values,
     * and the TOTAL values must be recomputed whenever a margin changes.
     */
    public static int MARGIN_VERTICAL = 200;
    public static int MARGIN_HORIZONTAL = MARGIN_VERTICAL;
    public static int MARGIN_VERTICAL_TOTAL = MARGIN_VERTICAL * 2;
    public static int MARGIN_HORIZONTAL_TOTAL = MARGIN_HORIZONTAL * 2;
    //Class Variables
    Callback callback;
    Drawable rotateIcon;
    Renderer renderer;
    OnSelectedListener onSelectedListener;
    /**
     * Null when nothing is selected; handle drags, snapping and pinch-scaling act only on this
     * element.
     */
    public DesignElement selectedElement;
    /**
     * Frame index passed to the renderer; drawFrame advances it while playing and wraps it to 0
     * after the design's end frame.
     */
    public int frame = 0;
    public boolean watermarkSelected = false;
    /**
     * Set by refreshPremium and passed to renderFrame on every draw.
     */
    public boolean showWatermark = false;
    DesignElement currentElement;
    /**
     * Scratch reference reused by both custom-snap loops in handleSnap.
     */
    public DesignElement tempE;
    /**
     * Last touch in video coordinates, drawn as a dot by drawDebugElementTouch.
     */
    int debugTouchX, debugTouchY;
    Context context;
    //Global Variables for snapping
    int posInScaleBounds;
    /**
     * Snap flags: handleSnap sets them on each move, clearSnap resets them, and drawSnaps and
     * drawCustomSnaps read them to draw guide lines.
     */
    boolean snapCenterVert = false;
    boolean snapCenterHor = false;
    boolean snapXLeft = false;
    boolean snapXRight = false;
    boolean snapYTop = false;
    boolean snapYBottom = false;
    boolean snapCustomVert = false;
    boolean snapCustomHor = false;
    /**
     * End points of the element-to-element guide lines, in video coordinates, because
     * drawCustomSnaps draws them under mMatrix.
     */
    Point snapCustomVertStart = new Point();
    Point snapCustomVertEnd = new Point();
    Point snapCustomHorStart = new Point();
    Point snapCustomHorEnd = new Point();
    /**
     * Replaced by getBounds() results inside handleSnap's loops, so these initial Rects are only
     * placeholders.
     */
    Rect tempBounds1 = new Rect();
    Rect tempBounds2 = new Rect();
    //Global Variables for transformation
    private ScaleGestureDetector mScaleGestureDetector;
    private GestureDetectorCompat mDetector;
    Rect elementBounds;
    int backColor;
    Vibrator vibrator;
    Paint selectPaint;
    Paint selectCirclePaint;
    Paint selectMiddleCirclePaint;
    Paint snapPaint;
    float snapStrokeWidth;
    float selectPaintStrokeWidth;
    float selectorCircleRadius;
    float selectorMiddleCircleRadius;
    float selectorCircleRadiusZoomed;
    float selectorMiddleCircleRadiusZoomed;
    /**
     * zoomFactor is the scale of the pinch in progress only; refreshMatrix folds it into
     * prevMatrix when the next pinch starts. totalZoomFactor is the product over all pinches, kept
     * between 1 and 5 by onScale.
     */
    private float zoomFactor = 1.f;
    private float totalZoomFactor = 1.f;
    /**
     * Pivot for zoomFactor, in the space where CalculateMatrix applies the scale, before the pan
     * translate.
     */
    private float focusX = 0;
    private float focusY = 0;
    /**
     * mMatrix maps video drawing to view pixels and is rebuilt by CalculateMatrix; prevMatrix
     * holds the zoom of finished pinches.
     */
    Matrix mMatrix = new Matrix();
    Matrix prevMatrix = new Matrix();
    Matrix prevTranslateMatrix = new Matrix();
    /**
     * Current gesture; ACTION_DOWN and ACTION_MOVE ignore single-finger input while it is ZOOMING
     * or SCALING_ELEMENT_BY_GESTURE.
     */
    int touchMode = NONE;
    private float mFocusStartX;
    private float mFocusStartY;
    private float lastFocusX, lastFocusY;
    /**
     * Pan offset in view pixels, applied after all scaling in CalculateMatrix.
     */
    private float translateY;
    private float translateX;
    /**
     * Finger position minus translate at pan start, so translate = finger - initial keeps the
     * content under the finger while dragging.
     */
    private float initialTranslateX, initialTranslateY;
    Paint samplePaint = new Paint();
    /**
     * When false, onTouch consumes every event without acting on it.
     */
    boolean enableEdit = true;

    public AnimationSurface(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        // Overwrites the shared static margins with dp values for this device's density.
        MARGIN_VERTICAL = MathHelper.convertDpToPixel(16, context);
        MARGIN_HORIZONTAL = MathHelper.convertDpToPixel(8, context);
        MARGIN_VERTICAL_TOTAL = MARGIN_VERTICAL * 2;
        MARGIN_HORIZONTAL_TOTAL = MARGIN_HORIZONTAL * 2;
        backColor = ContextCompat.getColor(context, R.color.colorPrimaryDark);
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
        snapStrokeWidth = context.getResources().getDimension(R.dimen.snap_stroke_width);
        snapPaint = new Paint();
        snapPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        snapPaint.setAntiAlias(true);
        snapPaint.setStyle(Paint.Style.STROKE);
        snapPaint.setStrokeWidth(snapStrokeWidth);
        // Dash and gap use the same length from the same dimension resource.
        snapPaint.setPathEffect(new DashPathEffect(new float[]{context.getResources().getDimension(R.dimen.snap_dash_size), context.getResources().getDimension(R.dimen.snap_dash_size)}, 0));
        snapPaint.setShadowLayer(2.0f, 0, 0, ContextCompat.getColor(context, R.color.colorSelectorBoxShadow));
        //selection drawing
        selectPaint = new Paint();
        selectPaintStrokeWidth = context.getResources().getDimension(R.dimen.selector_stroke_width);
        selectPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(selectPaintStrokeWidth);
        //select circle in corners
        selectCirclePaint = new Paint();
        selectCirclePaint.setColor(ContextCompat.getColor(context, R.color.colorSelectorBox));
        selectCirclePaint.setAntiAlias(true);
        selectCirclePaint.setShadowLayer(3.0f, 0, 0, ContextCompat.getColor(context, R.color.colorSelectorBoxShadow));
        //select circle in middle
        selectMiddleCirclePaint = new Paint();
        selectMiddleCirclePaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        selectMiddleCirclePaint.setAntiAlias(true);
        //selector circle radii and rotate icon
        selectorCircleRadius = context.getResources().getDimension(R.dimen.selector_circle_radius);
        // The inner dot of each corner handle is half the outer radius; drawElementSelect
        // recomputes both radii per zoom.
        selectorMiddleCircleRadius = selectorCircleRadius / 2;
        selectorCircleRadiusZoomed = selectorCircleRadius;
        selectorMiddleCircleRadiusZoomed = selectorMiddleCircleRadius;
        rotateIcon = ContextCompat.getDrawable(context, R.drawable.ic_rotate);

        samplePaint.setColor(Color.RED);
        samplePaint.setAntiAlias(true);
        // Stored before refreshPremium runs below, so its null check passes during construction.
        this.context = context;

        // Detects the pinch gestures
        ScaleListener listener = new ScaleListener();
        mScaleGestureDetector = new ScaleGestureDetector(context, listener);

        // Detects the touch gestures
        MyGestureListener gestureListener = new MyGestureListener();
        this.mDetector = new GestureDetectorCompat(context, gestureListener);
        // Sets showWatermark from the user's premium state before the first draw.
        refreshPremium();
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void setRenderer(Renderer renderer) {
        this.renderer = renderer;
    }

    public void setOnSelectedListener(OnSelectedListener onSelectedListener) {
        this.onSelectedListener = onSelectedListener;
    }

    public void play() {
        this.isPlaying = true;
    }

    public void pause() {
        this.isPlaying = false;
    }

    public void setFrame(int frame) {
        this.frame = frame;
    }

    public void setTimeMs(int timeMs) {
        // Converts milliseconds to a frame through the design, so the renderer must already be
        // set.
        this.frame = renderer.design.getFrameNum(timeMs);
    }

    public void setCurrentElementStartsAt(int currentTime) {
        // Does nothing when no element is selected; the time is stored as a frame number.
        if (selectedElement == null) return;
        selectedElement.setStartsAtFrame(renderer.design.getFrameNum(currentTime));
    }

    public void setCurrentElementClipStart(int currentTime) {
        if (selectedElement == null) return;
        selectedElement.setStartClipOffset(renderer.design.getFrameNum(currentTime));
    }

    public void setCurrentElementClipEnd(int currentTime) {
        if (selectedElement == null) return;
        selectedElement.setEndClipOffset(renderer.design.getFrameNum(currentTime));
    }

    public void videoLoaded() {
        refreshSize();
    }

    public void refreshSize() {
        // Hands the design resolution to the base view; requestLayout triggers onMeasure, which
        // updates the renderer scale and rebuilds the matrix.
        super.setResolution(renderer.design.width, renderer.design.height);
        requestLayout();
    }

    public void selectElement(DesignElement e) {
        // Clears every design element's selected flag before marking e, so only e stays flagged; e
        // must not be null because its flag is written directly.
        watermarkSelected = false;
        renderer.design.deselectAllElements();
        selectedElement = e;
        e.isSelected = true;
        if (onSelectedListener != null) {
            onSelectedListener.onSelectedElement(e);
        }
    }

    public void selectWatermark() {
        // Element selection flags are cleared so only the watermark outline is drawn by
        // drawElementSelect.
        renderer.design.deselectAllElements();
        watermarkSelected = true;
        if (onSelectedListener != null) {
            onSelectedListener.onSelectedWatermark();
        }
    }

    public void deselectAll() {
        // Clears the watermark, all element flags and the current element's interactions, then
        // notifies once.
        watermarkSelected = false;
        renderer.design.deselectAllElements();
        deselectSelectedElement();
        if (onSelectedListener != null) {
            onSelectedListener.onAllDeselected();
        }
    }

    public void deselectSelectedElement() {
        // Stops any scale, rotate or move in progress so later ACTION_MOVE events do not keep
        // driving this element; callers notify the listener themselves.
        if (selectedElement == null) return;
        selectedElement.isSelected = false;
        selectedElement.stopScale();
        selectedElement.stopRotating();
        selectedElement.stopMove();
        selectedElement = null;
    }

    public DesignElement getSelectedElement() {
        return selectedElement;
    }

    @Override
    public boolean isElementSelected() {
        if (watermarkSelected) {
            return true;
        }
        if (selectedElement != null) {
            return true;
        }
        return false;
    }

    public boolean isZoomed() {
        // Compares the truncated percentage, so 1.009 gives 100 and counts as not zoomed, while
        // 1.01 gives 101 and counts as zoomed.
        return ((int) (totalZoomFactor * 100) != 100);
    }

    public void resetZoom() {
        // Clears both zoom factors, the pan and the folded pinch history, then rebuilds mMatrix
        // and reports 100 percent.
        zoomFactor = 1;
        totalZoomFactor = 1;
        lastFocusX = 0;
        lastFocusY = 0;
        translateX = 0;
        translateY = 0;
        prevMatrix.reset();
        CalculateMatrix();
        if (onSelectedListener != null) {
            onSelectedListener.onZoom((int) (totalZoomFactor * 100));
        }
    }

    /**
     * call to adjust the element whenever it is moved
     */
    private void handleSnap() {
        // Counts the active canvas snaps, clears all flags, re-tests the element bounds against
        // the canvas left, top, right, bottom and centers, then against other elements visible in
        // this frame, and finally moves the element to the chosen x and y. x and y are the
        // top-left position, as the right and bottom formulas show. Later tests overwrite earlier
        // ones on the same axis, so center beats right and right beats left.
        int snapCountBefore = 0;
        Rect elementBounds;
        float x;
        float y;
        elementBounds = selectedElement.getBounds();
        x = selectedElement.getX();
        y = selectedElement.getY();
        //remember lastSnapState
        snapCountBefore += snapXLeft ? 1 : 0;
        snapCountBefore += snapYTop ? 1 : 0;
        snapCountBefore += snapXRight ? 1 : 0;
        snapCountBefore += snapYBottom ? 1 : 0;
        snapCountBefore += snapCenterHor ? 1 : 0;
        snapCountBefore += snapCenterVert ? 1 : 0;
        clearSnap();
        // Config.SNAP_THRESHOLD (T) is in the same units as the element bounds. The inline left and
        // top tests are the open interval (-T, T) around 0, the same as withinSnapThreshold(edge, 0).


        //Snap x left
        if (elementBounds.left < Config.SNAP_THRESHOLD & elementBounds.left > -Config.SNAP_THRESHOLD) {
            //element x is at left of the canvas!
            snapXLeft = true;
            // Left edge moved exactly onto the canvas edge.
            x = 0;
        }
        //SnapYTop
        if (elementBounds.top < Config.SNAP_THRESHOLD & elementBounds.top > -Config.SNAP_THRESHOLD) {
            //element y is at top of the canvas!
            snapYTop = true;
            y = 0;
        }
        //Snap x right
        if (withinSnapThreshold(elementBounds.right, renderer.design.getScreenWidth())) {
            //element x is at right of the canvas!
            x = renderer.design.getScreenWidth() - elementBounds.width();
            snapXRight = true;
        }
        //Snap y bottom
        if (withinSnapThreshold(elementBounds.bottom, renderer.design.getScreenHeight())) {
            //element y is at bottom of the canvas!
            y = renderer.design.getScreenHeight() - elementBounds.height();
            snapYBottom = true;
        }
        //Snap horizontal center
        if (withinSnapThreshold(elementBounds.centerX(), renderer.design.getScreenWidth() / 2f)) {
            //element x is at center of the canvas!
            x = (float) ((float) (renderer.design.getScreenWidth()) / 2f) - (float) (elementBounds.width() / 2);
            snapCenterHor = true;
        }
        //Snap vertical center
        if (withinSnapThreshold(elementBounds.centerY(), renderer.design.getScreenHeight() / 2f)) {
            //element y is at center of the canvas!
            y = (float) ((float) (renderer.design.getScreenHeight()) / 2f) - (float) (elementBounds.height() / 2);
            snapCenterVert = true;
        }
        //Vibrate if started snapping
        int snapCountAfter = 0;
        snapCountAfter += snapXLeft ? 1 : 0;
        snapCountAfter += snapYTop ? 1 : 0;
        snapCountAfter += snapXRight ? 1 : 0;
        snapCountAfter += snapYBottom ? 1 : 0;
        snapCountAfter += snapCenterHor ? 1 : 0;
        snapCountAfter += snapCenterVert ? 1 : 0;
        // Vibrates only when more canvas snaps are active than before, e.g. going from left only
        // (1) to left plus vertical center (2); releasing a snap or keeping the same count stays
        // silent.
        if (snapCountAfter > snapCountBefore) {
            if (snapCountAfter != 0) {
                vibrate();
            }
        }

        //////// snap to custom elements
        Integer selectedElIndex = renderer.design.getSelectedElementIndex();
        if (selectedElIndex == null) return;
        // Horizontal pass: the first other element in list order that matches wins, and for each
        // element center is tried before left and right. Bounds are read fresh from the element,
        // so a match here replaces any canvas snap chosen for x above.
        for (int i = 0; i < renderer.design.elements.size(); i++) {
            if (selectedElIndex == i) continue;
            tempE = renderer.design.elements.get(i);
            if (!tempE.frameInElement(frame)) continue;
            tempBounds1 = selectedElement.getBounds();
            tempBounds2 = tempE.getBounds();
            //Snap horizontally
            //Snap horizontal center
            if (withinSnapThresholdSmall(tempBounds1.centerX(), tempBounds2.centerX())) {
                //element x is at center of the other element
                x = tempBounds2.centerX() - tempBounds1.width() / 2f;
                snapCustomHor = true;
                snapCustomHorStart.x = tempBounds2.centerX();
                // The guide spans from the higher top to the lower bottom of the two elements, so
                // it touches both.
                snapCustomHorStart.y = (int) getMinY(tempBounds1, tempBounds2);
                snapCustomHorEnd.x = tempBounds2.centerX();
                snapCustomHorEnd.y = (int) getMaxY(tempBounds1, tempBounds2);
                break;
            } else if (withinSnapThresholdSmall(tempBounds1.left, tempBounds2.left)) {
                //Snap left
                snapCustomHor = true;
                x = tempBounds2.left;
                snapCustomHorStart.x = (int) x;
                snapCustomHorStart.y = (int) getMinY(tempBounds1, tempBounds2);
                snapCustomHorEnd.x = (int) x;
                snapCustomHorEnd.y = (int) getMaxY(tempBounds1, tempBounds2);
                break;

            } else if (withinSnapThresholdSmall(tempBounds1.right, tempBounds2.right)) {
                x = tempBounds2.right - tempBounds1.width();
                snapCustomHor = true;
                snapCustomHorStart.x = tempBounds2.right;
                snapCustomHorStart.y = (int) getMinY(tempBounds1, tempBounds2);
                snapCustomHorEnd.x = tempBounds2.right;
                snapCustomHorEnd.y = (int) getMaxY(tempBounds1, tempBounds2);
                break;
            }
        }
        // Vertical pass is independent of the horizontal one, so an element can align with one
        // element on x and another on y.
        for (int i = 0; i < renderer.design.elements.size(); i++) {
            if (selectedElIndex == i) continue;
            tempE = renderer.design.elements.get(i);
            if (!tempE.frameInElement(frame)) continue;
            tempBounds1 = selectedElement.getBounds();
            tempBounds2 = tempE.getBounds();
            //Snap vertically
            if (withinSnapThresholdSmall(tempBounds1.centerY(), tempBounds2.centerY())) {
                //element y is at center of the other element
                y = tempBounds2.centerY() - tempBounds1.height() / 2f;
                snapCustomVert = true;
                snapCustomVertStart.x = (int) getMinX(tempBounds1, tempBounds2);
                snapCustomVertStart.y = tempBounds2.centerY();
                snapCustomVertEnd.x = (int) getMaxX(tempBounds1, tempBounds2);
                snapCustomVertEnd.y = tempBounds2.centerY();
                break;
            } else if (withinSnapThresholdSmall(tempBounds1.top, tempBounds2.top)) {
                y = tempBounds2.top;
                snapCustomVert = true;
                snapCustomVertStart.x = (int) getMinX(tempBounds1, tempBounds2);
                snapCustomVertStart.y = (int) y;
                snapCustomVertEnd.x = (int) getMaxX(tempBounds1, tempBounds2);
                snapCustomVertEnd.y = (int) y;
                break;
            } else if (withinSnapThresholdSmall(tempBounds1.bottom, tempBounds2.bottom)) {
                y = tempBounds2.bottom - tempBounds1.height();
                snapCustomVert = true;
                snapCustomVertStart.x = (int) getMinX(tempBounds1, tempBounds2);
                snapCustomVertStart.y = tempBounds2.bottom;
                snapCustomVertEnd.x = (int) getMaxX(tempBounds1, tempBounds2);
                snapCustomVertEnd.y = tempBounds2.bottom;
                break;
            }
        }

        //Update El PosOnscreen
        selectedElement.setPositionOnScreen(x, y);
    }

    private boolean withinSnapThresholdSmall(float x1, float x2) {
        // Open interval test: with a small threshold of 5 and x2 = 100, only 95 < x1 < 105
        // matches, so exactly 95 or 105 does not.
        boolean gtLeft = x2 - Config.SNAP_THRESHOLD_SMALL < x1;
        boolean ltRight = x2 + Config.SNAP_THRESHOLD_SMALL > x1;
        return gtLeft & ltRight;
    }

    private boolean withinSnapThreshold(float x1, float x2) {
        // Same open interval test with the larger canvas snap threshold.
        boolean gtLeft = x2 - Config.SNAP_THRESHOLD < x1;
        boolean ltRight = x2 + Config.SNAP_THRESHOLD > x1;
        return gtLeft & ltRight;
    }

    private float getMinY(Rect r1, Rect r2) {
        // Returns the smaller top of the two rectangles, used as the start of a vertical guide
        // line.
        float minY;
        if (r1.top > r2.top) {
            minY = r2.top;
        } else {
            minY = r1.top;
        }
        return minY;
    }

    private float getMaxY(Rect r1, Rect r2) {
        // Returns the larger bottom, so the guide reaches the lower of the two elements.
        float maxY;
        if (r1.bottom < r2.bottom) {
            maxY = r2.bottom;
        } else {
            maxY = r1.bottom;
        }
        return maxY;
    }

    private float getMinX(Rect r1, Rect r2) {
        // Smaller left of the two, start of a horizontal guide line.
        float minX;
        if (r1.left > r2.left) {
            minX = r2.left;
        } else {
            minX = r1.left;
        }
        return minX;
    }

    private float getMaxX(Rect r1, Rect r2) {
        // Larger right of the two, end of a horizontal guide line.
        float maxX;
        if (r1.right < r2.right) {
            maxX = r2.right;
        } else {
            maxX = r1.right;
        }
        return maxX;
    }

    private void clearSnap() {
        // Resets every snap flag, so no guide lines are drawn until the next handleSnap.
        snapXLeft = false;
        snapYTop = false;
        snapXRight = false;
        snapYBottom = false;
        snapCenterHor = false;
        snapCenterVert = false;
        snapCustomVert = false;
        snapCustomHor = false;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // After onDestroy the detector is null, so every event is swallowed without touching the
        // released renderer.
        if (mScaleGestureDetector == null) {
            return true;
        }
        if (!enableEdit) {
            return true;
        }
        // The tap detector sees every event first, so onSingleTapUp can change the selection
        // before the switch below runs.
        this.mDetector.onTouchEvent(event);
        // Let the ScaleGestureDetector inspect all events.
        mScaleGestureDetector.onTouchEvent(event);
        // While a pinch is active, single-finger drag and pan logic is skipped entirely.
        if (mScaleGestureDetector.isInProgress()) {
            return true;
        }
        final int action = event.getActionMasked();
        // video_axis is used for element hit tests; the raw view x and y are used for panning.
        Point video_axis = touchToVideo(event.getX(), event.getY());
        int x = (int) event.getX();
        int y = (int) event.getY();
        debugTouchX = video_axis.x;
        debugTouchY = video_axis.y;
        switch (action) {
            //when something is pressed
            case MotionEvent.ACTION_DOWN:
                // A second ACTION_DOWN during a zoom or pinch-scale is ignored.
                if (touchMode != NONE) {
                    return true;
                }
                //selected element? start interaction
                if (selectedElement != null) {
                    //was on a scale, aspect ratio or rotate handle? start it
                    if (selectedElement.tryStartScale(video_axis.x, video_axis.y, getZoomScaleForTools())) {
                        return true;
                    }
                    if (selectedElement.tryStartAspectRatio(video_axis.x, video_axis.y, getZoomScaleForTools())) {
                        return true;
                    }
                    if (selectedElement.tryStartRotate(video_axis.x, video_axis.y, getZoomScaleForTools())) {
                        return true;
                    }
                    //was position within element? start move
                    if (selectedElement.tryStartMove(video_axis.x, video_axis.y)) {
                        // Starting a move cancels any scale or rotate left over from an earlier
                        // gesture.
                        selectedElement.stopScale();
                        selectedElement.stopRotating();
                        return true;
                    }
                    //position within element
                    if (selectedElement.positionInElement(video_axis.x, video_axis.y)) {
                        return true;
                    } else {
                        Log.v("touch", "deselectSelectedElement");
                    }
                }
                // Panning starts only when zoomed and no element handled the touch.
                if (touchMode == NONE && isZoomed()) {
                    touchMode = PANNING;
                    refreshMatrix(touchMode);
                    // Remembers the finger offset from the current pan so ACTION_MOVE keeps the
                    // pan relative to this start point.
                    initialTranslateX = x - translateX;
                    initialTranslateY = y - translateY;
                }


                lastFocusX = x;
                lastFocusY = y;
                break;

            case MotionEvent.ACTION_MOVE:
                // Ignores moves while zooming or pinch-scaling an element.
                if (touchMode != NONE && touchMode != PANNING) {
                    return true;
                }
                // Routes the move to the interaction started on ACTION_DOWN; only plain moves run
                // snapping. With an element selected the event is always consumed, so the view
                // cannot pan.
                if (selectedElement != null) {
                    if (selectedElement.isScaling()) {
                        selectedElement.scaleMove(video_axis.x, video_axis.y);
                    } else if (selectedElement.isAspectRatioScale()) {
                        selectedElement.aspectRatioScale(video_axis.x, video_axis.y);
                    } else if (selectedElement.isRotating()) {
                        selectedElement.rotateMove(video_axis.x, video_axis.y);
                    } else if (selectedElement.isMove()) {
                        selectedElement.move(video_axis.x, video_axis.y);
                        handleSnap();
                    }
                    return true;
                }
                if (touchMode == PANNING) {
                    float oldTranslateX = translateX;
                    float oldTranslateY = translateY;
                    translateX = x - initialTranslateX;
                    translateY = y - initialTranslateY;
                    //boundry
                    Point topLeftOnscreen = videoToScreen(0, 0);
                    Point bottomRightOnscreen = videoToScreen(getResolutionWidth(), getResolutionHeight());
                    if (topLeftOnscreen.x > MARGIN_HORIZONTAL && translateX > oldTranslateX) {
                        //cant move further to right
                        translateX = oldTranslateX;
                    }
                    if (topLeftOnscreen.y > MARGIN_VERTICAL && translateY > oldTranslateY) {
                        //cant move further to bottom
                        translateY = oldTranslateY;
                    }
                    if (bottomRightOnscreen.x < getFrameMeasuredWidth() + MARGIN_HORIZONTAL && translateX < oldTranslateX) {
                        //cant move further to left
                        translateX = oldTranslateX;
                    }
                    if (bottomRightOnscreen.y < getFrameMeasuredHeight() + MARGIN_VERTICAL && translateY < oldTranslateY) {
                        //cant move further to top
                        translateY = oldTranslateY;
                    }
                    CalculateMatrix();
                }

                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends every interaction on release or cancel and reports the edit by the
                // element's index; this also runs after a plain tap on a selected element.
                touchMode = NONE;
                if (selectedElement != null) {
                    selectedElement.stopRotating();
                    selectedElement.stopScale();
                    selectedElement.stopMove();
                    selectedElement.stopAspectRatioScale();
                    if (callback != null) {
                        callback.onEditElement(selectedElement.temporaryIndexInDesign);
                    }
                }
                // Clears the guide lines so they disappear when the finger lifts.
                clearSnap();
                break;

            //consumed without any further handling
            case MotionEvent.ACTION_OUTSIDE:
                break;

            default:
                // Other actions, such as extra pointers going down or up, fall back to the View's
                // own handling.
                return super.onTouchEvent(event);
        }
        return true;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        super.drawFrame(canvas);
        // The base frame is still drawn; overlays and playback wait until a renderer is set and
        // ready.
        if (renderer == null) return;
        if (!renderer.isReady()) return;
        // drawCustomSnaps draws under mMatrix, so dividing by zoom keeps its line width on screen
        // near snapStrokeWidth; at 2x zoom a width of 4 becomes 2 units and shows as 4 pixels.
        snapPaint.setStrokeWidth(snapStrokeWidth / getZoomScaleForTools());
        canvas.save();
        //draw background around the surface
        canvas.drawColor(backColor);
        //Do transormations
        canvas.translate(MARGIN_HORIZONTAL, MARGIN_VERTICAL);
        //Clip to the area inside the margin
        int resettClipIdx = canvas.save();
        // Clips to the content area inside the margins so the zoomed video cannot paint over them.
        Rect clipBounds = new Rect(0, 0, canvas.getWidth() - MARGIN_HORIZONTAL_TOTAL, canvas.getHeight() - MARGIN_VERTICAL_TOTAL);
        canvas.clipRect(clipBounds, Region.Op.INTERSECT);

        ///////////////////Draw Video surface
        int index = canvas.save();
        // The canvas already carries one margin offset and mMatrix ends with another; the negative
        // translate cancels one, so at no zoom or pan video point (0,0) lands at the margin
        // corner.
        canvas.concat(mMatrix);
        canvas.translate(-MARGIN_HORIZONTAL, -MARGIN_VERTICAL);
        renderer.renderFrame(canvas, frame, showWatermark);
        //Draw custom snaps in video coordinates
        drawCustomSnaps(canvas);
        canvas.restoreToCount(index);
        //////////////////End Draw video surface
        canvas.restoreToCount(resettClipIdx);
        ////////////Elemetns or others not affected by the video
        drawElementSelect(canvas);
        //Draw snap lines
        drawSnaps(canvas);
        canvas.restore();

        //step frame if playing
        if (isPlaying) {
            // Advances one frame per draw; with end frame 299, frame 299 becomes 300, which
            // exceeds it and wraps to 0, and the callback gets the new frame's time.
            frame++;
            if (frame > renderer.design.getEndFrame()) {
                frame = 0;
            }
            if (callback != null) {
                callback.onPlaying(renderer.design.getFrametMs(frame));
            }
        }
    }

    private void drawElementSelect(Canvas canvas) {
        // Same transform as the video pass, so overlays line up with rendered elements.
        int m = canvas.save();
        canvas.concat(mMatrix);
        canvas.translate(-MARGIN_HORIZONTAL, -MARGIN_VERTICAL);
        //draw watermark
        if (watermarkSelected) {
            canvas.drawRect(renderer.design.getWatermarkBounds(), selectPaint);
        }
        if (renderer.design.elements != null) {
            for (int i = 0; i < renderer.design.elements.size(); i++) {
                currentElement = renderer.design.elements.get(i);
                int r = canvas.save();
                //rotate element
                canvas.rotate(currentElement.rotation, currentElement.getBounds().centerX(), currentElement.getBounds().centerY());

                if (currentElement.isSelected) {
                    // Copies the bounds so drawing works on a separate Rect.
                    elementBounds = new Rect(currentElement.getBounds());
                    //changer scale depending on zoom
                    selectPaint.setStrokeWidth(selectPaintStrokeWidth / getZoomScaleForTools());
                    canvas.drawRect(elementBounds, selectPaint);
                    selectorCircleRadiusZoomed = selectorCircleRadius / getZoomScaleForTools();
                    selectorMiddleCircleRadiusZoomed = selectorCircleRadiusZoomed / 2;
                    //four corner circles
                    canvas.drawCircle(elementBounds.left, elementBounds.top, selectorCircleRadiusZoomed, selectCirclePaint);
                    canvas.drawCircle(elementBounds.right, elementBounds.bottom, selectorCircleRadiusZoomed, selectCirclePaint);
                    canvas.drawCircle(elementBounds.right, elementBounds.top, selectorCircleRadiusZoomed, selectCirclePaint);
                    canvas.drawCircle(elementBounds.left, elementBounds.bottom, selectorCircleRadiusZoomed, selectCirclePaint);
                    //four smaller circles
                    canvas.drawCircle(elementBounds.left, elementBounds.top, selectorMiddleCircleRadiusZoomed, selectMiddleCirclePaint);
                    canvas.drawCircle(elementBounds.right, elementBounds.bottom, selectorMiddleCircleRadiusZoomed, selectMiddleCirclePaint);
                    canvas.drawCircle(elementBounds.right, elementBounds.top, selectorMiddleCircleRadiusZoomed, selectMiddleCirclePaint);
                    canvas.drawCircle(elementBounds.left, elementBounds.bottom, selectorMiddleCircleRadiusZoomed, selectMiddleCirclePaint);
                    //Draw aspect ratio handles in right and bottom middle
                    if(currentElement.enableAspectRatio) {
                        // Right handle is a pill 2 middle-radii wide and a quarter of the height
                        // tall; a height of 400 gives 50, spanning centerY ± 50. The bottom handle
                        // uses width / 8 the same way.
                        float rectangle_width = elementBounds.height() / 8f;
                        canvas.drawRoundRect(elementBounds.right - selectorMiddleCircleRadiusZoomed, elementBounds.centerY() - rectangle_width, elementBounds.right + selectorMiddleCircleRadiusZoomed, elementBounds.centerY() + rectangle_width, selectorMiddleCircleRadiusZoomed, selectorMiddleCircleRadiusZoomed, selectCirclePaint);
                        float rectangle_height = elementBounds.width() / 8f;
                        canvas.drawRoundRect(elementBounds.centerX() - rectangle_height, elementBounds.bottom - selectorMiddleCircleRadiusZoomed, elementBounds.centerX() + rectangle_height, elementBounds.bottom + selectorMiddleCircleRadiusZoomed, selectorMiddleCircleRadiusZoomed, selectorMiddleCircleRadiusZoomed, selectCirclePaint);
                    }
                    //draw Rotate Handler Icon
                    rotateIcon.setBounds(currentElement.getRotateBounds(getZoomScaleForTools()));
                    rotateIcon.draw(canvas);
                }
                canvas.restoreToCount(r);
            }
        }
        canvas.restoreToCount(m);
    }

    private void drawDebugElementTouch(Canvas canvas) {
        // Draws the hit areas for the rotate anchor, corner scale handles, rotate handle and
        // aspect handles, plus the last touch point, with the same transform as the selection
        // overlay and no per-element rotation.
        int m = canvas.save();
        canvas.concat(mMatrix);
        canvas.translate(-MARGIN_HORIZONTAL, -MARGIN_VERTICAL);
        if (renderer.design.elements != null) {
            for (int i = 0; i < renderer.design.elements.size(); i++) {
                currentElement = renderer.design.elements.get(i);
                //draw rotate origin
                canvas.drawCircle(currentElement.getRotateAnchor().x, currentElement.getRotateAnchor().y, 4, selectCirclePaint);
                //Draw Scale Position
                canvas.drawRect(currentElement.getScaleBounds(DesignElement.TOP_RIGHT, getZoomScaleForTools()), selectCirclePaint);
                canvas.drawRect(currentElement.getScaleBounds(DesignElement.TOP_LEFT, getZoomScaleForTools()), selectCirclePaint);
                canvas.drawRect(currentElement.getScaleBounds(DesignElement.BOTTOM_LEFT, getZoomScaleForTools()), selectCirclePaint);
                canvas.drawRect(currentElement.getScaleBounds(DesignElement.BOTTOM_RIGHT, getZoomScaleForTools()), selectCirclePaint);
                //Draw Rotate Position
                Rect rotBounds = currentElement.getRotateBoundsRotated(getZoomScaleForTools());
                canvas.drawRect(rotBounds, selectCirclePaint);
                //draw aspect ratio bounds
                if(currentElement.enableAspectRatio) {
                    Rect horizontalBounds = currentElement.getAspectRatioBounds(getZoomScaleForTools(), true);
                    canvas.drawRect(horizontalBounds, selectCirclePaint);
                    Rect verticalBounds = currentElement.getAspectRatioBounds(getZoomScaleForTools(), false);
                    canvas.drawRect(verticalBounds, selectCirclePaint);
                }

            }
        }
        canvas.drawCircle(debugTouchX, debugTouchY, 5, samplePaint);
        canvas.restoreToCount(m);
    }

    private void drawSnaps(Canvas canvas) {
        // Coordinates are relative to the margin-translated canvas, so 0 is the content area's
        // left or top edge.
        if (snapXLeft) {
            //draw left snap bar
            canvas.drawLine(0, 0, 0, canvas.getHeight() - MARGIN_VERTICAL_TOTAL, snapPaint);
        }
        if (snapXRight) {
            //draw right snap bar
            canvas.drawLine(canvas.getWidth() - MARGIN_HORIZONTAL_TOTAL, 0, canvas.getWidth() - MARGIN_HORIZONTAL_TOTAL, canvas.getHeight() - MARGIN_VERTICAL_TOTAL, snapPaint);
        }
        if (snapYTop) {
            //draw top snap bar
            canvas.drawLine(0, 0, canvas.getWidth(), 0, snapPaint);
        }
        if (snapYBottom) {
            //draw bottom Snap bar
            canvas.drawLine(0, canvas.getHeight() - MARGIN_VERTICAL_TOTAL, canvas.getWidth(), canvas.getHeight() - MARGIN_VERTICAL_TOTAL, snapPaint);
        }
        if (snapCenterHor) {
            //draw center horizontal snap bar
            canvas.drawLine((canvas.getWidth() - MARGIN_HORIZONTAL_TOTAL) / 2, 0, (canvas.getWidth() - MARGIN_HORIZONTAL_TOTAL) / 2, canvas.getHeight() - MARGIN_VERTICAL_TOTAL, snapPaint);
        }
        if (snapCenterVert) {
            //draw center vert snap bar
            canvas.drawLine(0, (canvas.getHeight() - MARGIN_VERTICAL_TOTAL) / 2, canvas.getWidth(), (canvas.getHeight() - MARGIN_VERTICAL_TOTAL) / 2, snapPaint);
        }

    }

    private void drawCustomSnaps(Canvas canvas) {
        // End points are in video coordinates, so these lines follow zoom and pan because
        // drawFrame calls this under mMatrix.
        if (snapCustomHor) {
            //draw snap bar aligned with another element horizontally
            canvas.drawLine(snapCustomHorStart.x, snapCustomHorStart.y, snapCustomHorEnd.x, snapCustomHorEnd.y, snapPaint);
        }
        if (snapCustomVert) {
            //draw snap bar aligned with another element vertically
            canvas.drawLine(snapCustomVertStart.x, snapCustomVertStart.y, snapCustomVertEnd.x, snapCustomVertEnd.y, snapPaint);
        }
    }

    private float getZoomScaleForTools() {
        // Total zoom across all pinches; handle sizes are divided by it and element hit tests
        // receive it.
        return totalZoomFactor;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The base measure step sets scaleFactor; the renderer gets it before the matrix is
        // rebuilt for the new size.
        if (renderer != null) renderer.setScaleFactor(scaleFactor);
        CalculateMatrix();
    }

    private class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener {
        @Override
        public boolean onScale(ScaleGestureDetector detector) {
            // Per-event scale step relative to the previous event, not to the start of the pinch.
            float scaleFactor = detector.getScaleFactor();

            if (selectedElement != null) {
                // Pinch-scaling an element takes priority over zooming the view.
                if (touchMode == SCALING_ELEMENT_BY_GESTURE) {
                    selectedElement.scaleCenter(scaleFactor);
                    return true;
                }
            }

            if (touchMode != ZOOMING) return true;

            // Steps that would pass 5x or drop below 1x are dropped rather than clamped. At 4.8, a
            // step of 1.1 gives 5.28 and is ignored; at 1.05, a step of 0.9 gives 0.945 and is
            // ignored.
            if (((totalZoomFactor * scaleFactor) > 5) && scaleFactor > 0) {
                return true;
            } else if (((totalZoomFactor * scaleFactor) < 1) && scaleFactor < 1) {
                return true;
            }
            // zoomFactor tracks this pinch only, while totalZoomFactor keeps the product over all
            // pinches.
            zoomFactor *= scaleFactor;
            totalZoomFactor *= scaleFactor;
            //remember focus
            lastFocusX = detector.getFocusX();
            lastFocusY = detector.getFocusY();
            CalculateMatrix();
            if (onSelectedListener != null) {
                // Reports the truncated percentage, e.g. 2.345 becomes 234.
                onSelectedListener.onZoom((int) (totalZoomFactor * 100));
            }
            return true;
        }


        @Override
        public boolean onScaleBegin(ScaleGestureDetector detector) {
            Log.v("touch", "onScaleBegin");
            // With a selected element, a pinch scales it around its center and cancels any move,
            // rotate or corner scale.
            if (selectedElement != null) {
                Log.v("scaleit", "ScaleListener scale +++++++");
                touchMode = SCALING_ELEMENT_BY_GESTURE;
                selectedElement.startScaleCenter();
                selectedElement.stopMove();
                selectedElement.stopRotating();
                selectedElement.stopScale();
                return super.onScaleBegin(detector);
            }
            touchMode = ZOOMING;
            // Folds the previous pinch into prevMatrix so the new pivot applies only to new
            // scaling.
            refreshMatrix(touchMode);
            //Get Focus
            mFocusStartX = (detector.getFocusX() - MARGIN_HORIZONTAL) * getFrameScreenScaleX();
            mFocusStartY = (detector.getFocusY() - MARGIN_VERTICAL) * getFrameScreenScaleY();
            focusX = mFocusStartX - translateX;
            focusY = mFocusStartY - translateY;
            return super.onScaleBegin(detector);
        }


        @Override
        public void onScaleEnd(ScaleGestureDetector detector) {
            touchMode = NONE;
            Log.v("touch", "onScaleEnd");
            // A zoom that rounds to 100 percent, e.g. 1.006, snaps back to exact identity through
            // resetZoom, which also drops the pan.
            if (!isZoomed()) {
                resetZoom();
            }

            super.onScaleEnd(detector);
        }
    }

    class MyGestureListener extends GestureDetector.SimpleOnGestureListener {
        private static final String DEBUG_TAG = "Gestures";

        @Override
        public boolean onSingleTapUp(MotionEvent event) {
            // Tap selection works in video coordinates against elements visible in the current
            // frame.
            Point video_axis = touchToVideo(event.getX(), event.getY());
            if (selectedElement == null) {
                Log.v("touch", "select element");
                // The watermark is selectable only when the tap hits it, the design is premium and
                // the user is not.
                if (renderer.design.isWatermarkInPos(video_axis.x, video_axis.y) && renderer.design.isDesignPremium() && !UserService.isPremium(context.getApplicationContext())) {
                    selectWatermark();
                    return true;
                }
                //attempt to select element
                selectedElement = renderer.design.getElementAtPos(video_axis.x, video_axis.y, frame);
                if (selectedElement != null) {
                    selectElement(selectedElement);
                } else {
                    watermarkSelected = false;
                    if (onSelectedListener != null) {
                        onSelectedListener.onSelectedBackground();
                    }
                }

            } else {
                //element already selected. attempt to find another element
                Log.v("touch", "out of element");
                DesignElement elementToSelect = renderer.design.getElementAtPos(video_axis.x, video_axis.y, frame);
                // A different element under the tap, compared by uuid, replaces the current
                // selection and deselection is reported first.
                if (elementToSelect != null && elementToSelect.uuid != selectedElement.uuid) {
                    deselectSelectedElement();
                    if (onSelectedListener != null) {
                        onSelectedListener.onAllDeselected();
                    }

                    selectedElement = elementToSelect;
                    selectElement(selectedElement);
                } else {
                    // Tapping inside the already selected element tries to pick a text property at
                    // that spot on animation elements; tapping elsewhere deselects.
                    boolean withinElementBounds = selectedElement.positionInElement(video_axis.x, video_axis.y);
                    if (withinElementBounds) {
                        if (selectedElement instanceof AnimationElement) {
                            AnimationElement animationElement = (AnimationElement) selectedElement;
                            TextProperty p = animationElement.getTextPropertyFromPosition(video_axis.x, video_axis.y);
                            if (p != null) {
                                onSelectedListener.onSelectProperty(p);
                            }
                        }
                    } else {
                        //deSelectElement
                        deselectSelectedElement();
                        if (onSelectedListener != null) {
                            onSelectedListener.onAllDeselected();
                        }
                    }
                }
            }
            return true;
        }
    }

    void CalculateMatrix() {
        // Point mapping order is prevMatrix, current pinch scale around focus, pan, then margin.
        // Example: no earlier zoom, zoom 2 at (100,100), pan (10,0), margins (8,16): (150,100)
        // becomes (200,100), then (210,100), then (218,116).
        mMatrix.reset();
        mMatrix.preConcat(prevMatrix);
        mMatrix.postScale(zoomFactor, zoomFactor, focusX, focusY);
        mMatrix.postTranslate(translateX, translateY);
        mMatrix.postTranslate(MARGIN_HORIZONTAL, MARGIN_VERTICAL);
    }

    /**
     * Scratch array shared by touchToVideo and videoToScreen for reading matrix values.
     */
    float[] m = new float[9];

    private Point touchToVideo(float x, float y) {
        PointF video_axis = new PointF();
        //Get without margins
        Matrix mm = new Matrix(mMatrix);
        // Pre-translating by the negative margin cancels the drawing-side offset, matching the
        // transform used in drawFrame.
        mm.preTranslate(-MARGIN_HORIZONTAL, -MARGIN_VERTICAL);
        mm.getValues(m);
        // Only scale and translate entries are read, which is enough because CalculateMatrix
        // builds the matrix from scales and translates only.
        float transX = -1 * m[2];
        float transY = -1 * m[5];
        float scaleX = m[0];
        float scaleY = m[4];
        video_axis.y = y - MARGIN_VERTICAL;
        video_axis.x = x - MARGIN_HORIZONTAL;

        //convert using transformation on x and y
        video_axis.y = (int) ((video_axis.y + transY) / scaleY);
        video_axis.x = (int) ((video_axis.x + transX) / scaleX);

        Point video_p = new Point();
        video_p.y = (int) video_axis.y;
        video_p.x = (int) video_axis.x;
        return video_p;

    }

    private Point videoToScreen(float x, float y) {
        PointF screen_axis = new PointF();
        // Video coordinates are first multiplied by the base view's scaleFactor.
        screen_axis.y = y * scaleFactor;
        screen_axis.x = x * scaleFactor;
        //convert to onscreen using matrix
        Matrix m_inverse = new Matrix();
        Matrix mm = new Matrix(mMatrix);
        mm.preTranslate(-MARGIN_HORIZONTAL, -MARGIN_VERTICAL);
        // Reading the inverse and dividing by its scale reapplies the forward transform: with
        // scale 2, translate 40, scaleFactor 1 and margin 8, video x 30 gives (30 + 20) / 0.5 =
        // 100, then 108, the reverse of touchToVideo's example.
        mm.invert(m_inverse);
        m_inverse.getValues(m);
        float transX = -1 * m[2];
        float transY = -1 * m[5];
        float scaleX = m[0];
        float scaleY = m[4];

        //convert using transformation on x and y
        screen_axis.y = (int) ((screen_axis.y + transY) / scaleY);
        screen_axis.x = (int) ((screen_axis.x + transX) / scaleX);
        screen_axis.y += MARGIN_VERTICAL;
        screen_axis.x += MARGIN_HORIZONTAL;

        Point screen_p = new Point();
        screen_p.y = (int) screen_axis.y;
        screen_p.x = (int) screen_axis.x;
        return screen_p;
    }

    private void refreshMatrix(int touchMode) {
        // Only ZOOMING changes anything; it moves the pending pinch scale into prevMatrix with the
        // same pivot and resets it to 1, so the next CalculateMatrix gives the same matrix without
        // a visible jump.
        if (touchMode == ZOOMING) {
            prevMatrix.postScale(zoomFactor, zoomFactor, focusX, focusY);
            zoomFactor = 1;
            focusX = 0;
            focusY = 0;
        }

    }

    public void vibrate() {
        // API 29+ uses the predefined tick effect, 26 to 28 an 80 ms one-shot at default
        // amplitude, and older versions the 80 ms duration call.
        if (Build.VERSION.SDK_INT >= 29) {
            vibrator.vibrate(VibrationEffect.createPredefined(VibrationEffect.EFFECT_TICK));
        } else if (Build.VERSION.SDK_INT >= 26) {
            vibrator.vibrate(VibrationEffect.createOneShot(80, VibrationEffect.DEFAULT_AMPLITUDE));
        } else {
            vibrator.vibrate(80);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // After this, drawFrame stops after the base draw and onTouch swallows events, because
        // both check for these nulls.
        renderer = null;
        mScaleGestureDetector = null;
    }

    public void refreshPremium() {
        // Shows the watermark when the user is not premium; without a context the flag is left
        // unchanged.
        if (context == null) return;
        showWatermark = !UserService.isPremium(context.getApplicationContext());
    }

    /**
     * Receives the playback time of each advanced frame, and the element index after each touch
     * release while an element is selected.
     */
    public interface Callback {
        void onPlaying(int timeMs);

        void onEditElement(int index);
    }

    /**
     * Selection and zoom events; onZoom gets the total zoom as a truncated percentage.
     */
    public interface OnSelectedListener {
        void onSelectedElement(DesignElement e);

        void onSelectedBackground();

        void onSelectedWatermark();

        void onSelectProperty(Property property);

        void onAllDeselected();

        void onZoom(int percent);
    }
}
