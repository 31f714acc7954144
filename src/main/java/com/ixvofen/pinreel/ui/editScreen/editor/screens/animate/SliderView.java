/*
 * Shows a titled slider with an icon, a value label, and minus and plus buttons. The slider
 * reports integer values between min and max through a Callback. setup configures the range and
 * the initial value, and setLogaritmic must be called before setup for the initial thumb position
 * to use the two-segment mapping. User drags, button steps and a double tap that resets to
 * defaultValue all notify the callback. Programmatic setValue calls do not notify.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.animate;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.DoubleTapSeekBar;

public class SliderView extends ConstraintLayout {

    /**
     * A zero suffixRes means the value label is never updated.
     */
    int suffixRes;
    int titleRes;
    /**
     * The value is stored by setup, but getValue reads the seekbar progress instead of this field.
     */
    int value;
    int min;
    int max;
    int defaultValue;
    int iconRes;
    TextView valueView;
    DoubleTapSeekBar seekbar;
    TextView titleView;
    MaterialButton minusBtn;
    MaterialButton plusBtn;
    ImageView icon;
    Callback callback;
    Context context;
    /**
     * Splits the track into two linear halves. The lower half covers 0 to max/10 and the upper
     * half covers max/10 to max, giving finer control over small values.
     */
    boolean isLogaritmic;

    public SliderView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        init(context);
    }

    public SliderView(Context context) {
        super(context);
        this.context = context;
        init(context);
    }

    public void init(Context context) {
        View parentView = inflate(getContext(), R.layout.item_slider_view, this);
        //get views
        valueView = parentView.findViewById(R.id.value);
        seekbar = parentView.findViewById(R.id.slider);
        seekbar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Progress changes made by setValue arrive with fromUser false and are skipped, so
                // programmatic updates do not echo back to the callback.
                if (!fromUser) return;

                if (callback != null) {
                    callback.onValueChanged(getValue());
                }
                if (suffixRes != 0) {
                    valueView.setText(getValue() + context.getString(suffixRes));
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
        seekbar.setDoubleTapEvent(new DoubleTapSeekBar.DoubleTapSeekBarEvent() {
            @Override
            public void onDoubleTap(DoubleTapSeekBar seekBar) {
                //reset to default value
                Log.v("double", "tap");
                // A double tap moves the slider to defaultValue and reports it, even if it is
                // already there.
                setValue(defaultValue);
                if (callback != null) {
                    callback.onValueChanged(defaultValue);
                }
            }
        });
        titleView = parentView.findViewById(R.id.title);
        minusBtn = parentView.findViewById(R.id.minusBtn);
        minusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Steps by 3 in two-segment mode and by 1 otherwise. A step that would go below
                // min is ignored, so there is no clamping.
                int val = getValue() - (isLogaritmic ? 3 : 1);
                if (val >= min) {
                    setValue(val);
                    if (callback != null) {
                        callback.onValueChanged(val);
                    }
                }
            }
        });
        plusBtn = parentView.findViewById(R.id.addBtn);
        plusBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A step that would exceed max is ignored; for example, with max 500 and value 500
                // the plus button does nothing.
                int val = getValue() + (isLogaritmic ? 3 : 1);
                if (val <= max) {
                    setValue(val);
                    if (callback != null) {
                        callback.onValueChanged(val);
                    }
                }
            }
        });
        icon = parentView.findViewById(R.id.icon);
    }

    public void setup(Callback callback, int value, int titleRes, int min, int max, int suffixRes, int defaultValue, int iconRes) {
        this.callback = callback;
        this.value = value;
        this.titleRes = titleRes;
        this.min = min;
        this.max = max;
        this.suffixRes = suffixRes;
        this.defaultValue = defaultValue;
        this.iconRes = iconRes;

        icon.setImageResource(iconRes);
        titleView.setText(titleRes);
        // The track runs from 0 to max - min, so the linear value is progress + min. For example,
        // with min 0 and max 500, a value of 150 is progress 150.
        seekbar.setMax(max - min);
        setValue(value);
    }

    public SliderView setLogaritmic(boolean isLogaritmic) {
        this.isLogaritmic = isLogaritmic;
        return this;
    }

    private int getValue() {
        if (isLogaritmic) {
            // This compares progress with max / 2, which equals the track midpoint when min is 0.
            // With max 500, progress 375 maps through transformRange(250, 500, 375, 50, 500) to
            // 275, and progress 100 maps to 100/250 × 50 = 40. The double results are truncated to
            // int.
            if (seekbar.getProgress() >= max / 2) {
                return (int) transformRange(seekbar.getMax() / 2, seekbar.getMax(), seekbar.getProgress(), max / 10, max);
            } else {
                return (int) transformRange(0, seekbar.getMax() / 2, seekbar.getProgress(), 0, max / 10);
            }
        } else {
            return seekbar.getProgress() + min;
        }
    }

    /**
     * Updates the label and moves the thumb without calling the callback. In two-segment mode this
     * inverts getValue: with max 500, the value 275 becomes progress 375, and the value 40 becomes
     * progress 100.
     */
    public void setValue(int value) {
        if (suffixRes != 0) {
            valueView.setText(value + context.getString(suffixRes));
        }
        if (isLogaritmic) {
            if (value >= max / 10) {
                seekbar.setProgress((int) transformRange(max / 10, max, value, seekbar.getMax() / 2, seekbar.getMax()));
            } else {
                seekbar.setProgress((int) transformRange(0, max / 10, value, 0, seekbar.getMax() / 2));
            }
        } else {
            seekbar.setProgress(value - min);
        }
    }

    public interface Callback {
        void onValueChanged(int value);
    }

    // Translate a value from its range (min to max), into a new range (newMin to newMax)
    private static double transformRange(double min, double max, double value, double newMin, double newMax) {
        // The value's fraction along the old range is applied to the new range. The result is NaN
        // or infinite when min equals max, for example when the track length max - min is 0.
        double t = (value - min) / (max - min);
        return lerp(newMin, newMax, t);
    }

    // Linear interpolate, similar to map range
    private static double lerp(double min, double max, double t) {
        return min + (max - min) * t;
    }

}
