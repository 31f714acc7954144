/*
 * Draws a saturation/brightness square for one hue and lets the user pick a color by dragging a
 * circular cursor over it. The selected color lives in currentColorHsv. Touches set its saturation
 * and brightness from the cursor position, a linked HuePickerView sets its hue through setHue, and
 * setColor or a typed hex code sets all three values. Every change goes through onColorChange,
 * which repaints the cursor, reports the color and its hex text to the Callback, and rewrites the
 * linked EditText. setColor also pushes the hue to the linked hue picker, whose callback comes
 * back through setHue once more.
 */
package com.ixvofen.pinreel.ui.paletteCreator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ComposeShader;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;

import androidx.core.content.ContextCompat;

import com.ixvofen.pinreel.R;

public class ColorPickerView extends View {

    Context context;

    Paint paint;
    Paint cursorPaint;
    Paint cursorStrokePaint;
    int cursorX, cursorY;
    int cursorRadius;
    int width, height;
    Shader brightnessGradient;


    /**
     * Hue at full saturation and brightness, used by onDraw as the right-hand end of the
     * horizontal gradient; only index 0 is ever written, by setHue.
     */
    final float[] color = {1, 1, 1};


    /**
     * The selected color as hue, saturation and brightness, with saturation and brightness in
     * 0..1; both the cursor position and the reported color are derived from it.
     */
    final float[] currentColorHsv = new float[3];

    Callback callback;

    //Input EditText for Hex value
    EditText hexInput;

    TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            String colorCode = s.toString();
            // A missing leading # is added, so "3366CC" and "#3366CC" parse the same; text that
            // Color.parseColor rejects, such as a half-typed code, throws and is ignored, leaving
            // the color unchanged.
            try {
                if (!colorCode.startsWith("#")) {
                    colorCode = "#" + colorCode;
                }
                int colorInt = Color.parseColor(colorCode);
                // Typed colors count as user changes, so the callback receives fromUser true.
                setColor(colorInt, true);
            } catch (Exception e) {

            }
        }

        @Override
        public void afterTextChanged(Editable s) {

        }
    };

    /**
     * Linked hue bar set by setHuePicker; while it is null, setColor only updates this view.
     */
    HuePickerView huePickerView;

    public ColorPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        init(context, attrs);
    }

    public ColorPickerView(Context context, AttributeSet attrs) {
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
        // Runs before measurement, so width and height are still 0 and the cursor sits at the
        // origin until onMeasure places it from currentColorHsv.
        setHue(0, false);
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // The paint and the vertical white-to-black gradient are built once, on the first draw,
        // using the height measured at that time.
        if (paint == null) {
            paint = new Paint();
            brightnessGradient = new LinearGradient(0.f, 0.f, 0.f, this.getMeasuredHeight(), 0xFFFFFFFF, 0xFF000000,
                    Shader.TileMode.CLAMP);
        }
        // Rebuilt on every draw so a new hue shows at once; it runs from white on the left to the
        // pure hue on the right.
        Shader rgb = new LinearGradient(0f, 0.f, this.getMeasuredWidth(), 0.f, 0xFFFFFFFF, Color.HSVToColor(color),
                Shader.TileMode.CLAMP);

        // Multiplying the two gradients gives white at the top-left, the pure hue at the top-right
        // and black along the bottom edge.
        ComposeShader shader = new ComposeShader(brightnessGradient, rgb, PorterDuff.Mode.MULTIPLY);
        paint.setShader(shader);
        canvas.drawRect(0.f, 0.f, this.getMeasuredWidth(), this.getMeasuredHeight(), paint);

        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorPaint);
        canvas.drawCircle(cursorX, cursorY, cursorRadius, cursorStrokePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Keeps a scrolling parent from taking over the gesture while the cursor is dragged;
        // returning true below keeps the rest of the gesture coming here.
        getParent().requestDisallowInterceptTouchEvent(true);
        int action = event.getAction() & MotionEvent.ACTION_MASK;
        int x = (int) event.getX();
        int y = (int) event.getY();
        int color;

        // Only move and up events update the color, so a plain tap selects on its up event.
        switch (action) {
            case MotionEvent.ACTION_MOVE:
                cursorX = x;
                cursorY = y;
                color = setColorAt(x, y);
                Log.v("col", "move " + color);

                onColorChange(color, true);
                break;

            case MotionEvent.ACTION_UP:
                cursorX = x;
                cursorY = y;
                color = setColorAt(x, y);
                onColorChange(color, true);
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
        // The cursor radius is a twentieth of the height, e.g. 10 px for a 200 px tall view.
        // Saturation maps to x and brightness inversely to y: at width 400 and height 200,
        // saturation 0.5 and brightness 0.75 put the cursor at (200, 50).
        cursorRadius = height / 20;
        if (currentColorHsv != null) {
            cursorX = (int) (width * currentColorHsv[1]);
            cursorY = (int) (height * (1 - currentColorHsv[2]));
            Log.v("col", "onMeasure------");
            Log.v("col", "col[2] " + currentColorHsv[2]);
            Log.v("col", "cursorY " + cursorY);
            Log.v("col", "height " + height);

        }
    }

    //.................................................
    // GET COLOR AT
    //.................................................
    public int getColorAt(float x, float y) {
        float hue = currentColorHsv[0];
        return Color.HSVToColor(currentColorHsv);
    }

    /**
     * Clamps the touch to the view, then writes saturation and brightness in place, leaving hue as
     * it is: with width 400 and height 200, a touch at (100, 50) gives saturation 0.25 and
     * brightness 0.75, and x -10 is treated as 0.
     */
    private int setColorAt(float x, float y) {
        if (x < 0)
            x = 0;
        if (x > width)
            x = width;
        if (y < 0)
            y = 0;
        if (y > height)
            y = height;

        //saturation
        currentColorHsv[1] = (1f / width) * x;
        //brightness
        currentColorHsv[2] = 1 - (1f / height) * y;
        return Color.HSVToColor(currentColorHsv);
    }

    //.................................................
    // SET HUE
    //.................................................
    void setHue(float hue, boolean fromUser) {
        // Both arrays take the hue, one for the gradient and one for the reported color;
        // saturation and brightness are kept.
        color[0] = hue;
        currentColorHsv[0] = hue;

        // Reports the full current color, not just the hue.
        onColorChange(getColorAt(cursorX, cursorY), fromUser);
        invalidate();
    }

    //.................................................
    // COLOR CHANGE
    //.................................................
    private void onColorChange(int color, boolean fromUser) {
        cursorPaint.setColor(color);

        // Alpha is masked off before formatting, so 0xFF3366CC becomes "#3366CC".
        String hexColor = String.format("#%06X", (0xFFFFFF & color));

        if (callback != null)
            callback.onColorSelected(color, hexColor, fromUser);

        if (hexInput != null) {
            // The watcher is detached while the text is rewritten; otherwise setText would fire
            // onTextChanged, call setColor and come back here again.
            hexInput.removeTextChangedListener(textWatcher);
            hexInput.setText(hexColor);
            hexInput.addTextChangedListener(textWatcher);
        }
    }

    //.................................................
    // SET COLOR
    //.................................................
    public void setColor(int color, boolean fromUser) {
        // Overwrites all three HSV values, then places the cursor the same way onMeasure does;
        // before the first measurement width and height are 0, so the cursor stays at the origin
        // until onMeasure recomputes it.
        Color.colorToHSV(color, currentColorHsv);
        cursorX = (int) (width * currentColorHsv[1]);
        cursorY = (int) (height * (1 - currentColorHsv[2]));
        Log.v("col", "setColor------");

        Log.v("col", "col[2] " + currentColorHsv[2]);
        Log.v("col", "cursorY " + cursorY);
        Log.v("col", "height " + height);
        // setHue performs the report through onColorChange and requests the redraw.
        setHue(currentColorHsv[0], fromUser);
        if (huePickerView != null) {
            // The hue bar is told fromUser false; its callback then reaches setHue here with that
            // flag, repeating the report once.
            huePickerView.setColor(color, false);
        }
    }


    //.................................................
    // SET HEX INPUT
    //.................................................
    public void setHexInput(EditText hexInput) {
        // From here on, onColorChange rewrites this field on every color change.
        this.hexInput = hexInput;
        this.hexInput.addTextChangedListener(textWatcher);
    }

    //.................................................
    // SET LINKED HUE PICKER
    //.................................................
    public void setHuePicker(HuePickerView huePickerView) {
        // Links both ways: setColor pushes hues to the bar, and the bar's callback feeds dragged
        // hues into setHue with their fromUser flag. This replaces any callback the bar had.
        this.huePickerView = huePickerView;
        this.huePickerView.setCallback(new HuePickerView.Callback() {
            @Override
            public void onHueSelected(float hue, boolean fromUser) {
                setHue(hue, fromUser);
            }
        });
    }

    //.................................................
    // CALLBACK
    //.................................................
    public interface Callback {

        /**
         * fromUser is true for touches, hue-bar drags and typed hex codes, and false when setColor
         * or setHue is called with false.
         */
        void onColorSelected(int color, String hexColor, boolean fromUser);
    }

}
