/*
 * Draws a horizontal hue bar with a circular cursor and turns the x position of a touch into a hue
 * from 0 to 360. The hue is stored in the hue field and in color[0], and is set either by dragging
 * or by setHue and setColor. Every change goes through onHueChange, which moves the cursor,
 * recolors it and notifies the Callback with the fromUser flag passed through.
 */
package com.ixvofen.pinreel.ui.paletteCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.R;

public class HuePickerView extends View {

    Context context;

    Paint paint;
    Paint cursorPaint;
    Paint cursorStrokePaint;
    float hue = 0;
    int cursorX, cursorY;
    int cursorRadius;
    Shader hueGradient;

    int width, height;

    int topY, bottomY;

    /**
     * Hue at full saturation and value, used only to color the cursor; only index 0 changes after
     * construction.
     */
    final float[] color = {hue, 1, 1};

    public HuePickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    public HuePickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        cursorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cursorStrokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

        cursorStrokePaint.setColor(ContextCompat.getColor(context, R.color.primaryIconColor));
        cursorStrokePaint.setStrokeWidth(context.getResources().getDimension(R.dimen.timeline_element_stroke_Width));
        cursorStrokePaint.setStyle(Paint.Style.STROKE);
        // Width is still 0 here, so the cursor starts at x 0 until onMeasure places it.
        setHue(0, false);
    }

    Callback callback;

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (paint == null) {
            paint = new Paint();
            // Built once, on the first draw, across the width known then; the stops run around the
            // hue circle and end on the start color, so x 0 and x width both show hue 0/360.
            hueGradient = new LinearGradient(0, 0, width, 0,
                    new int[]{Color.parseColor("#FF0000"), Color.parseColor("#ffff00"), Color.parseColor("#00ff00"), Color.parseColor("#00ffff"), Color.parseColor("#0000ff"), Color.parseColor("#ff00ff"), Color.parseColor("#ff0000")},
                    null,
                    Shader.TileMode.MIRROR);
        }
        paint.setShader(hueGradient);
        // A thin band between 40% and 60% of the height, drawn under a cursor that is centered
        // vertically.
        canvas.drawRect(0, topY, this.getMeasuredWidth(), bottomY, paint);

        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from stealing the drag; only the x coordinate matters, and only
        // move and up events change the hue.
        getParent().requestDisallowInterceptTouchEvent(true);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) event.getX();

        switch (action) {
            case MotionEvent.ACTION_MOVE:
                onHueChange(getHueAt(x), true);
                break;
            case MotionEvent.ACTION_UP:
                onHueChange(getHueAt(x), true);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        width = getMeasuredWidth();
        height = getMeasuredHeight();
        // With a height of 50 the radius is 20, the bar spans y 20 to 30 and the cursor sits at y
        // 25; cursorX is recomputed from the stored hue because the width may have changed.
        cursorRadius = (int) (height * .4f);
        cursorY = height / 2;
        topY = (int) (height * .4f);
        bottomY = (int) (height * .6f);

        cursorX = (int) (hue / 360 * width);
    }

    /**
     * Clamps x to the bar and scales it linearly: with width 300, x 75 gives 90 degrees and x 400
     * is clamped to give 360.
     */
    public float getHueAt(float x) {
        if (x < 0)
            x = 0;
        if (x > width)
            x = width;
        //find hue
        return (1f / width) * x * 360f;
    }

    void setHue(float hue, boolean fromUser) {
        onHueChange(hue, fromUser);
        invalidate();
    }

    /**
     * Only the hue of the color is used; saturation and value are discarded.
     */
    void setColor(int color, boolean fromUser) {
        final float[] currentColorHsv = new float[3];
        Color.colorToHSV(color, currentColorHsv);
        setHue(currentColorHsv[0], fromUser);
    }

    /**
     * A hue of 180 on a 300 px bar puts the cursor at x 150. The callback fires even for hues set
     * from code.
     */
    private void onHueChange(float hue, boolean fromUser) {
        this.hue = hue;
        cursorX = (int) (hue / 360 * width);
        color[0] = hue;
        cursorPaint.setColor(Color.HSVToColor(255, color));
        if (callback != null)
            callback.onHueSelected(hue, fromUser);
    }

    public interface Callback {
        void onHueSelected(float hue, boolean fromUser);
    }


}
