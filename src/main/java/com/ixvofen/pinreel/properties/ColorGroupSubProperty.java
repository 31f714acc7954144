/*
 * Shares one color among a list of ColorProperty entries, so a change to the group color reaches
 * all of them.
 */
package com.ixvofen.pinreel.properties;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;

import java.util.ArrayList;

public class ColorGroupSubProperty {
    public ArrayList<ColorProperty> colorProperties =new ArrayList<>();
    public int color;
    public int originalColor;

    public ColorGroupSubProperty(int defaultColor) {
        setColor(defaultColor);
    }

    public void setDrawable(LottieDrawable lottieDrawable, LottieComposition composition) {
        for(int i = 0; i< colorProperties.size(); i++){
            colorProperties.get(i).setDrawable( lottieDrawable, composition);
        }
    }
    /**
     * Changes both the current and the original color and pushes the value through each member's
     * setColor. reColor below changes only the current color, so originalColor keeps the last
     * committed value.
     */
    public void setColor(int color){
        this.color=color;
        this.originalColor=color;

        for(int i = 0; i< colorProperties.size(); i++){
            colorProperties.get(i).setColor(color);
        }
    }
    public void reColor(int color){
        this.color=color;

        for(int i = 0; i< colorProperties.size(); i++){
            colorProperties.get(i).reColor(color);
        }
    }
    /**
     * A member added later takes the current group color, not originalColor.
     */
    public void addProperty(ColorProperty property){
        property.setColor(color);
        colorProperties.add(property);
    }



}
