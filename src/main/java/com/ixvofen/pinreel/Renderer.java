/*
 * Draws a Design onto a Canvas for one frame: background, then each element in list order with its
 * rotation, position, animation scale and alpha, then an optional watermark. drawFrame wraps that
 * in a new scaled bitmap; generateGif and generateStaticImage set the design's video scale to the
 * output scale, draw, and then restore the on-screen scaleFactor through refreshDesignScaleFactor.
 * The isRendering flag changes how watermark bounds are chosen and stops setScaleFactor from
 * pushing scale to the design; isExportRender is passed to video drawing, and cancelRender stops a
 * GIF loop between frames. setDesign must be called before any drawing method, since they
 * dereference design.
 */
package com.ixvofen.pinreel;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.entities.VideoElement;
import com.ixvofen.pinreel.helpers.GifEncoder.AnimatedGifEncoder;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.properties.TextProperty;

import java.io.ByteArrayOutputStream;

public class Renderer {
    Context context;

    private Paint selectPaint = new Paint();
    private Paint selectCirclePaint = new Paint();
    private Paint selectMiddleCirclePaint = new Paint();
    private Paint textHighlightPaint = new Paint();
    float selectorCircleRadius;
    float selectorMiddleCircleRadius;
    Rect elementBounds;

    Drawable rotateIcon;

    Drawable watermark;
    String watermarkStr;
    Rect watermarkBounds;
    private Paint watermarkPaint = new Paint();

    /**
     * Reused on each loop pass in renderFrame, so after a call it still holds the last element of
     * the list.
     */
    DesignElement currentElement;

    public Design design;

    /**
     * Screen scale that refreshDesignScaleFactor restores after every export at another scale.
     */
    float scaleFactor = 1;

    private boolean cancelRender = false;

    /**
     * isExportRender only becomes true through setIsRendering; setIsRenderingForSave sets
     * isRendering alone.
     */
    boolean isRendering = false;
    boolean isExportRender = false;

