/*
 * Draws a media timeline control with a play/pause icon at the left, a rounded seek bar with a
 * filled track and thumb in the middle, and the current time at the right, and turns touches into
 * seeks, play/pause toggles, duration taps or drags of an element's position and clip edges.
 * onMeasure calls refreshMeasurements, which computes the pixel geometry (bar ends, touch rects,
 * text position) that both onDraw and onTouchEvent read, so the view must be measured before
 * touches or drawing use it. Values are in milliseconds, mapped to pixels by MsToX and XtoMs over
 * the span maxValue - minValue. Every change is reported through the optional Callback, and only
 * the current value survives instance-state saving.
 */
package com.ixvofen.pinreel.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.MathHelper;

public class TimelineSeekBar extends View {
    private int maxValue = 0;
    private int currentValue = 0;
    private int minValue = 0;
    /**
     * Granularity for accepted values; init sets it to 1, so every in-range value passes the check
     * in setValue.
     */
    private int step = 0;
    private boolean animated;
    /**
     * Time in milliseconds an animated move across the whole range takes; shorter moves get a
     * proportional share.
     */
    private long animationDuration = 3000;
    /**
     * Running thumb animation, kept so a new value can cancel it before starting another.
     */
    ValueAnimator animation = null;

    private int barHeight;
    private int circleRadius;
    private int handleRadius;
    private int circleTextColor;
    private int circleTextSize;
    private int baseColor;
    private int fillColor;

    private Paint barBasePaint;
    private Paint barFillPaint;
    private Paint circlePaint;
    private Paint circleDisabledPaint;
    private Paint elementPaint;
    private Paint elementBackPaint;
    private Paint circleSelectedPaint;
    private Paint elementClipCirclePaint;
    private Paint redTestPaint;

    private Paint lineHighlightPaint;
    private Paint underlinePaint;

    /**
     * Value the thumb is drawn at; equals currentValue except while an animation is moving it
     * there.
     */
    private float valueToDraw;
    int elementCenterX;
    int elementStartX;
    int elementEndX;

    private int selectedCircleRadius;
    private int elementBarRadius;
    private int elementClipCircleRadius;

    Drawable playIcon;
    Drawable pauseIcon;
    Rect playRect;
    Rect playRectTouch;
    Rect durationRect;
    Rect startClipRect;
    Rect endClipRect;
    Rect seekbarClipRect;

    RectF seekbarRect;

    int centerY;
    int height, width;
    int halfBarHeight;
    public boolean isPlaying = false;
    int playIconStartX, playIconEndX;
    int seekBarStartX, seekBarEndX;
    private Paint currentValuePaint;
    int timeX, timeY;
    int playIconSize;
    boolean touchOnPlay = false;
    int barLength;

    /**
     * Chooses the touch behaviour: false seeks the thumb, true drags the element or its clip
     * handles.
     */
    public boolean isElementMoveMode = false;

    int underlineStartX, underlineStopX, underlineY;
    //initial x when moving anything
    int initialX;
    boolean isMovingCircle = false;
    boolean isMovingClipStart = false;
    boolean isMovingClipEnd = false;

    /**
     * Element start on the timeline in milliseconds; can be negative when dragged left of the bar
     * start.
     */
    private int startsAtMs;
    /**
     * Amounts trimmed from the element's start and end, each measured inward from that edge.
     */
    private int clipStartMs = 0;
    private int clipEndMs = 0;
    private int elementDurationMs;
    /**
     * Fixed spacings converted from dp to pixels once in init.
     */
    int dp16, dp8, dp12;
    boolean isTouchDuration;
    Context context;

    public TimelineSeekBar(Context context) {
        super(context);
        this.context = context;

        init(context, null);
    }

    public TimelineSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        setSaveEnabled(true);
        setBackgroundColor(Color.TRANSPARENT);

