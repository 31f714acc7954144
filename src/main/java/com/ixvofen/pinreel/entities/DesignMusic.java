/*
 * A design's music track with its start and end offsets in milliseconds.
 */
package com.ixvofen.pinreel.entities;

public class DesignMusic {
    public Music music;
    public int startsAtMs = 0;
    public int endClipOffsetMs = 0;
}
