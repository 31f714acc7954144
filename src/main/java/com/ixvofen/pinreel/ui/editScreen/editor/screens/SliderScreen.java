/*
 * Shows a slider editor with a value label, a seek bar and plus and minus buttons, and reports
 * each value the user picks through a Callback. The seek bar always runs from 0 to max - min.
 * getValue and setValue convert between its progress and the shown value, either by a linear
 * offset or, in logarithmic mode, by two linear pieces joined at the bar's midpoint. inflate must
 * run before setValue, and setLogaritmic must be called before inflate so the first setValue uses
 * the right mapping.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.DoubleTapSeekBar;

public class SliderScreen extends EditorScreen {
    TextView valueView;
    DoubleTapSeekBar seekbar;
    int min;
    int max;
    int defaultValue;
    /**
     * Only the starting value used by inflate; later changes are not written back here, since
     * getValue reads the seek bar.
     */
    int value;
    int titleRes;
    MaterialButton doneBtn;
    MaterialButton plusBtn;
    MaterialButton minusBtn;
    SliderScreen.Callback callback;
    int suffixRes;
    boolean isLogaritmic;

    public SliderScreen(SliderScreen.Callback callback, int value, int titleRes, int min, int max, int suffixRes, int defaultValue) {
        this.callback = callback;
        this.value = value;
        this.titleRes = titleRes;
        this.min = min;
        this.max = max;
        this.suffixRes = suffixRes;
        this.defaultValue = defaultValue;

        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = true;
        showBackBtn = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(titleRes);
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_slider, null);
        valueView = view.findViewById(R.id.value);

        seekbar = view.findViewById(R.id.slider);

        seekbar.setOnSeekBarChangeListener(
                new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        // Calls to setProgress from setValue arrive with fromUser false, so this
                        // guard keeps them from firing the callback a second time.
                        if (!fromUser)
                            return;

                        if (callback != null)
                            callback.onValueChanged(getValue());
                        valueView.setText((getValue()) + activity.getString(suffixRes));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {

                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {

                    }
                }
        );
        seekbar.setDoubleTapEvent(new DoubleTapSeekBar.DoubleTapSeekBarEvent() {
            @Override
            public void onDoubleTap(DoubleTapSeekBar seekBar) {
                Log.v("double", "tap");
                // A double tap restores defaultValue and reports it, just as a button press would.
                setValue(defaultValue);
                if (callback != null)
                    callback.onValueChanged(defaultValue);
            }
        });

        // The range has to be set before setValue, because SeekBar clamps progress to its current
        // max.
        seekbar.setMax(max - min);
        setValue(value);


        minusBtn = view.findViewById(R.id.minusBtn);
        minusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = getValue();
                // In logarithmic mode a press moves the value by 3, otherwise by 1.
                value -= isLogaritmic ? 3 : 1;

                // Out-of-range steps are dropped, not clamped: with max 100 and a step of 3,
                // pressing plus at 99 gives 102 and nothing changes.
                if (value < min) {
                    return;
                }
                setValue(value);
                if (callback != null)
                    callback.onValueChanged(value);
            }
        });

        plusBtn = view.findViewById(R.id.addBtn);
        plusBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int value = getValue();
                value += isLogaritmic ? 3 : 1;
                if (value > max) {
                    return;
                }
                setValue(value);
                if (callback != null)
                    callback.onValueChanged(value);
            }
        });

        return view;
    }

    /**
     * Returns this so the call can be chained after the constructor.
     */
    public EditorScreen setLogaritmic(boolean isLogaritmic) {
        this.isLogaritmic = isLogaritmic;
        return this;
    }

    private int getValue() {
        if (isLogaritmic) {
            // With min 0 and max 100, the upper half of the bar covers 10 to 100: progress 75
            // gives transformRange(50, 100, 75, 10, 100) = 55, and progress 25 in the lower half
            // gives 5.
            if (seekbar.getProgress() >= max / 2) {
                return (int) transformRange(seekbar.getMax() / 2, seekbar.getMax(), seekbar.getProgress(), max / 10, max);
            } else {
                return (int) transformRange(0, seekbar.getMax() / 2, seekbar.getProgress(), 0, max / 10);
            }
        } else {
            // In linear mode, progress 0 stands for min.
            return seekbar.getProgress() + min;
        }
    }

    public void setValue(int value) {
        // Sets the label directly, because the progress listener ignores changes that don't come
        // from the user.
        valueView.setText((value) + activity.getString(suffixRes));
        if (isLogaritmic) {
            if (value >= max / 10) {
                // This is the inverse of getValue: 55 with max 100 gives transformRange(10, 100,
                // 55, 50, 100) = 75; the int cast truncates.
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

    /**
     * Maps value linearly from [low1, high1] onto [low2, high2]; the first range must not be
     * empty, or incidence divides by zero.
     */
    private static double transformRange(double low1, double high1, double value, double low2, double high2) {
        return lerp(low2, high2, incidence(low1, high1, value));
    }


    //intepolar: calcula km si found es 50% en un rango de 0 a 100
    private static double lerp(double a, double b, double found) {
        // For example, lerp(10, 100, 0.5) = 10 + 0.5 * 90 = 55.
        return a + found * (b - a);
    }

    //proporcion, cuanto % x esta en incidencia en un rango de A a B
    private static double incidence(double a, double b, double x) {
        // For example, incidence(50, 100, 75) = 25 / 50 = 0.5; values outside the range give
        // results below 0 or above 1.
        return (x - a) / (b - a);
    }
}