        // Attributes missing from the layout leave their field at zero, so bar height, radii, text
        // size and colours default to 0.
        final TypedArray attributeArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimelineSeekBar, 0, 0);

        if (attributeArray.hasValue(R.styleable.TimelineSeekBar_bar_height)) {
            barHeight = attributeArray.getDimensionPixelSize(R.styleable.TimelineSeekBar_bar_height, 0);
        }
        if (attributeArray.hasValue(R.styleable.TimelineSeekBar_circle_radius)) {
            circleRadius  = attributeArray.getDimensionPixelSize(R.styleable.TimelineSeekBar_circle_radius, 0);

            // All handle and ring radii scale from circle_radius, so they stay zero when that
            // attribute is absent.
            elementBarRadius = (int) (circleRadius * 1.2f);
            elementClipCircleRadius = (int) (circleRadius * 0.5f);

            handleRadius = (int) (circleRadius * 0.8f);

            selectedCircleRadius = (int) (circleRadius * 1.5f);
        }
        if (attributeArray.hasValue(R.styleable.TimelineSeekBar_circle_text_size)) {
            circleTextSize = attributeArray.getDimensionPixelSize(R.styleable.TimelineSeekBar_circle_text_size, 0);
        }
        if (attributeArray.hasValue(R.styleable.TimelineSeekBar_circle_text_color)) {
            circleTextColor = attributeArray.getColor(R.styleable.TimelineSeekBar_circle_text_color, Color.RED);
        }
        if (attributeArray.hasValue(R.styleable.TimelineSeekBar_base_color)) {
            baseColor = attributeArray.getColor(R.styleable.TimelineSeekBar_base_color, Color.GRAY);
        }
        if (attributeArray.hasValue(R.styleable.TimelineSeekBar_fill_color)) {
            fillColor = attributeArray.getColor(R.styleable.TimelineSeekBar_fill_color, Color.BLACK);
        }

        maxValue = 100;
        minValue = 0;
        step = 1;

        // Runs before the paints and callback exist; with animation off and no callback this only
        // sets valueToDraw to the starting value.
        setValue(currentValue, false);

        attributeArray.recycle();

        barBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barBasePaint.setColor(baseColor);

        barFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barFillPaint.setColor(fillColor);

        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(ContextCompat.getColor(context,R.color.textOnPrimary));

        elementPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementPaint.setColor(fillColor);
        elementPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementPaint.setStyle(Paint.Style.STROKE);

        elementBackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementBackPaint.setColor(fillColor);
        elementBackPaint.setAlpha(30);
        elementBackPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        elementBackPaint.setStyle(Paint.Style.STROKE);

        elementClipCirclePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        elementClipCirclePaint.setColor(fillColor);

        redTestPaint  = new Paint(Paint.ANTI_ALIAS_FLAG);
        redTestPaint.setColor(ContextCompat.getColor(context,R.color.colorDelete));

        circleDisabledPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleDisabledPaint.setColor(ContextCompat.getColor(context,R.color.primaryIconColor));

        circleSelectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circleSelectedPaint.setColor(ContextCompat.getColor(context,R.color.textOnPrimary));
        circleSelectedPaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        circleSelectedPaint.setStyle(Paint.Style.STROKE);
        circleSelectedPaint.setAlpha(150);

        currentValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentValuePaint.setTextSize(circleTextSize);
        currentValuePaint.setColor(circleTextColor);
        currentValuePaint.setTextAlign(Paint.Align.CENTER);

        underlinePaint = new Paint();
        underlinePaint.setAntiAlias(true);
        underlinePaint.setDither(true);
        underlinePaint.setColor(ContextCompat.getColor(context, R.color.textOnPrimary));
        underlinePaint.setStyle(Paint.Style.STROKE);
        underlinePaint.setPathEffect(new DashPathEffect(new float[]{10, 10}, 0));
        underlinePaint.setStrokeWidth(2);

        lineHighlightPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        lineHighlightPaint.setColor(ContextCompat.getColor(context, R.color.textOnPrimaryMedium));

        playIcon = getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp, null);
        pauseIcon = getResources().getDrawable(R.drawable.ic_pause_white_24dp, null);

        dp16 = MathHelper.convertDpToPixel(16, context);
        dp8 = MathHelper.convertDpToPixel(8, context);
        dp12 = MathHelper.convertDpToPixel(12, context);
    }

    /**
     * Pixel x of the element's visible end: its full end moved left by the end clip converted to
     * pixels.
     */
    private int getElementClippedEndX() {
        return elementEndX - MsToX(clipEndMs);
    }

    /**
     * Pixel x of the element's visible start: its full start moved right by the start clip
     * converted to pixels.
     */
    private int getElementClippedStartX() {
        return elementStartX + MsToX(clipStartMs);
    }

    private void setElementX(int x, boolean isUserSeeking) {
        // Converts the bar-relative x to milliseconds. Example: barLength 600, range 10000, x 300
        // px past the bar start gives 5000.
        startsAtMs = ((x - seekBarStartX) * (maxValue - minValue)) / (barLength);

        // Start x is rebuilt from startsAtMs, so it snaps to a whole millisecond before the 2 px
        // offset is added; the end is dp12 short of start plus duration in pixels.
        this.elementStartX = (MsToX(startsAtMs) + seekBarStartX) + 2;
        this.elementEndX = elementStartX + MsToX(elementDurationMs) - dp12;
        this.elementCenterX = elementStartX + MsToX(elementDurationMs)/2;

        recalculateClipValues();

        invalidate();

        if (callback!=null) {
            callback.onElementMove(startsAtMs, isUserSeeking);
        }
    }

    /**
     * x is the requested visible end; the clip is the millisecond distance between it and the
     * element's full end.
     */
    private void setElementClipEnd(int x, boolean isUserSeeking) {
        clipEndMs = XtoMs(elementEndX - x);

        if (clipEndMs <= 0) {
            clipEndMs = 0;
        }
        // Keeps at least 500 ms between the clipped start and the visible end. Example: 300 px
        // from clipped start to full end, bar 600, range 10000 gives 5000 ms, so the clip is
        // capped at 4500. This cap is applied after the zero floor, so it wins if both apply.
        if (clipEndMs > XtoMs(-getElementClippedStartX() + elementEndX)-500) {
            clipEndMs = XtoMs(-getElementClippedStartX() + elementEndX)-500;
        }

        recalculateClipValues();

        invalidate();

        if (callback!=null) {
            callback.onElementClipEndMove(clipEndMs, isUserSeeking);
        }
    }

    /**
     * Mirror of setElementClipEnd: x is the requested visible start, and the clip is its
     * millisecond distance from the element's full start.
     */
    private void setElementClipStart(int x, boolean isUserSeeking) {
        clipStartMs = XtoMs(x - this.elementStartX);

        if (clipStartMs <= 0) {
            clipStartMs = 0;
        }
        // Caps the start clip so at least 500 ms remain before the clipped end.
        if (clipStartMs > XtoMs(getElementClippedEndX() - this.elementStartX)-500) {
            clipStartMs = XtoMs(getElementClippedEndX() - this.elementStartX)-500;
        }

        recalculateClipValues();

        invalidate();

        if (callback!=null) {
            callback.onElementClipStartMove(clipStartMs, isUserSeeking);
        }
    }

    private void recalculateClipValues() {
        // The clip handle hit areas extend centerY pixels to each side of the clipped edges and
        // span the full height. These rects are created only here and stay null until an element
        // is positioned.
        this.startClipRect = new Rect(getElementClippedStartX() - centerY, 0, getElementClippedStartX() + centerY, height);
        this.endClipRect = new Rect(getElementClippedEndX() - centerY, 0, getElementClippedEndX() + centerY, height);
    }

    /**
     * requestLayout leads to a new measure pass, so refreshMeasurements runs again; currentValue
     * is not re-checked against the new bound.
     */
    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
        requestLayout();
    }

    /**
     * Integer percentage of value within min..max. Example: value 50, min 0, max 200 gives 25.
     */
    private int calculateProgress(int value, int min, int max) {
        return ((value - min) * 100) / (max - min);
    }

    public void setMinValue(int minValue) {
        this.minValue = minValue;
        invalidate();
        requestLayout();
    }

    public int getMinValue() {
        return minValue;
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Central setter for the thumb value; the value it replaces is captured first as the
     * animation's start point.
     */
    private void setValue(int value, boolean isUserSeeking) {
        int currentProgress = getValue();

        // Out-of-range input is not clamped; the current value is kept, so a drag past either end
        // of the bar leaves the thumb at its last valid spot.
        if (value < minValue || value > maxValue) {
            value = currentValue;
        }
        if (value % step == 0) {
            currentValue = value;
        }

        // Cancelling first stops an older animation's update listener from overwriting valueToDraw
        // after the new value is set.
        if (animation != null) {
            animation.cancel();
        }
        if (animated) {
            animation = ValueAnimator.ofFloat(currentProgress, currentValue);
            int numberOfSteps = Math.abs(currentValue - currentProgress);
            // Duration scales with distance. Example: animationDuration 3000, moving 50 of
            // maxValue 100 gives 1500 ms.
            long duration = (long) (animationDuration * ((float) numberOfSteps / maxValue));

            animation.setDuration(duration);
            animation.addUpdateListener (new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    valueToDraw = (float) animation.getAnimatedValue();
                    invalidate();
                }
            });
            animation.start();
        } else {
            valueToDraw = currentValue;
        }

        // Reported on every call, including when the input was rejected and the value did not
        // change.
        if (callback!=null) {
            callback.onScroll(currentValue, isUserSeeking);
        }
        invalidate();
    }



    /**
     * Applies only to later setValue calls; an animation already running continues.
     */
    public void setAnimated(boolean animated, long animationDuration) {
        this.animated = animated;
        this.animationDuration = animationDuration;
    }

    public int getValue() {
        return currentValue;
    }
    /**
     * Lays out left to right: padding, a 42 dp play icon, a 16 dp gap, the bar, a 16 dp gap, then
     * the time text and right padding.
     */
    private void refreshMeasurements() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();

        centerY = height / 2;

        playIconSize = MathHelper.convertDpToPixel(42, context);

        playIconStartX = getPaddingLeft();
        playIconEndX = playIconStartX + playIconSize;

        seekBarStartX = playIconEndX + dp16;

        // Text is measured against the "00:00" template, so longer time strings can overflow the
        // space reserved for them.
        Rect txtBounds = new Rect();
        currentValuePaint.getTextBounds("00:00", 0, 5, txtBounds);

        // timeX is the text's centre because currentValuePaint uses centre alignment; timeY places
        // the text vertically centred on the baseline.
        timeX = (width - getPaddingRight() - txtBounds.width()/2);
        seekBarEndX = timeX - (txtBounds.width()/2 + dp16);
        timeY = centerY + (txtBounds.height()/2);

        // Tap area for the duration starts at the text centre and runs to the right edge over the
        // full height.
        durationRect = new Rect(timeX, 0, width, height);

        halfBarHeight = barHeight / 2;
        barLength = seekBarEndX - seekBarStartX;
        seekbarRect = new RectF(seekBarStartX, centerY - halfBarHeight, seekBarEndX, centerY + halfBarHeight);

        // The drawn icon is inset by a fifth of its size on every side inside the full square used
        // for touch. Example: 126 px icon gives a 25 px inset and a 76 px drawn square.
        playRect = new Rect(playIconStartX + playIconSize/5, centerY - playIconSize/2 + playIconSize/5, playIconEndX - playIconSize/5, centerY + playIconSize/2 - playIconSize/5);
        playRectTouch = new Rect(playIconStartX, centerY - playIconSize/2, playIconEndX, centerY + playIconSize/2);

        // Band extending 1.5 times the element bar radius above and below the centre line, across
        // the bar's length.
        seekbarClipRect = new Rect(seekBarStartX, (int) (centerY - elementBarRadius * 1.5f), seekBarEndX, (int) (centerY + elementBarRadius * 1.5f));

        // Underline starts at the text's left edge (bar end plus the same 16 dp gap) and sits half
        // of 8 dp below the baseline.
        underlineStartX = seekBarEndX + dp16;
        underlineStopX = underlineStartX + txtBounds.width();
        underlineY = timeY + dp8/2;
    }

    /**
     * Desired height is the padding plus the larger of the 42 dp icon size and the thumb diameter.
     */
    private int measureHeight(int measureSpec) {
        int h = getPaddingTop() + getPaddingBottom() + Math.max(MathHelper.convertDpToPixel(42, context), circleRadius*2);

        return resolveSizeAndState(h, measureSpec, 0);
    }

    /**
     * Desired width is only the padding, so under wrap_content the bar collapses; an exact or
     * match_parent width supplies the real size.
     */
    private int measureWidth(int measureSpec) {
        return resolveSizeAndState(getPaddingLeft() + getPaddingRight(), measureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        //measure the view and its content to determine the measured width and the measured height
        setMeasuredDimension(measureWidth(widthMeasureSpec), measureHeight(heightMeasureSpec));
        // Must follow setMeasuredDimension because refreshMeasurements reads the measured width
        // and height.
        refreshMeasurements();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        final int action = event.getActionMasked();
        final int x = (int) event.getX();
        final int y = (int) event.getY();

        // Every handled action returns true so the view keeps receiving the rest of the gesture.
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Down is routed by area in priority order: play icon, then duration text, then
                // the bar or element.
                if (playRectTouch.contains(x,y)) {
                    touchOnPlay = true;
                } else if (durationRect.contains(x,y)) {
                    isTouchDuration = true;
                } else {
                    if (isElementMoveMode) {
                        if (startClipRect != null && startClipRect.contains(x,y)) {
                            // initialX stores the finger's offset from the grabbed edge, so moves
                            // pass x - initialX and the edge stays under the finger without
                            // jumping. The start handle is tested first, so it wins where both
                            // handles overlap.
                            initialX = x - getElementClippedStartX();
                            isMovingClipStart = true;
                        } else if (endClipRect != null && endClipRect.contains(x,y)) {
                            isMovingClipEnd = true;
                            initialX = x - getElementClippedEndX();
                        } else {
                            initialX = x - elementStartX;
                        }
                    } else {
                        // Percent of the bar under the finger. Example: 150 px past the bar start
                        // on a 600 px bar gives 25; being left of the bar gives a negative
                        // percent, which setValue rejects.
                        int progress = ((x - seekBarStartX)*100)/barLength;
                        setProgressPercent(progress,true);
                        // Set after seeking, so external setProgress calls from playback are
                        // ignored until the finger lifts.
                        isMovingCircle = true;
                    }
                }
                return true;

            case MotionEvent.ACTION_MOVE:
                // Only a gesture that began on the play icon suppresses move handling.
                if (!touchOnPlay) {
                    if (!isElementMoveMode) {
                        int progress = ((x - seekBarStartX)*100)/barLength;
                        setProgressPercent(progress,true);
                    } else {
                        if (isMovingClipStart) {
                            setElementClipStart(x - initialX, true);
                        } else if (isMovingClipEnd) {
                            setElementClipEnd(x - initialX, true);
                        } else {
                            setElementX(x - initialX, true);

                        }
                    }
                }

                return true;
            case MotionEvent.ACTION_UP:
                // The playing state flips only when a callback is attached, so without one the
                // icon never changes.
                if (touchOnPlay) {
                    if (callback!=null) {
                        isPlaying = !isPlaying;

                        if (isPlaying) {
                            callback.onPlay();
                        } else {
                            callback.onPause();
                        }
                    }
                } else if (isTouchDuration) {
                    if (callback!=null) {
                        callback.onDurationTap();
                    }
                }
                // All gesture flags are cleared on UP, as on a cancel, ready for the next touch.
            case MotionEvent.ACTION_CANCEL:
                isMovingCircle = false;
                touchOnPlay = false;
                isTouchDuration = false;
                isMovingClipEnd = false;
                isMovingClipStart = false;
                invalidate();
                return true;
            // Outside touches are consumed without any state change.
            case MotionEvent.ACTION_OUTSIDE:
                return true;
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawBar(canvas);
    }

    /**
     * Draw order matters: base track, then the fill over it, then the thumb and its ring on top.
     */
    private void drawBar(Canvas canvas) {
        int elementWidth = ((getElementClippedEndX() - getElementClippedStartX()))/2;

        canvas.drawRoundRect(seekbarRect, halfBarHeight, halfBarHeight, barBasePaint);

        // Fill runs from the bar's left edge to the thumb's x, which is valueToDraw converted to
        // pixels from the bar start.
        canvas.drawRoundRect(seekbarRect.left, seekbarRect.top, MsToX((int) valueToDraw) + seekBarStartX, seekbarRect.bottom, halfBarHeight, halfBarHeight, lineHighlightPaint);
        canvas.drawCircle(MsToX((int) valueToDraw) + seekBarStartX, centerY, circleRadius, circlePaint);

        // The larger outlined ring shows only while the thumb is being dragged.
        if (isMovingCircle) {
            canvas.drawCircle(MsToX((int) valueToDraw) + seekBarStartX, centerY, selectedCircleRadius, circleSelectedPaint);
        }

        if (isPlaying) {
            pauseIcon.setBounds(playRect);
            pauseIcon.draw(canvas);
        } else {
            playIcon.setBounds(playRect);
            playIcon.draw(canvas);
        }

        canvas.drawText(getCurrentTime(),  timeX, timeY, currentValuePaint);
        canvas.drawLine(underlineStartX, underlineY, underlineStopX, underlineY, underlinePaint);
    }

    /**
     * Milliseconds to pixels along the bar. Example: barLength 600, range 10000, 2500 ms gives 150
     * px.
     */
    private int MsToX(int ms) {
        return (int) (barLength * ((float) ms/(float) (maxValue - minValue)));
    }

    /**
     * Pixels to milliseconds using integer division, which truncates toward zero. Example: 150 px,
     * range 10000, bar 600 gives 2500.
     */
    private int XtoMs(int x) {
        return (x*(maxValue - minValue)) / barLength;
    }

    /**
     * Formats the value as seconds and hundredths. Example: 12345 ms gives "12:34".
     */
    public String getCurrentTime() {
        return String.format("%02d:%02d", currentValue / 1000, (currentValue % 1000) / 10);
    }

    /**
     * The sign is passed separately and the parts come from the absolute value, so the Java
     * remainder never yields negative fields. Example: -1500 gives "-", 1, 50.
     */
    public String getStartsAt() {
        if (startsAtMs>=0) {
            return context.getString(R.string.starts_at, "", startsAtMs / 1000, (startsAtMs % 1000) / 10);
        } else {
            return context.getString(R.string.starts_at, "-", -startsAtMs / 1000, (-startsAtMs % 1000) / 10);
        }
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only the current value is persisted; element position, clips and playing state are not.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.value = currentValue;
        return ss;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        // Restores the value directly, with no animation and no callback.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        currentValue = ss.value;
        valueToDraw = currentValue;
    }

    /**
     * Parcelable holder carrying the current value alongside the superclass state.
     */
    private static class SavedState extends View.BaseSavedState {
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
            // The write order (superclass state, then the int) must match the read order in the
            // Parcel constructor.
            super.writeToParcel(out, flags);
            out.writeInt(value);
        }

        /**
         * Android requires this static CREATOR to rebuild the state from a Parcel.
         */
        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

    /**
     * External entry point, such as playback progress, reported as not user-seeking; ignored
     * mid-drag so it cannot pull the thumb from under the finger.
     */
    public void setProgress(int value) {
        if (isMovingCircle) {
            return;
        }
        setProgress(value, false);
    }

    /**
     * Turns a percent into a value within the range span. Example: range 10000 and 25 give 2500.
     */
    private void setProgressPercent(int value, boolean isUserSeeking) {
        setProgress((int) ( (getMaxValue() - getMinValue()) * (value/100f) ), isUserSeeking);
    }

    private void setProgress(int value, boolean isUserSeeking) {
        setValue(value, isUserSeeking);
    }

    /**
     * Stores the flag only; the icon updates at the next redraw.
     */
    public void setState(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    /**
     * Listener for user actions and value changes; each isUserSeeking flag tells touch-driven
     * updates apart from programmatic ones.
     */
    public interface Callback {
        void onPause();
        void onPlay();
        void onScroll(int ms, boolean isUserSeeking);
        void onDurationTap();
        void onElementMove(int startsAtMs, boolean isUserSeeking);
        void onElementClipEndMove(int endMs, boolean isUserSeeking);
        void onElementClipStartMove(int startMs, boolean isUserSeeking);
    }

    Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }
}
