/*
 * Shows a single colour property as a tinted button that opens a ColorScreen for that property
 * when tapped. enlarge() can then scale the button, but only after inflate() has run, because
 * colorBtn is assigned there.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreen;

public class ColorWidget extends EditorWidget {
    MaterialButton colorBtn;
    ColorProperty colorProperty;

    public ColorWidget(Activity activity, Callback callback, ColorProperty colorProperty) {
        super(activity, callback);
        this.colorProperty = colorProperty;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_color_widget, null);
        colorBtn = v.findViewById(R.id.color);
        colorBtn.setBackgroundTintList(ColorStateList.valueOf(colorProperty.color));
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openScreen(new ColorScreen(colorProperty));
            }
        });
        return v;
    }

    public void enlarge() {
        ViewGroup.LayoutParams params = colorBtn.getLayoutParams();
        // Both sides scale by 1.8 and are truncated to int: a 40 px side becomes 72 and a 45 px
        // side becomes 81.
        params.height = (int) ((float) params.height * 1.8f);
        params.width = (int) ((float) params.width * 1.8f);
        colorBtn.setLayoutParams(params);
    }
}
