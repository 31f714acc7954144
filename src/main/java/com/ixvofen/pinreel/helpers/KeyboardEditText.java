/*
 * Reports keyboard state as a guess from focus and back-key events rather than from the keyboard
 * itself.
 */
package com.ixvofen.pinreel.helpers;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.KeyEvent;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText that tells its listener when the soft keyboard opens (focus) and closes (back key or
 * focus lost).
 */
public class KeyboardEditText extends AppCompatEditText {
    private KeyboardListener listener;

    public KeyboardEditText(Context context) {
        super(context);
    }

    public KeyboardEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnKeyboardListener(KeyboardListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (listener != null) {
            // A field that gains focus while the keyboard stays closed is still reported as shown.
            listener.onStateChanged(this, focused);
        }
    }

    @Override
    public boolean onKeyPreIme(int keyCode, KeyEvent event) {
        // onKeyPreIme sees the back key before the keyboard consumes it; checking ACTION_UP
        // reports once per press, and calling super lets the keyboard still close.
        if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP && listener != null) {
            listener.onStateChanged(this, false);
        }
        return super.onKeyPreIme(keyCode, event);
    }

    public interface KeyboardListener {
        void onStateChanged(KeyboardEditText view, boolean shown);
    }
}
