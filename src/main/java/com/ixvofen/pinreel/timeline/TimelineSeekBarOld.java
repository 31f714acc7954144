/*
 * Draws and handles touch for a horizontal timeline control with two modes. Playback mode shows a
 * play/pause icon, a bar, a pin at the current value and a time label, while element-move mode
 * shows a block spanning a start time and duration that is dragged along a bar, with a start-time
 * label. Layout positions are computed in onMeasure and read by drawing and touch handling, so
 * both depend on a completed measure pass. Touches in playback mode become a percentage, then a
 * value passed to setValue, which validates it, optionally animates the pin and reports it through
 * Callback.onScroll. Drags in move mode go through setElementX, which reports
 * Callback.onElementMove, and releasing a tap on the icon toggles play state and calls onPlay or
 * onPause.
 */
package com.ixvofen.pinreel.timeline;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.MathHelper;

/**
 * Horizontal value seek bar.
 * <p/>
 * Use {@link #setMinValue(int)} and {@link #setMaxValue(int)} to set interval values.
 * <p/>
 * To make transition between two values smooth, use {@link #setAnimated(boolean, long)}.
 */
public class TimelineSeekBarOld extends View {
    /**
     * Sizes and colors read from styled attributes in init; any attribute absent from the XML
     * leaves its field at 0.
     */
    private int barHeight, circleRadius, circleTextSize, circleTextColor, baseColor, fillColor;
    private int maxValue = 0;
    private int currentValue = 0;
    private int minValue = 0;
    private int step = 0;
    /**
     * Time in ms that an animated move across the whole range up to maxValue takes; shorter moves
     * get a proportional share.
     */
    private long animationDuration = 3000;
    ValueAnimator animation = null;
    /**
     * Starts true, so the pause icon is drawn until the state is toggled by a tap or set through
     * setState.
     */
    private boolean isPlaying = true;

    private boolean animated;
    /**
     * Value the pin is drawn at; equals currentValue except while an animation is running toward
     * it.
     */
    private float valueToDraw;
    Drawable playIcon, pauseIcon;

    int width, height, centerY, playIconSize;

    int seekBarStartY;

    /**
     * Left edge of the bar used in element-move mode, placed right of the start-time label;
     * getSeekBarElementEndX below is a field holding that bar's right edge.
     */
    int seekbarElementStartX;
    int getSeekBarElementEndX;

    int playIconStartX, playIconEndX, playIconStartY;
    int seekBarStartX, seekBarEndX, barLength;
    int elementStartX, elementEndX;
    private int startsAtMs, elementDurationMs;
    int timeX, startsAtTextX, timeY;
    /**
     * initialX holds the offset between the finger and the element's left edge, captured at touch
     * down.
     */
    int halfBarHeight, initialX;
    private boolean isElementMoveMode = false;

    RectF seekbarRect, seekbarElementRect;
    Rect playRect, seekbarClipRect;

    private Paint barBasePaint, barFillPaint, circlePaint, currentValuePaint;

    Context context;
    Callback callback;

    boolean touchOnPlay = false;

    /**
     * Receives value changes, element moves and play/pause toggles; byUser is true only for
     * changes coming from touch handling.
     */
    public static interface Callback {

        void onScroll(int currentValue, boolean byUser);
        void onPlay();
        void onPause();
        void onElementMove(int startsAtMs, boolean byUser);
    }

    public TimelineSeekBarOld(Context context) {
        super(context);
        this.context = context;
        init(context, null);
    }

