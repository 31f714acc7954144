package com.ixvofen.pinreel.entities;

//index of color and shade respectively
//Useful for referencing which color in the array is currently used. and what shade was chosen
public class ColorShade {
    /**
     * These are plain indices with no bounds check here, and both default to 0.
     */
    public int colorIndex;
    public int shadeIndex;
}
