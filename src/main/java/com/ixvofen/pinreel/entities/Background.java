/*
 * Holds the single background animation of a canvas and forwards scale, screen size and frame
 * updates to it. setVideoScaleFactor stores the factors and size so that a later
 * changeBackgroundElement can apply them to a newly built element. draw then positions that
 * element from those values and paints it.
 */
package com.ixvofen.pinreel.entities;

import android.content.Context;
import android.graphics.Canvas;

public class Background {
    BackgroundElement currentBackground;
    float scale = 1;
    float videoScaleFactor = 1;
    float elementDpScaleCorrection = 1;

    private int width, height;

    public void setBackgroundElement(BackgroundElement ele) {
        currentBackground = ele;
    }

    public void changeBackgroundElement(Element ele, Context context) {
        currentBackground = new BackgroundElement(ele);
        currentBackground.initialise(context);
        // A new element starts without the stored scale and screen size, so they are reapplied
        // here; otherwise it would be sized and centred for its default 1920 by 1920 screen.
        currentBackground.setVideoScaleFactor(videoScaleFactor, elementDpScaleCorrection, width, height);
    }

    public void setVideoScaleFactor(float videoScaleFactor, float elementDpScaleCorrection, int width, int height) {
        this.width = width;
        this.height = height;
        this.videoScaleFactor = videoScaleFactor;
        this.elementDpScaleCorrection = elementDpScaleCorrection;
        if (currentBackground != null) {
            currentBackground.setVideoScaleFactor(videoScaleFactor, elementDpScaleCorrection, width, height);
        }
    }

    private void updateScreenSize(int width, int height) {
    }

    public void loadLottie(Context context) {
        if (currentBackground != null) {
            currentBackground.initialise(context);
        }
    }

    public BackgroundElement getBackgroundElement() {
        return currentBackground;
    }

    public void draw(Canvas canvas, int frame) {
        if (currentBackground == null || currentBackground.element.drawable == null) {
            return;
        }
        if (currentBackground.setFrame(frame)) {
            // Saving and restoring keeps the translation from shifting whatever is drawn on the
            // canvas afterwards.
            canvas.save();
            canvas.translate(currentBackground.getX(), currentBackground.getY());
            currentBackground.element.drawable.draw(canvas);
            canvas.restore();
        }
    }

    public void undo(Background toElement) {
        //copy old properties
        currentBackground.copyFrom(toElement.currentBackground);
    }
}
