/*
 * An EditorScreen whose view holds one button; tapping it calls opnePremium on the callback given
 * at construction. The host supplies that callback, and the screen turns on the small back button.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

/**
 * Opened by a tap on the watermark: says that premium exports carry no watermark and offers the
 * premium screen through the callback.
 */
public class RemoveWatermarkScreen extends EditorScreen {
    RemoveWatermarkScreen.Callback callback;

    public RemoveWatermarkScreen(RemoveWatermarkScreen.Callback callback) {
        this.callback = callback;
        // showSmallBackBtn is an EditorScreen flag, set here so this screen offers the small back
        // button.
        showSmallBackBtn = true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.remove_watermark);
    }

    @Override
    public View inflate() {
        // Uses the activity field held by EditorScreen, so inflate must be called only after that
        // field is set.
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_remove_watermark, null);
        ((MaterialButton) v.findViewById(R.id.go_premium_btn)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The callback is called as is; the screen itself neither closes nor checks any
                // premium state.
                callback.opnePremium();
            }
        });
        return v;
    }

    public interface Callback {
        void opnePremium();
    }
}
