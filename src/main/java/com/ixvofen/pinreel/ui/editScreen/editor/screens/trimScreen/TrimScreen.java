/*
 * Editor screen that shows a TrimView for one design element. The constructor sets the base-screen
 * flags, and beforeOpen supplies the design and screen callback. inflate then builds the view,
 * passes its scroll and edit events outward and syncs it to the current playback time. onPlaying
 * forwards later playback times to the view.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.trimScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class TrimScreen extends EditorScreen {

    Design design;
    TrimView layerView;
    TrimScreen.Callback callback;

    DesignElement element;


    //----------------INITIALIZATION-----------------------
    public TrimScreen(DesignElement element) {
        this.element = element;
        isElementBaseScreen = true;
        hideTimeline = false;
        showBackBtn = false;
        showSmallBackBtn = true;
        expandMenu = true;

    }

    public interface Callback {
        void onScroll(int timeMs, boolean byUser);

        int getCurrentTime();
    }


    @Override
    public void onPlaying(int timeMs) {
        super.onPlaying(timeMs);
        // Playback can tick before inflate has run, so the view may not exist yet.
        if (layerView == null) return;
        layerView.setTimeMs(timeMs);
    }


    /**
     * Must be called before inflate, which reads both the design and the callback.
     */
    public void beforeOpen(TrimScreen.Callback callback, Design design) {
        this.callback = callback;
        this.design = design;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.trim);
    }

    //----------------VIEW-----------------------
    @Override
    public View inflate() {

        View v = LayoutInflater.from(activity).inflate(R.layout.editor_trim_element, null);

        layerView = v.findViewById(R.id.trimView);
        layerView.setDesign(design, element);
        // Scroll events go to the screen callback, and finished edits go to
        // onSelectedElementEdited.
        layerView.setCallback(new TrimView.Callback() {
            @Override
            public void onScroll(int timeMs, boolean fromUser) {
                callback.onScroll(timeMs, fromUser);
            }

            @Override
            public void onEdited() {
                onSelectedElementEdited();
            }
        });
        // Starts the view at the current playback time rather than at zero.
        layerView.setTimeMs(callback.getCurrentTime());

        return v;
    }
}
