/*
 * Builds the menu where the user picks what kind of element to add to the design. Each tile hands
 * an Element type constant to Callback.openAddElementsScreen. The video tile calls openVideo
 * instead, and cancel leaves through the inherited back(). The host must call init(activity,
 * callback) before inflate, because inflate reads activity and back() goes through the inherited
 * callback.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Element;

public class AddElementsScreen extends EditorScreen {
    /**
     * This field hides EditorScreen.callback. The click handlers use this one, while back() uses
     * the inherited one that init sets.
     */
    AddElementsScreen.Callback callback;
    LinearLayout titlesBtn;
    LinearLayout imagesBtn;
    LinearLayout videoBtn;
    LinearLayout shapesBtn;
    LinearLayout transitionsBtn;
    LinearLayout logosBtn;
    LinearLayout backgroundBtn;
    MaterialButton cancelBtn;

    public AddElementsScreen(AddElementsScreen.Callback callback) {
        this.callback = callback;
        // Clears the inherited default of true; the menu's own cancel button is the way out
        // instead.
        showDoneBtn = false;
    }

    @Override
    public View inflate() {
        // activity is only set by init, so inflating before init passes null to
        // LayoutInflater.from.
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_add_elements, null);

        titlesBtn = v.findViewById(R.id.titlesBtn);
        titlesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openAddElementsScreen(Element.TYPE_TITLE);
            }
        });
        imagesBtn = v.findViewById(R.id.imagesBtn);
        imagesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openAddElementsScreen(Element.TYPE_IMAGE);
            }
        });
            shapesBtn = v.findViewById(R.id.shapesBtn);
        shapesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openAddElementsScreen(Element.TYPE_SHAPE);
            }
        });
        transitionsBtn = v.findViewById(R.id.transitionsBtn);
        transitionsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openAddElementsScreen(Element.TYPE_TRANSITION);
            }
        });
        logosBtn = v.findViewById(R.id.logosBtn);
        logosBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openAddElementsScreen(Element.TYPE_LOGO);
            }
        });
        // Backgrounds are passed through the same callback method, but with Element.BACKGROUNDS
        // rather than a TYPE_ constant.
        backgroundBtn = v.findViewById(R.id.backgroudBtn);
        backgroundBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openAddElementsScreen(Element.BACKGROUNDS);
            }
        });
        // Video bypasses openAddElementsScreen and has its own callback method.
        videoBtn = v.findViewById(R.id.videoBtn);
        videoBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openVideo();
            }
        });
        cancelBtn = v.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes to EditorScreen.Callback.onBack, not to this screen's Callback.
                back();
            }
        });
        return v;
    }


    /**
     * Implemented by whatever opens this menu; the int is one of the Element constants used above.
     */
    public interface Callback {
        void openAddElementsScreen(int type);

        void openVideo();
    }
}
