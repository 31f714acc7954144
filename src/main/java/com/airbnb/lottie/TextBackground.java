/*
 * Describes the box drawn behind text: a type that cycles through none, fill and outline, plus
 * padding, corner size, stroke width and color. Sizes are stored already multiplied by
 * Utils.dpScale(), both for the defaults and in every setter, and getUnscaled divides them back.
 */
package com.airbnb.lottie;

import android.graphics.Color;

import com.airbnb.lottie.utils.Utils;

public class TextBackground {
    public static int BACK_NONE=0;
    public static int BACK_FILL=1;
    public static int BACK_OUTLINE=2;
    public int backgroundType =BACK_NONE;
    public int backPadding;
    public int backCorner;
    public int backStrokeWidth;
    public int backColor;

    public TextBackground() {
        backCorner =(int)(1*Utils.dpScale());
        backColor = Color.BLACK;
        backStrokeWidth =(int)(3*Utils.dpScale());
        backgroundType =BACK_NONE;
        backPadding = (int)(8* Utils.dpScale());
    }


    public void setBackPadding(int backPadding) {
        // The cast truncates toward zero. With a scale of 1.5, setBackPadding(3) stores 4, and
        // getUnscaled(4) returns 2, so a round trip can lose a unit.
        this.backPadding = (int) (backPadding*Utils.dpScale());
    }
    public void setBackStrokeWidth(int backStrokeWidth) {
        this.backStrokeWidth = (int) (backStrokeWidth*Utils.dpScale());
    }

    public void setBackCorner(int backCorner) {
        this.backCorner = (int)(backCorner*Utils.dpScale());
    }
    public static int getUnscaled(int i){
        return (int)(i/Utils.dpScale());
    }
    public int switchBack(){
        // Cycles NONE to FILL to OUTLINE and back to NONE, returning the new type; any other
        // stored value is left unchanged.
        if(backgroundType==BACK_NONE)backgroundType =BACK_FILL;
        else if(backgroundType==BACK_FILL)backgroundType =BACK_OUTLINE;
        else if(backgroundType==BACK_OUTLINE){
            backgroundType =BACK_NONE;
        }
        return backgroundType;
    }
}
