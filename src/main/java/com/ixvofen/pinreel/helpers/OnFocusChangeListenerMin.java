/*
 * Focus-loss listener for an EditText that stores a minimum, given as an int or parsed from a
 * string. On losing focus it parses non-empty input as an integer, and the view it is attached to
 * must be an EditText.
 */
package com.ixvofen.pinreel.helpers;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

public class OnFocusChangeListenerMin implements View.OnFocusChangeListener {
    private int min;

    public OnFocusChangeListenerMin(int min) {
        this.min = min;
    }

    public OnFocusChangeListenerMin(String min) {
        this.min = Integer.parseInt(min);
    }


    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        if (!hasFocus) { //has lost focus
            String input = ((EditText) v).getText().toString();
            if (!TextUtils.isEmpty(input)) {
                int value = Integer.valueOf(input);
            }
        }
    }
}
