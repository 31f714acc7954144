/*
 * Extends the SeekBar so a GestureDetector sees every touch before the normal seek handling, and
 * reports a double tap to one listener.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatSeekBar;

/**
 * SeekBar that reports a double tap (the sliders use it to reset to their default value).
 */
public class DoubleTapSeekBar extends AppCompatSeekBar {
    private DoubleTapSeekBarEvent doubleTapEvent;
    private final GestureDetector gestureDetector;

    public DoubleTapSeekBar(Context context) {
        // The single-argument form passes null attributes to the full constructor.
        this(context, null);
    }

    public DoubleTapSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDoubleTap(MotionEvent e) {
                // With no listener set, a double tap does nothing extra.
                if (doubleTapEvent != null) {
                    doubleTapEvent.onDoubleTap(DoubleTapSeekBar.this);
                }
                return true;
            }
        });
    }

    public void setDoubleTapEvent(DoubleTapSeekBarEvent doubleTapEvent) {
        this.doubleTapEvent = doubleTapEvent;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The detector only watches events; super still gets all of them, so the thumb moves under
        // the taps as on a plain SeekBar.
        gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event);
    }

    public interface DoubleTapSeekBarEvent {
        void onDoubleTap(DoubleTapSeekBar seekBar);
    }
}
