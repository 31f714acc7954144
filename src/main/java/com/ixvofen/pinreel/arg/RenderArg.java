/*
 * Holds the render type and watermark choice of a requested export in two mutable fields set by
 * the constructor.
 */
package com.ixvofen.pinreel.arg;

/**
 * The export a render was asked for, kept while the storage permission is asked and handed back to
 * the render once it is granted.
 */
public class RenderArg {
    public int renderType;
    public boolean removeWatermark;

    public RenderArg(int renderType, boolean removeWatermark) {
        this.renderType = renderType;
        this.removeWatermark = removeWatermark;
    }
}
