/*
 * Animation element used as a background: it ignores position changes, stays centred on the screen
 * and scales to cover the screen's longer side. The screen size passed to setVideoScaleFactor
 * drives both the scale and the centre that getX and getY return.
 */
package com.ixvofen.pinreel.entities;

import android.util.Log;

import com.airbnb.lottie.TextDelegate;
import com.ixvofen.pinreel.properties.TextProperty;

public class BackgroundElement extends AnimationElement {
    private float originalWidth=1920, originalHeight=1920;
    private float screenWidth=1920, screenHeight=1920;
    public BackgroundElement(){

    }
    public BackgroundElement(Element ele) {
        super(ele);
    }

    @Override
    public float getX() {
        if(element.drawable==null){
            return 0;
        }
        // Centre of the scaled screen minus half the drawable width, so the drawable's middle
        // lands on the screen's middle.
        return screenWidth*0.5f*videoScaleFactor -element.drawable.getBounds().width()/2;
    }

    @Override
    public float getY() {
        if(element.drawable==null){
            return 0;
        }
        return screenHeight*0.5f*videoScaleFactor-element.drawable.getBounds().height()/2;
    }

    @Override
    public void setPosition(float x, float y) {
        //do nothing because it is always centered
    }

    @Override
    public void setPositionOnScreen(float x, float y) {
        //do nothing because it is always centered
    }

    public void setVideoScaleFactor(float videoScaleFactor, float elementDpScaleCorrection,int screenWidth,int screenHeight) {
        this.screenWidth=screenWidth;
        this.screenHeight=screenHeight;
        setVideoScaleFactor(videoScaleFactor, elementDpScaleCorrection);
        // Scale comes from the longer side measured against the 1920 reference; for a 720 by 1280
        // screen that is 1280/1920, about 0.67.
        if(screenWidth>screenHeight){
            //fill width
            setScale(screenWidth/originalWidth);
        }else{
            //fill height
            setScale(screenHeight/originalHeight);
        }
    }

    @Override
    public boolean setFrame(int frame) {
        if(element.drawable==null){
            //not loaded yet
            return true;
        }
        // Frames wrap around the duration, so frame 130 of a 120-frame animation shows frame 10; a
        // duration of 0 skips the update and leaves the drawable's frame as it was.
        if (getDurationFrames() != 0) {
            element.drawable.setFrame(frame % getDurationFrames());
        }
        return true;
    }
    @Override
    public void updateTextProperties() {
        if(element.drawable==null){
            return;
        }
        if (properties != null && properties.length > 0) {
            TextDelegate textDelegate = new TextDelegate(element.drawable);
            for (int i = 0; i < properties.length; i++) {
                if (properties[i] instanceof TextProperty) {
                    Log.v("prop",((TextProperty)properties[i]).textKey+" "+((TextProperty) properties[i]).getText());
                    // Only keys whose text is not null are set, and all of them go into one
                    // delegate that is installed on the drawable after the loop.
                    if(((TextProperty) properties[i]).getText()!=null) {
                        textDelegate.setText(((TextProperty) properties[i]).textKey, ((TextProperty) properties[i]).getText());
                    }
                }
            }
            element.drawable.setTextDelegate(textDelegate);
        }
    }
}