    public TimelineSeekBarOld(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        // Enables the SavedState round trip implemented by onSaveInstanceState and
        // onRestoreInstanceState.
        setSaveEnabled(true);

        setBackgroundColor(Color.TRANSPARENT);

        setBackgroundColor(Color.TRANSPARENT);

        // Attributes are read by their index in the styleable array and only when present, so
        // missing ones keep the field's initial value.
        TypedArray arr = context.getTheme().obtainStyledAttributes(attrs, R.styleable.TimelineSeekBar, 0, 0);

        if (arr.hasValue(0))
            barHeight = arr.getDimensionPixelSize(0, 0);
        if (arr.hasValue(2))
            circleRadius = arr.getDimensionPixelSize(2, 0);
        if (arr.hasValue(9))
            circleTextSize = arr.getDimensionPixelSize(9, 0);
        if (arr.hasValue(8))
            circleTextColor = arr.getColor(8, Color.RED);

        if (arr.hasValue(1))
            baseColor = arr.getColor(1, Color.GRAY);
        if (arr.hasValue(4))
            fillColor = arr.getColor(4, Color.BLACK);



        // The range is fixed to 0..100 with step 1 here; step is not assigned anywhere else, so
        // every in-range value passes the step check in setValue.
        maxValue = 100;
        minValue = 0;
        step = 1;

        // Runs before the paints exist and before any callback or animation is set, so it only
        // sets valueToDraw to 0 and requests a redraw.
        setValue(currentValue,false);

        arr.recycle();

        barBasePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barBasePaint.setColor(baseColor);
        barFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        barFillPaint.setColor(fillColor);


        // Circle
        circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        circlePaint.setColor(fillColor);

        // Circle value
        currentValuePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        currentValuePaint.setTextSize(circleTextSize);
        currentValuePaint.setColor(circleTextColor);
        currentValuePaint.setTextAlign(Paint.Align.CENTER);

        // Both icons are loaded once; drawBar picks one per frame from isPlaying and sizes it to
        // playRect.
        playIcon = getResources().getDrawable(R.drawable.ic_play_arrow_white_24dp, null);
        pauseIcon = getResources().getDrawable(R.drawable.ic_pause_white_24dp, null);

    }

    public void setElementMoveMode(boolean val) {
        isElementMoveMode = val;
        invalidate();
    }

    /**
     * Converts the start and duration to pixels with the layout values from the last measure pass
     * and switches to move mode; these pixel positions are not recomputed when refreshMeasurements
     * runs again.
     */
    public void initElement(int startsAt, int duration) {
        startsAtMs = startsAt;
        elementDurationMs = duration;

        elementStartX = MsToX(startsAt)+seekbarElementStartX;
        elementEndX = elementStartX + MsToX(duration);

        isElementMoveMode = true;
        invalidate();
    }

    /**
     * Inverse of MsToX measured from seekbarElementStartX: with range 0..100 and barLength 500, x
     * 250 px right of that edge gives 50. The result is not clamped, so dragging left of the bar
     * start yields a negative startsAtMs, which getStartsAt shows with a minus sign.
     */
    private void setElementX(int x, boolean byUser) {
        int value = ((x - seekbarElementStartX) * (maxValue - minValue)) / barLength;
        startsAtMs = value;

        // Recomputing the pixel edges from the integer value keeps the drawn block consistent with
        // the start time that is reported.
        elementStartX = MsToX(startsAtMs)+seekbarElementStartX;
        elementEndX = elementStartX + MsToX(elementDurationMs);

        invalidate();

        if (callback != null)
            callback.onElementMove(startsAtMs, byUser);
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        invalidate();
        requestLayout();
    }

