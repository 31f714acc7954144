package com.ixvofen.pinreel.engines.animationEngine;

import com.ixvofen.pinreel.entities.Animation;

public class AnimationEngine {
    Keyframe keyframe;//Frequenly used objects are stored to reduce use of resources


    public AnimationEngine(){
        keyframe=new Keyframe();
    }

    /**
     * Always returns the same shared Keyframe. The animation argument is not read.
     */
    public Keyframe getAtFrame(Animation animation) {

        return keyframe;
    }
}
