/*
 * Renders one colour entry of a colour group as a bordered button tinted with the entry's colour.
 * Tapping the button passes that same sub-property object to a new ColorScreen through the base
 * class's open-screen path.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.ColorGroupSubProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreen;

public class ColorGroupSubWidget extends EditorWidget {
    MaterialButton colorBtn;
    ColorGroupSubProperty colorGroupSubProperty;

    public ColorGroupSubWidget(Activity activity, Callback callback, ColorGroupSubProperty colorGroupSubProperty) {
        super(activity, callback);
        this.colorGroupSubProperty = colorGroupSubProperty;
    }

    @Override
    public View inflate() {
        // The layout is inflated without a parent, so the caller decides where the returned view
        // is attached.
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_color_widget_border, null);
        colorBtn = v.findViewById(R.id.color);
        // The tint is read from the property only here, so a colour changed later shows only when
        // the widget is inflated again.
        colorBtn.setBackgroundTintList(ColorStateList.valueOf(colorGroupSubProperty.color));
        colorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // pass color property to the color editor screen
                openScreen(new ColorScreen(colorGroupSubProperty));
            }
        });
        return v;
    }
}
