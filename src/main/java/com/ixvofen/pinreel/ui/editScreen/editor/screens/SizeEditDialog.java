/*
 * Builds a title-less Dialog with two number fields prefilled from the given width and height,
 * optionally repainted dark. On Done it dismisses itself and reports the parsed values. Close, or
 * cancelling with back, dismisses without calling the callback. Nothing is displayed until show is
 * called.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

/**
 * Asks for a custom design width and height, starting from the given ones, and reports them
 * through Callback.onSet(width, height). lightDialog gives the light card of screens outside the
 * editor.
 */
public class SizeEditDialog {
    Dialog dialog;
    EditText widthView;
    EditText heightView;
    Callback callback;

    public SizeEditDialog(Activity activity, Callback callback, int width, int height, boolean lightDialog) {
        this.callback = callback;
        dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_size_edit);
        widthView = dialog.findViewById(R.id.width);
        heightView = dialog.findViewById(R.id.height);
        // The layout's own colors serve the light look; only a dark dialog repaints the root and
        // both fields.
        if (!lightDialog) {
            dialog.findViewById(R.id.root).setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary));
            widthView.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimary));
            heightView.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimary));
        }
        widthView.setText(String.valueOf(width));
        heightView.setText(String.valueOf(height));

        ((MaterialButton) dialog.findViewById(R.id.done_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, then the callback runs with both values.
                dialog.dismiss();
                // Each field falls back to its own start value: width "abc" with a start of 1080
                // and height "1920" give onSet(1080, 1920).
                callback.onSet(read(widthView, width), read(heightView, height));
            }
        });
        ((ImageView) dialog.findViewById(R.id.close)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
    }

    // An empty or unreadable field keeps the starting value.
    private static int read(EditText field, int startValue) {
        try {
            // Trimming lets " 500 " parse as 500; zero and negative numbers pass through as typed,
            // and a number beyond int range fails to parse and falls back to the start value.
            return Integer.parseInt(field.getText().toString().trim());
        } catch (NumberFormatException e) {
            return startValue;
        }
    }

    public void show() {
        dialog.show();
    }

    public interface Callback {
        void onSet(int width, int height);
    }
}
