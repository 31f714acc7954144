/*
 * A numeric text field that keeps an int value between min and max, changed by typing or by plus
 * and minus ImageViews wired in with setPlus and setMinus. Every change goes through changed,
 * which updates value and notifies OnValueChanged at once or, after enableDebunce, once per burst
 * via a main-thread handler. Typed text is clamped while the field has focus and rewritten to the
 * value when focus is lost. Holding a button repeats the step after one second, then every 50 ms.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatEditText;

public class PlusMinusEditview extends AppCompatEditText {

    /**
     * value starts at 0, outside the default 1..100 range, until setValue or a change sets it.
     * setMinMax does not reclamp the current value or text.
     */
    private int value, max = 100, min = 1;

    private final Handler handler = new Handler();
    private boolean isIncrementing = false, isDecrementing = false;


    private EditText editText;
    private OnValueChanged onValueChanged;
    private int delayMillis = 0;
    /**
     * Holds the latest posted debounce callback so the next change can cancel it. init seeds an
     * inert one so the first removeCallbacks has a target.
     */
    private Runnable debounceWorker;

    public PlusMinusEditview(Context context) {
        super(context);
        init();
    }

    public PlusMinusEditview(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlusMinusEditview(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Batches successive calls to onChanged into a single callback that is fired when there
     * hasn't been a call to onChanged for the set delay.
     *
     * @param millis The delay in milliseconds in which to wait before firing the callback
     */
    public void enableDebunce(int millis) {
        delayMillis = millis;
    }

    public void setOnValueChanged(OnValueChanged onValueChanged) {
        this.onValueChanged = onValueChanged;
    }

    public void setMinMax(int min, int max) {
        this.min = min;
        this.max = max;
    }

    public void setPlus(ImageView plus) {
        // A tap steps once through onClick. The touch listener returns false so the click still
        // arrives, and the repeat it schedules on ACTION_DOWN waits 1000 ms, so a release before
        // then cancels it by clearing the flag.
        plus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                increment();
                stopIncrementing(); // Stop incrementing on click
            }
        });

        plus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    startIncrementing();
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    stopIncrementing();
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    stopIncrementing();
                return false;
            }
        });
    }

    public void setMinus(ImageView minus) {
        minus.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                decrement();
                stopDecrementing(); // Stop decrementing on click
            }
        });
        minus.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN)
                    startDecrementing();
                else if (event.getAction() == MotionEvent.ACTION_UP)
                    stopDecrementing(); // Stop decrementing on release
                else if (event.getAction() == MotionEvent.ACTION_CANCEL)
                    stopDecrementing(); // Stop decrementing on release
                return false;
            }
        });
    }


    public int getValue() {
        return value;
    }

    /**
     * Sets value directly, with no clamping and no callback. The setText below reaches the text
     * watcher only while the field is focused, and then changed sees the same value and returns.
     */
    public void setValue(int value) {
        this.value = value;
        setText("" + value);
    }

    private void init() {
        this.editText = this;
        debounceWorker = new DebounceRunnable(0, null);

        this.addTextChangedListener(textWatcher);

        this.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // On focus loss the text is parsed, clamped and committed, then rewritten to match
                // value. E.g. with max 100, typing 250 leaves value 100 and text "100". Empty or
                // non-numeric text restores the last value.
                if (hasFocus) { //has gained focus
                } else { //has lost focus
                    try {
                        int newValue = Integer.parseInt(getText().toString());

                        if (newValue > max) {
                            newValue = max;
                        }

                        if (newValue < min) {
                            newValue = min;
                        }

                        changed(newValue, "Focus Released");

                        if (!getText().toString().equals("" + value))
                            setText("" + value);
                    } catch (NumberFormatException e) {
                        //input empty
                        if (!getText().toString().equals("" + value))
                            setText("" + value);
                    }
                }

            }
        });
    }

    TextWatcher textWatcher = new TextWatcher() {

        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start,
                                  int before, int count) {

            // Because unfocused changes are ignored, setText from setValue, increment or decrement
            // is only re-parsed while focused, and then it parses to the value already set.
            // Clamped values are committed, but the text keeps what was typed until focus is lost.
            if (!editText.hasFocus()) { //Only watch when the user is actively typing
                return;
            }

            try {
                int newValue = Integer.parseInt(getText().toString());
                if (newValue > max) {
                    newValue = max;
                }

                if (newValue < min) {
                    newValue = min;
                }
                changed(newValue, "text changed");

            } catch (NumberFormatException e) {
                //input empty
            }

        }

        public void afterTextChanged(Editable s) {
        }
    };

    private void changed(int newValue, String changer) {
        if (value == newValue) { //Did not really change
            return;
        }
        value = newValue;
        if (delayMillis > 0) {//Schedule the callback task
            // Each change cancels the pending worker and posts a new one carrying the latest
            // value, so a burst yields one callback. E.g. with 300 ms, values 5, 6, 7 set 100 ms
            // apart fire only onChanged(7), 300 ms after the 7.
            debounceHandler.removeCallbacks(debounceWorker);
            debounceWorker = new DebounceRunnable(value, onValueChanged);
            debounceHandler.postDelayed(debounceWorker, delayMillis);

        } else {//Simply fire the callback immediately if debouncing is not enabled
            if (onValueChanged != null) {
                onValueChanged.onChanged(newValue);
            }
        }
    }

    private void increment() {
        if (value < max) {
            changed(value + 1, "+");

            setText("" + value);

            // Only increment clears focus. If the field was focused, this ends typing and runs the
            // focus-loss handler, which rewrites the text to value.
            clearFocus();
        }
    }

    private void decrement() {
        if (value > min) {
            changed(value - 1, "-");
            setText("" + value);
        }
    }

    /**
     * Clears the opposite direction and any pending repeat before scheduling. The first repeat
     * then starts 1000 ms after the press.
     */
    private void startIncrementing() {
        isIncrementing = true;
        isDecrementing = false;
        handler.removeCallbacks(inc_runnable);
        handler.postDelayed(inc_runnable, 1000); // Initial delay
    }

    private void startDecrementing() {
        isDecrementing = true;
        isIncrementing = false;
        handler.removeCallbacks(dec_runnable);
        handler.postDelayed(dec_runnable, 1000); // Initial delay
    }

    Runnable inc_runnable = new Runnable() {
        @Override
        public void run() {
            // Reposts itself every 50 ms while the flag stays set, i.e. 20 steps a second. At max
            // the step is skipped, but the reposting continues until release.
            if (isIncrementing) {
                increment();
                handler.postDelayed(this, 50); // Increment speed
            }
        }
    };

    Runnable dec_runnable = new Runnable() {
        @Override
        public void run() {
            if (isDecrementing) {
                decrement();
                handler.postDelayed(this, 50); // Decrement speed
            }
        }
    };

    private synchronized void stopIncrementing() {
        isIncrementing = false;
    }

    private synchronized void stopDecrementing() {
        isDecrementing = false;
    }

    /// ONVALUECHANGED
    private final Handler debounceHandler = new Handler(Looper.getMainLooper()); // Keeps the callback on the ui thread

    /**
     * Static, so it holds no reference to the view. The value and listener are captured when it is
     * posted, so a later setOnValueChanged does not redirect a callback that is already pending.
     */
    private static class DebounceRunnable implements Runnable {
        private final int value;
        OnValueChanged onValueChanged;

        DebounceRunnable(int value, OnValueChanged onValueChanged) {
            this.value = value;
            this.onValueChanged = onValueChanged;
        }

        @Override
        public void run() {
            if (onValueChanged != null) {
                onValueChanged.onChanged(value); // Only one call to onChanged for the last successive call to onChanged
                // on the main thread
            }
        }
    }

    public interface OnValueChanged {
        void onChanged(int value);
    }
}
