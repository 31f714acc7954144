/*
 * Tallies text, colour, image and colour-group counts in public fields, all starting at zero.
 */
package com.ixvofen.pinreel.objects;

public class ElementPropertyCount {

    public ElementPropertyCount() {
        totalText = 0;
        totalColor = 0;
        totalImg = 0;
        totalColorGroup = 0;
    }

    public int totalText;
    public int totalColor;
    public int totalImg;
    public int totalColorGroup;

    /**
     * True when any colour, colour-group or text count is positive; totalImg is not considered.
     */
    public boolean hasColors() {
        return totalColor > 0 || totalColorGroup > 0 || totalText > 0;
    }
}
