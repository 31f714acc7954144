/*
 * Presents the export choices (video, GIF, image, file), and each button forwards to exactly one
 * Callback method. The constructor sets maximiseViewPortSize for the host and hides the shared
 * done button. Views are looked up and wired inline during inflate.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

public class ExportScreen extends EditorScreen {
    MaterialButton video;
    MaterialButton gif;
    MaterialButton image;
    MaterialButton file;
    /**
     * Hides EditorScreen.callback; the export buttons use this one.
     */
    ExportScreen.Callback callback;

    public ExportScreen(ExportScreen.Callback callback) {
        this.callback = callback;
        // Read by the host when the screen is shown; the base default is false.
        maximiseViewPortSize = true;
        showDoneBtn = false;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_export, null);

        ((MaterialButton) v.findViewById(R.id.video)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks only forward; the screen is not closed here, so it stays open after an
                // export is chosen.
                callback.onVideo();
            }
        });
        ((MaterialButton) v.findViewById(R.id.gif)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onGif();
            }
        });
        ((MaterialButton) v.findViewById(R.id.image)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onImage();
            }
        });
        ((MaterialButton) v.findViewById(R.id.file)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.onFile();
            }
        });
        return v;
    }


    public interface Callback {
        void onVideo();

        void onGif();

        void onImage();

        void onFile();

        void onRemoveWatermark();
    }

}
