/*
 * Shows actions for the design's background element. Edit pushes an ElementScreen for that element
 * onto the editor's own screen stack through openScreen. Change asks this screen's Callback to
 * open the background picker, and done pops the screen. Each action has both a text button and an
 * icon wired to the same handler. updateBackground loads an element by id asynchronously and swaps
 * it in as the background.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Background;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.ElementScreen;

public class BackgroundScreen extends EditorScreen {
    Background background;
    BackgroundScreen.Callback callback;
    /**
     * Supplies the current design to ElementScreen and loads elements by id for updateBackground.
     */
    EditViewModel editViewModel;
    MaterialButton changeBtn;
    ImageView changeIcon;
    MaterialButton editBtn;
    ImageView editIcon;
    MaterialButton doneBtn;

    public BackgroundScreen(Background background, EditViewModel editViewModel, BackgroundScreen.Callback callback) {
        this.background = background;
        this.editViewModel = editViewModel;
        this.callback = callback;
        showDoneBtn = false;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_background, null);


        editBtn = v.findViewById(R.id.editTxt);
        editBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A fresh ElementScreen is built on each tap and pushed through the inherited
                // callback's onOpenSubScreen; the two boolean flags are passed as they stand.
                openScreen(new ElementScreen(editViewModel.getDesign(), background.getBackgroundElement(), false, true));
            }
        });

        editIcon = v.findViewById(R.id.editIcon);
        editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same action as the edit text button, so the icon and the label behave
                // identically.
                openScreen(new ElementScreen(editViewModel.getDesign(), background.getBackgroundElement(), false, true));
            }
        });

        changeIcon = v.findViewById(R.id.changeIcon);
        changeIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Handled by this screen's Callback, not by the editor's screen stack.
                callback.openBackgroundChangeScreen();
            }
        });

        changeBtn = v.findViewById(R.id.changeTxt);
        changeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                callback.openBackgroundChangeScreen();

            }
        });

        doneBtn = v.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        return v;
    }


    //replace the background element with the element of the given id
    private void updateBackground(long id) {
        // getElement answers through OnDoneListener, so the swap happens only in onSuccess.
        // activity is read when the result arrives, not when the call is made.
        editViewModel.getElement(id, new OnDoneListener<Element>() {
            @Override
            public void onSuccess(Element element) {
                background.changeBackgroundElement(element,activity);
            }
        });
    }

    public interface Callback {
        void openBackgroundChangeScreen();
    }

}
