// Stand-in for at.markushi.ui.CircleButton (android-circlebutton, not served): an ImageView drawn as
// a filled circle of the colour given by setColor, darker while pressed.
package at.markushi.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

public class CircleButton extends AppCompatImageView {

    private final Paint circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int color = Color.BLACK;

    public CircleButton(Context context) {
        this(context, null);
    }

    /**
     * Reads no XML attributes, unlike the library, which takes its colour from cb_color. Here the
     * colour stays black until setColor is called.
     */
    public CircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        setColor(color);
    }

    public void setColor(int color) {
        this.color = color;
        circlePaint.setColor(isPressed() ? pressedColor(color) : color);
        invalidate();
    }

    @Override
    public void setPressed(boolean pressed) {
        super.setPressed(pressed);
        setColor(color);
    }

    private static int pressedColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = Math.min(getWidth(), getHeight()) / 2f;
        canvas.drawCircle(getWidth() / 2f, getHeight() / 2f, radius, circlePaint);
        super.onDraw(canvas);
    }
}