    private int calculateProgress(int value, int minValue, int maxValue) {
        return ((value - minValue) * 100) / (maxValue - minValue);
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
     * Out-of-range values are replaced by the current value, so the call still cancels any
     * animation and fires onScroll with the unchanged value.
     */
    private void setValue(int value, boolean byUser) {
        int oldValue = getValue();
        if (value < minValue || value > maxValue)
            value = currentValue;
        if (value % step == 0)
            currentValue = value;

        // Cancelling first means only one animator drives valueToDraw at a time.
        if (animation != null) {
            animation.cancel();
        }

        if (animated) {

            animation = ValueAnimator.ofFloat(oldValue, currentValue);
            int changeValue = Math.abs(currentValue - oldValue);
            // Duration scales with distance: the default 3000 ms with a move from 25 to 50 and
            // maxValue 100 gives 3000 * 25/100 = 750 ms.
            long duration = (long) (animationDuration * ((float) changeValue / maxValue));
            animation.setDuration(duration);
            animation.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    valueToDraw = (float) valueAnimator.getAnimatedValue();
                    invalidate();
                }
            });
            animation.start();
        } else {
            valueToDraw = currentValue;
        }
        // The callback gets the target value at once, while the pin may still be animating toward
        // it.
        if (callback != null) {
            callback.onScroll(currentValue, byUser);
        }

        invalidate();
    }

    /**
     * Affects only later setValue calls; an animation already running keeps its duration.
     */
    public void setAnimated(boolean animated, long duration) {
        this.animated = animated;
        this.animationDuration = duration;
    }

    public int getValue() {
        return currentValue;
    }

    /**
     * Must run after setMeasuredDimension because it reads the measured size; hit-testing in
     * onTouchEvent and all drawing use the fields set here.
     */
    private void refreshMeasurements() {
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        centerY = height / 2;

        playIconSize = MathHelper.convertDpToPixel(42, context);
        playIconStartX = getPaddingLeft();
        playIconEndX = playIconStartX + playIconSize;
        seekBarStartX = playIconEndX + MathHelper.convertDpToPixel(16, context);

        Rect timeTextBounds = new Rect();
        // The width of "00:00" reserves room for the time label at the right edge; the bar ends 16
        // dp before the label's left edge.
        currentValuePaint.getTextBounds("00:00", 0, 5, timeTextBounds);

        timeX = width - (getPaddingRight() + (timeTextBounds.width() / 2));
        seekBarEndX = timeX - (timeTextBounds.width() / 2 + MathHelper.convertDpToPixel(16, context));
        // Text is drawn from its baseline, so adding half the text height places the label roughly
        // centered on centerY.
        timeY = centerY + timeTextBounds.height() / 2;

        // Calculate half bar height
        halfBarHeight = barHeight / 2;

        barLength = seekBarEndX - seekBarStartX;

        seekbarRect = new RectF(seekBarStartX, centerY - halfBarHeight, seekBarEndX, centerY + halfBarHeight);
        playRect = new Rect(playIconStartX, centerY - playIconSize / 2, playIconEndX, centerY + playIconSize / 2);

        // The start-time string formatted with an empty sign and zeros sizes the label space in
        // move mode; the label is centered at startsAtTextX, so its left edge sits at the left
        // padding.
        currentValuePaint.getTextBounds(context.getString(R.string.starts_at, "", 0, 0), 0, context.getString(R.string.starts_at, "", 0, 0).length(), timeTextBounds);
        startsAtTextX = playIconStartX + timeTextBounds.width() / 2;
        seekbarElementStartX = seekBarStartX + timeTextBounds.width() / 2 + MathHelper.convertDpToPixel(8, context);
        getSeekBarElementEndX = width - getPaddingRight();
        seekbarElementRect = new RectF(seekbarElementStartX, centerY - halfBarHeight, getSeekBarElementEndX, centerY + halfBarHeight);
        // The clip spans the block's full height of two circle radii, so the dragged block is cut
        // off at the bar's ends.
        seekbarClipRect = new Rect(seekbarElementStartX, centerY - circleRadius, getSeekBarElementEndX, centerY + circleRadius);

    }

    private int measureHeight(int measureSpec) {
        // Height fits the 42 dp icon or the pin diameter, whichever is larger, plus vertical
        // padding.
        return resolveSizeAndState(getPaddingTop() + getPaddingBottom() + Math.max(MathHelper.convertDpToPixel(42, context), circleRadius * 2), measureSpec, 0);
    }

    private int measureWidth(int measureSpec) {
        // The desired width is only the horizontal padding, so under wrap_content the view gets
        // just that width; the bar needs an exact or match_parent width to have room.
        return resolveSizeAndState(getPaddingLeft() + getPaddingRight(), measureSpec, 0);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
        refreshMeasurements();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        int X = (int) event.getX();
        int Y = (int) event.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // Touch down on the icon marks the gesture as a play/pause tap, so the following
                // moves do not seek.
                if (playRect.contains((int) X, (int) Y)) {
                    touchOnPlay = true;

                } else {

                    if (isElementMoveMode) {
                        // Storing the grab offset keeps the element under the same point of the
                        // finger while dragging.
                        initialX = X - elementStartX;
                    } else {
                        // Maps X to a percentage of the bar: 250 px into a 500 px bar gives 50.
                        // Touches far enough past either end give a percentage outside 0..100, and
                        // setValue then keeps the current value.
                        int value = ((X - seekBarStartX) * 100) / barLength;
                        setProgressPercent(value, true);
                    }

                }
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!touchOnPlay) {
                    if (isElementMoveMode) {
                        setElementX(X - initialX, true);
                    } else {
                        int value = ((X - seekBarStartX) * 100) / barLength;
                        setProgressPercent(value, true);
                    }
                }
                return true;
            // Cancelled and outside events are consumed without seeking or toggling.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                return true;
            case MotionEvent.ACTION_UP: {
                if (touchOnPlay) {
                    if (callback != null) {
                        // The toggle happens only when a callback is set, so without one the icon
                        // does not change.
                        isPlaying = !isPlaying;
                        if (isPlaying) {
                            callback.onPlay();
                        } else {
                            callback.onPause();
                        }

                    }
                }
                // Cleared on every release so that a later drag on the bar is not treated as part
                // of a play/pause tap.
                touchOnPlay = false;
                invalidate();
                return true;
            }
        }
        return super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {

        drawBar(canvas);

    }

    private void drawBar(Canvas canvas) {
        // Move mode draws the element bar, the clipped block and the start label; the icon, pin
        // and time label are not drawn.
        if (isElementMoveMode) {
            canvas.drawRoundRect(seekbarElementRect, halfBarHeight, halfBarHeight, barBasePaint);
            // clip to draw the element inside the bar area
            canvas.save();
            canvas.clipRect(seekbarClipRect);
            canvas.drawRoundRect(elementStartX, centerY - circleRadius, elementEndX, centerY + circleRadius, circleRadius, circleRadius, circlePaint);
            canvas.restore();
            canvas.drawText(getStartsAt(), startsAtTextX, timeY, currentValuePaint);
        } else {
            canvas.drawRoundRect(seekbarRect, halfBarHeight, halfBarHeight, barBasePaint);

            // Pin
            canvas.drawCircle(seekBarStartX + MsToX((int) valueToDraw), centerY, circleRadius, circlePaint);

            // Shows pause while playing and play while paused, so the icon shows the action a tap
            // will take.
            if (isPlaying) {
                pauseIcon.setBounds(playRect);
                pauseIcon.draw(canvas);
            } else {
                playIcon.setBounds(playRect);
                playIcon.draw(canvas);
            }
            canvas.drawText(getCurrentTime(), timeX, timeY, currentValuePaint);
        }
    }

    /**
     * Scales a value to pixels along barLength in proportion to the range width; used for the pin
     * and for both element edges.
     */
    private int MsToX(int value) {
        return (int) (barLength
                * ((float) value / (maxValue - minValue)));
    }

    public String getCurrentTime() {
        // Splits ms into seconds and hundredths: 12345 gives "12:34". Seconds are not wrapped at
        // 60.
        return String.format("%02d:%02d", (currentValue / 1000), (currentValue % 1000) / 10);
    }

    /**
     * Negative start times pass a "-" sign plus their absolute seconds and hundredths: -1500 gives
     * "-", 1 and 50.
     */
    public String getStartsAt() {
        if (startsAtMs >= 0)
            return context.getString(R.string.starts_at, "", (int) (startsAtMs / 1000), (startsAtMs % 1000) / 10);
        return context.getString(R.string.starts_at, "-", -startsAtMs / 1000, (-startsAtMs % 1000) / 10);
    }

    @Override
    public Parcelable onSaveInstanceState() {
        // Only currentValue is saved; mode, element position and play state are not kept.
        Parcelable parcelable = super.onSaveInstanceState();
        SavedState savedState = new SavedState(parcelable);
        savedState.value = currentValue;
        return savedState;
    }

    @Override
    public void onRestoreInstanceState(Parcelable state) {
        SavedState savedState = (SavedState) state;
        super.onRestoreInstanceState(savedState.getSuperState());
        // Restoring sets the drawn value directly, with no animation and no onScroll call.
        currentValue = savedState.value;
        valueToDraw = currentValue;
    }

    public void setProgress(int value) {
        setProgress(value, false);
    }

    /**
     * With range 1000..3000, 25 percent gives 1000 + 2000 * 0.25 = 1500.
     */
    private void setProgressPercent(int percent, boolean byUser) {
        // Scales the percentage over the span max - min and offsets it by minValue.
        int value = getMinValue() + (int) ((getMaxValue() - getMinValue()) * (percent / 100f));
        setProgress(value, byUser);
    }

    private void setProgress(int value, boolean byUser) {
        setValue(value, byUser);
    }

    /**
     * No invalidate here, so the icon changes on the next redraw.
     */
    public void setState(boolean isPlaying) {
        this.isPlaying = isPlaying;
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }


    /**
     * Parcels the current value after the superclass state; the Parcel constructor must read
     * fields in the same order writeToParcel writes them.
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
         * CREATOR is the static field the Parcelable framework uses to rebuild SavedState from a
         * parcel.
         */
        @SuppressWarnings({"UnusedDeclaration"})
        public static final Creator<SavedState> CREATOR = new Creator<SavedState>() {
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }

}
