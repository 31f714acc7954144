/*
 * Lets the user scrub to a moment of the design and confirm that moment with one button. inflate
 * builds the layout, wires the button, then calls init, which hands the design and a listener to a
 * SelectFrameView. The view's position changes are forwarded to the owner's Callback and cached in
 * timeMilliSec, while onPlaying pushes playback time back into the view. Pressing the button
 * closes the screen and reports the cached time through onImage.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.exportImageScreen;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class ExportImageScreen extends EditorScreen {
    String title;
    String btnText;
    Callback callback;
    /**
     * Last time reported by the frame selector, in milliseconds; this is the value sent to
     * onImage.
     */
    int timeMilliSec = 0;
    Design design;

    public ExportImageScreen(String title, String btnText, Callback callback, Design design) {
        this.title = title;
        this.btnText = btnText;
        this.callback = callback;
        this.design = design;
        hideTimeline = true;
        expandMenu = true;
        showBackBtn = false;
        showSmallBackBtn = true;
    }

    /**
     * Implemented by the screen's owner: onImage receives the chosen time, onScroll mirrors each
     * position change, and getCurrentTime sets the selector's starting position.
     */
    public interface Callback {
        void onImage(int timeMilliSec);

        void onScroll(int timeMilliSec, boolean isUser);

        int getCurrentTime();
    }

    SelectFrameView layerView;

    private void init(View v) {
        layerView = v.findViewById(R.id.selectFrameView);
        // The design must be set before setTimeMs below, because positioning clamps against the
        // design's end time.
        layerView.setDesign(design);
        layerView.setCallback(new SelectFrameView.Callback() {
            @Override
            public void onScroll(int timeMilliSec, boolean isUser) {
                callback.onScroll(timeMilliSec, isUser);
                ExportImageScreen.this.timeMilliSec = timeMilliSec;
            }

        });
        // setTimeMs fires the listener above right away, so the owner's onScroll sees this first
        // position with isUser false. The value passed there has gone through a pixel round trip
        // and can be truncated by a few ms.
        layerView.setTimeMs(callback.getCurrentTime());
        // Also assigned directly, so timeMilliSec starts at the current time.
        timeMilliSec = callback.getCurrentTime();
    }

    @Override
    public void onPlaying(int timeMilliSec) {
        super.onPlaying(timeMilliSec);
        // onPlaying can arrive before inflate has run, when the view does not exist yet.
        if (layerView == null) return;
        layerView.setTimeMs(timeMilliSec);
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_export_image, null);
        MaterialButton imageBtn = view.findViewById(R.id.image);
        imageBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
                callback.onImage(timeMilliSec);
            }
        });
        // A null text or title keeps whatever the layout defines.
        if (btnText != null) {
            imageBtn.setText(btnText);
        }
        if (title != null) {
            TextView titleTv = view.findViewById(R.id.title);
            titleTv.setText(title);
        }
        init(view);
        return view;
    }
}
