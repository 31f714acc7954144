/*
 * Groups a font size, null until set, with a text background style.
 */
package com.airbnb.lottie;

public class TextPropertyLottie {

    public Integer fontSize;
    public TextBackground textBackground;
}