    public Renderer(Context context) {

        this.context = context;
        //Selector
        selectPaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        selectPaint.setAntiAlias(true);
        selectPaint.setStyle(Paint.Style.STROKE);
        selectPaint.setStrokeWidth(this.context.getResources().getDimension(R.dimen.selector_stroke_width));

        selectCirclePaint.setColor(ContextCompat.getColor(context, R.color.colorSelectorBox));
        selectCirclePaint.setAntiAlias(true);
        // A radius-3 shadow with zero offset gives the handle circles an even glow on every side.
        selectCirclePaint.setShadowLayer(3, 0, 0, ContextCompat.getColor(context, R.color.colorSelectorBoxShadow));

        selectMiddleCirclePaint.setColor(ContextCompat.getColor(context, R.color.colorSecondary));
        selectMiddleCirclePaint.setAntiAlias(true);

        //text highlight color
        textHighlightPaint.setColor(ContextCompat.getColor(context, R.color.colorTextHighlight));
        //darken blend mode for the text highlight
        textHighlightPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DARKEN));
        //enable anti aliasing
        textHighlightPaint.setAntiAlias(true);

        //save circle selector radius measures
        selectorCircleRadius = this.context.getResources().getDimension(R.dimen.selector_circle_radius);
        selectorMiddleCircleRadius = selectorCircleRadius / 2f;

        rotateIcon = ContextCompat.getDrawable(this.context, R.drawable.ic_rotate);


        watermark = ContextCompat.getDrawable(this.context, R.drawable.watermark);

        watermarkPaint.setColor(ContextCompat.getColor(context, R.color.watermarkColor));
        watermarkPaint.setAntiAlias(true);
        watermarkPaint.setTextSize(this.context.getResources().getDimension(R.dimen.watermark_text_size));
        watermarkBounds = new Rect();
        watermarkStr = context.getString(R.string.watermark);
        // Measured once here, after setTextSize, because getTextBounds depends on the paint's
        // current text size.
        watermarkPaint.getTextBounds(watermarkStr, 0, watermarkStr.length(), watermarkBounds);
    }

    public void setDesign(Design design) {
        this.design = design;
    }

    //correct video elements scale for the current scale factor
    public void refreshDesignScaleFactor() {
        // The second argument converts dp to pixels back the other way: at density 2.75 it is
        // about 0.364.
        if (design != null)
            design.setVideoScaleFactor(scaleFactor, 1 / context.getResources().getDisplayMetrics().density);
    }

    public void setScaleFactor(float scaleFactor) {
        this.scaleFactor = scaleFactor;
        // While rendering, the new value is only stored so the export scale on the design is not
        // overwritten; a later refreshDesignScaleFactor applies it.
        if (isRendering) {
            return;
        }
        refreshDesignScaleFactor();
    }


    public boolean isReady() {
        return design != null && design.isReady();
    }


    public void setIsRendering(boolean isRendering) {
        this.isRendering = isRendering;
        isExportRender = isRendering;
    }


    public void setIsRenderingForSave() {
        this.isRendering = true;
    }


    /**
     * Later elements in the list draw over earlier ones; s1 is restored after each element, so a
     * skipped element still leaves the canvas as it found it.
     */
    public void renderFrame(Canvas canvas, int frame, boolean renderWatermark) {
        //draw background
        if (design.hasBackground())
            design.getBackground().draw(canvas, frame);

        if (design.elements != null)
            for (int i = 0; i < design.elements.size(); i++) {
                currentElement = design.elements.get(i);

                //save default canvas state
                int s1 = canvas.save();

                //transform element rotation
                canvas.rotate(currentElement.getRenderRotation(frame), currentElement.getBounds().centerX(), currentElement.getBounds().centerY());


                if (currentElement instanceof AnimationElement) {
                    //draw text highlight rect
                    if (((AnimationElement) currentElement).properties != null)
                        for (int j = 0; j < ((AnimationElement) currentElement).properties.length; j++) {
                            // Highlights are drawn in the rotated but untranslated canvas, before
                            // setFrame, so they appear even on frames where the element itself is
                            // skipped.
                            if (((AnimationElement) currentElement).properties[j] instanceof TextProperty && ((TextProperty) ((AnimationElement) currentElement).properties[j]).isHighlited && ((TextProperty) ((AnimationElement) currentElement).properties[j]).textBound != null) {
                                canvas.drawRect(((TextProperty) ((AnimationElement) currentElement).properties[j]).textBound, textHighlightPaint);
                            }
                        }

                    // A false result means the element is not shown on this frame and nothing more
                    // is drawn for it.
                    if (currentElement.setFrame(frame)) {
                        //save current canvas state
                        int s2 = canvas.save();
                        //move to element position
                        canvas.translate(currentElement.getRenderX(frame), currentElement.getRenderY(frame));

                        //zoom animation scale transform
                        if (currentElement.hasAnimation()) {
                            // Translate, scale, translate back scales about the element's centre:
                            // for a 200x100 element at scale 0.5 the corner (200,100) lands on
                            // (150,75).
                            canvas.translate(currentElement.getBounds().width() / 2f, currentElement.getBounds().height() / 2f);
                            canvas.scale(currentElement.getRenderAnimationScale(frame), currentElement.getRenderAnimationScale(frame));
                            canvas.translate(-currentElement.getBounds().width() / 2f, -currentElement.getBounds().height() / 2f);
                        }
                        //draw element
                        if (currentElement.transparency == 100 && !currentElement.hasAnimation()) {
                            //draw normally
                            ((AnimationElement) currentElement).element.draw(canvas);
                        } else {
                            //draw with alpha channel
                            int alphaState = canvas.saveLayerAlpha(null, currentElement.getRenderAlpha(frame));
                            ((AnimationElement) currentElement).element.draw(canvas);
                            canvas.restoreToCount(alphaState);
                        }

                        //restore default canvas state
                        canvas.restoreToCount(s2);
                    }
                } else if (currentElement instanceof VideoElement) {
                    // Video elements use the fixed getX/getY and getAlpha with no animation scale;
                    // only the shared rotation above is applied per frame.
                    if (currentElement.setFrame(frame)) {
                        //save current canvas state
                        int s2 = canvas.save();
                        //move to element position
                        canvas.translate(currentElement.getX(), currentElement.getY());
                        //draw element
                        if (currentElement.transparency == 100) {
                            //draw normally
                            ((VideoElement) currentElement).draw(context, canvas, isExportRender);
                        } else {
                            //draw with alpha channel
                            int alphaState = canvas.saveLayerAlpha(null, currentElement.getAlpha());
                            ((VideoElement) currentElement).draw(context, canvas, isExportRender);
                            canvas.restoreToCount(alphaState);
                        }
                        //restore default canvas state
                        canvas.restoreToCount(s2);
                    }
                }

                //restore default canvas state
                canvas.restoreToCount(s1);
            }


        //draw watermark
        if (renderWatermark) {
            // During a render the watermark position may vary with the frame; in the editor the
            // fixed bounds are used.
            if(isRendering){
                watermark.setBounds(design.getWatermarkBounds(frame));
            }else{
                watermark.setBounds(design.getWatermarkBounds());
            }
            watermark.draw(canvas);
        }
    }

    public Bitmap drawFrame(int frame, float scale, boolean renderWatermark) {


        // Sizes truncate, so a 1000-wide design at scale 0.23 gives 230 pixels; ARGB_8888 keeps
        // undrawn areas transparent, and each call returns a new bitmap.
        Bitmap temp = Bitmap.createBitmap((int) (design.width * scale), (int) (design.height * scale), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(temp);

        //draw elements
        renderFrame(canvas, frame, renderWatermark);
        return temp;
    }

    public byte[] generatePreviewWebP() {
        // Quarter-size still of the cover frame without watermark, compressed to WebP at quality
        // 40 for a small preview.
        Bitmap staticImg = generateStaticImage(design.getCoverPhotoFrame(), 0.25f, false);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        staticImg.compress(Bitmap.CompressFormat.WEBP, 40, outStream);
        return outStream.toByteArray();
    }

    public byte[] generatePreviewGif(OnDoneListener<Integer> listener) {
        // Preview GIF at 0.23 scale keeping every fourth frame, without watermark.
        return generateGif(0.23f, 4, false, listener);
    }

    public byte[] generateGif(float scale, int frameStep, boolean forWatermark, OnDoneListener<Integer> listener) {
        cancelRender = false;

        // Video elements must match the output scale before drawing; both the cancel path and the
        // normal path restore the screen scale afterwards.
        design.setVideoScaleFactor(scale, design.elementDpScaleCorrection);
        ByteArrayOutputStream outStream = new ByteArrayOutputStream();
        try {
            AnimatedGifEncoder encoder = new AnimatedGifEncoder();
            encoder.start(outStream);
            // The delay covers the skipped frames, so a step of 4 at 30 fps gives about 133 ms per
            // GIF frame.
            encoder.setDelay(1000 * frameStep / design.fps);
            encoder.setSize((int) (design.width * scale), (int) (design.height * scale));
            encoder.setRepeat(0);

            // Frames 0, step, 2·step and so on below the end frame are encoded, so an end frame of
            // 90 with step 4 gives frames 0 to 88, 23 in all.
            for (int i = 0; i < design.getEndFrame(); i += frameStep) {
                // Cancellation is checked only between frames; the frame in progress finishes, and
                // the caller gets null rather than a partial GIF.
                if (cancelRender) {
                    refreshDesignScaleFactor();
                    return null;
                }
                //render one gif frame
                encoder.addFrame(drawFrame(i, scale, forWatermark));
                if (listener != null) {
                    // For example i = 44 of 90 reports 48; the loop never reports 100.
                    listener.onSuccess((int) ((float) (i * 100) / design.getEndFrame()));
                }
                Mem.logMemory();
            }
            encoder.finish();
            outStream.close();
        } catch (Exception e) {
            e.printStackTrace();
            FirebaseCrashlytics.getInstance().recordException(e);
        }

        refreshDesignScaleFactor();
        return outStream.toByteArray();
    }

    public Bitmap generateStaticImage(int frameNumber, float scale, boolean forWatermark) {
        // Same scale swap as generateGif, so videos render at the bitmap's scale and then return
        // to the screen scale.
        design.setVideoScaleFactor(scale, design.elementDpScaleCorrection);
        Bitmap outBitmap = drawFrame(frameNumber, scale, forWatermark);

        refreshDesignScaleFactor();
        return outBitmap;
    }

    /**
     * Only generateGif checks this flag; generateGif clears it again when it starts.
     */
    public void cancelRender() {
        cancelRender = true;
    }
}
