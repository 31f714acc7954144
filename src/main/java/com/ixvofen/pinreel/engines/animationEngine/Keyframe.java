package com.ixvofen.pinreel.engines.animationEngine;

/**
 * Plain value holder that AnimationEngine reuses rather than allocating anew.
 */
public class Keyframe {
    int x;//Position x in video
    int y;// Position y in video
    float scale;
    int ms;//Position in Video in milliseconds
    float opacity;
}
