/*
 * Paints a filled circle inscribed in the drawable's bounds, with bold, centred text on top. The
 * Builder keeps the text colour, and buildRound adds the text and circle colour. Alpha and colour
 * filters always reach both paints together.
 */
package com.ixvofen.ratebolt;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

/**
 * A round icon with a short text in its middle (the numbers of the 1-2-3 rating type).
 */
public class TextDrawable extends Drawable {
    final String text;
    final Paint shapePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    TextDrawable(String text, int color, int textColor) {
        this.text = text;
        shapePaint.setColor(color);
        textPaint.setColor(textColor);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setFakeBoldText(true);
    }

    public static Builder builder() {
        return new Builder();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect r = getBounds();
        // The circle fits the shorter side: bounds of 120x80 give radius 40 and a text size of 40.
        // Both are recomputed on each draw, so they follow changes to the bounds.
        float radius = Math.min(r.width(), r.height()) / 2f;
        canvas.drawCircle(r.exactCenterX(), r.exactCenterY(), radius, shapePaint);
        textPaint.setTextSize(radius);
        // ascent is negative and descent positive, so subtracting half their sum lowers the
        // baseline until the glyphs are centred. With ascent -30 and descent 8, the baseline sits
        // 11 pixels below the centre.
        canvas.drawText(text, r.exactCenterX(), r.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint);
    }

    @Override
    public void setAlpha(int alpha) {
        shapePaint.setAlpha(alpha);
        textPaint.setAlpha(alpha);
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        shapePaint.setColorFilter(colorFilter);
        textPaint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        // Translucent, because the corners outside the circle stay transparent.
        return PixelFormat.TRANSLUCENT;
    }

    public static class Builder {
        int textColor;

        public Builder textColor(int color) {
            textColor = color;
            return this;
        }

        /**
         * @param color the circle's colour (0 leaves only the text)
         */
        public TextDrawable buildRound(String text, int color) {
            return new TextDrawable(text, color, textColor);
        }
    }
}
