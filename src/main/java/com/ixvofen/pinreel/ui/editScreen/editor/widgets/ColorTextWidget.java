/*
 * Builds an editor row for a TextProperty: the row shows the text, and a button is tinted with its
 * color; tapping the button opens a ColorScreen, and tapping elsewhere on the row opens a
 * TextEditorScreen.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit.TextEditorScreen;

public class ColorTextWidget extends EditorWidget {
    /**
     * The row reads its label text and button tint from this property at inflation.
     */
    public TextProperty textProperty;


    public ColorTextWidget(Activity activity, Callback callback, TextProperty textProperty) {
        super(activity, callback);
        this.textProperty = textProperty;
    }

    @Override
    public View inflate() {
        // Inflated with no parent, so the caller must attach the returned view.
        View layout = LayoutInflater.from(activity).inflate(R.layout.editor_color_text_widget, null);
        ((TextView) layout.findViewById(R.id.name)).setText(textProperty.getText());
        MaterialButton color = layout.findViewById(R.id.color);
        // The tint is set once here, so the button does not update by itself if the color changes
        // later.
        color.setBackgroundTintList(ColorStateList.valueOf(textProperty.colorProperty.color));
        color.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The button is clickable, so it takes the tap and the row's listener does not
                // run.
                openScreen(new ColorScreen(textProperty.colorProperty));
            }
        });

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
               openScreen(new TextEditorScreen(textProperty));
            }
        });
        return layout;

    }


}
