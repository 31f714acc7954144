/*
 * Detects the soft keyboard from layout size and hides it through InputMethodManager; the
 * detection listener stays registered as long as the view tree does.
 */
package com.ixvofen.pinreel.helpers;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Soft keyboard helpers.
 */
public class KeyboardUtils {

    /**
     * Told when the soft keyboard opens or closes.
     */
    public interface SoftKeyboardToggleListener {
        void onToggleSoftKeyboard(boolean isVisible);
    }

    /**
     * Watches the activity's layout: the keyboard counts as open while it covers more than a
     * sixth of the root view. The listener hears only changes, the keyboard
     * starting closed.
     */
    public static void addKeyboardToggleListener(Activity activity, SoftKeyboardToggleListener listener) {
        View root = activity.findViewById(android.R.id.content);
        root.getViewTreeObserver().addOnGlobalLayoutListener(new android.view.ViewTreeObserver.OnGlobalLayoutListener() {
            // Kept per registration, so each listener tracks its own changes.
            private boolean wasVisible = false;

            @Override
            public void onGlobalLayout() {
                Rect visible = new Rect();
                root.getWindowVisibleDisplayFrame(visible);
                int height = root.getRootView().getHeight();
                // e.g. a root of 2400 px with a visible frame of 1500 px has 900 px hidden, more
                // than 400, so the keyboard counts as open.
                boolean isVisible = height - visible.height() > height / 6;
                if (wasVisible != isVisible) {
                    wasVisible = isVisible;
                    listener.onToggleSoftKeyboard(isVisible);
                }
            }
        });
    }

    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view == null) {
            // Falling back to the content view means there is still a window token to pass when
            // nothing has focus.
            view = activity.findViewById(android.R.id.content);
        }
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * A tap on the view (outside any field) closes the keyboard.
     */
    public static void hideKeyboardOnClick(View view, Activity activity) {
        // Replaces any click listener already set on the view.
        view.setOnClickListener(v -> hideKeyboard(activity));
    }
}
