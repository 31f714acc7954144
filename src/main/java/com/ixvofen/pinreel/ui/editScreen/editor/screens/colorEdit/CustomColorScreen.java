/*
 * Lets the user pick a color and writes it to one target: a ColorProperty, a
 * ColorGroupSubProperty, or a Callback given with a starting color, depending on which constructor
 * built the screen. inflate links the color picker to the hue bar and hex field, seeds it from the
 * target's current color, and writes each finished pick back before calling
 * onSelectedElementEdited. A soft-keyboard listener hides both pickers while the keyboard is open.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.KeyboardUtils;
import com.ixvofen.pinreel.properties.ColorGroupSubProperty;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.paletteCreator.ColorPickerView;
import com.ixvofen.pinreel.ui.paletteCreator.HuePickerView;

public class CustomColorScreen extends EditorScreen {

    /**
     * Each constructor sets only one of these three targets; the others stay null and are skipped
     * when a color is picked.
     */
    ColorProperty colorProperty;
    ColorGroupSubProperty colorGroupSubProperty;
    Callback callback;
    /**
     * Starting color, used only by the Callback constructor; the property targets supply their own
     * color instead.
     */
    int defaultColor;


    ColorPickerView colorSelector;
    HuePickerView hueSelector;
    EditText hexColorInput;
    MaterialButton doneBtn;

    public CustomColorScreen(ColorProperty colorProperty) {
        this.colorProperty = colorProperty;

        // All three constructors set the same four inherited display flags: timeline hidden, menu
        // expanded, and the small back button shown in place of the regular one.
        this.hideTimeline = true;
        this.showSmallBackBtn = true;
        this.expandMenu = true;
        this.showBackBtn = false;
    }

    public CustomColorScreen(ColorGroupSubProperty colorGroupSubProperty) {
        this.colorGroupSubProperty = colorGroupSubProperty;

        this.hideTimeline = true;
        this.showSmallBackBtn = true;
        this.expandMenu = true;
        this.showBackBtn = false;
    }

    public CustomColorScreen(Callback callback, int defaultColor) {
        this.callback = callback;
        this.defaultColor = defaultColor;

        this.hideTimeline = true;
        this.showSmallBackBtn = true;
        this.expandMenu = true;
        this.showBackBtn = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.edit_color);
    }

    @Override
    public View inflate() {
        View root = LayoutInflater.from(activity).inflate(R.layout.editor_custom_color, null);

        colorSelector = root.findViewById(R.id.colorSelector);
        colorSelector.setCallback(new ColorPickerView.Callback() {
            @Override
            public void onColorSelected(int color, String hex, boolean done) {
                // Picks still in progress (done is false) are ignored, so the targets and
                // onSelectedElementEdited only ever see a finished color.
                if (!done) return;
                Log.v("col", "color " + hex);
                if (colorProperty != null) {
                    colorProperty.setColor(color);
                }
                if (colorGroupSubProperty != null) {
                    colorGroupSubProperty.setColor(color);
                }
                if (callback != null) {
                    callback.onColorChanged(color);
                }
                // Runs after the write, so the target already holds the new color when this is
                // called.
                onSelectedElementEdited();
            }
        });
        hueSelector = root.findViewById(R.id.hueSelector);
        colorSelector.setHuePicker(hueSelector);


        hexColorInput = root.findViewById(R.id.hexColor);
        colorSelector.setHexInput(hexColorInput);

        // Starting color: the Callback's defaultColor wins, then the ColorProperty, then the
        // ColorGroupSubProperty, and with none set it stays 0. Example: a screen built with a
        // callback and 0xFFFF0000 opens on opaque red.
        int color = 0;
        if (callback != null) {
            color = defaultColor;
        } else if (colorProperty != null) {
            color = colorProperty.color;
        } else if (colorGroupSubProperty != null) {
            color = colorGroupSubProperty.color;
        }
        colorSelector.setColor(color, false);


        // While the soft keyboard is visible both pickers are GONE; they become VISIBLE again when
        // it hides.
        KeyboardUtils.addKeyboardToggleListener(activity, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                if (isVisible) {
                    colorSelector.setVisibility(View.GONE);
                    hueSelector.setVisibility(View.GONE);
                } else {
                    colorSelector.setVisibility(View.VISIBLE);
                    hueSelector.setVisibility(View.VISIBLE);
                }
            }
        });

        return root;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Used by the third constructor; onColorChanged receives each finished pick as an int color.
     */
    public interface Callback {

        void onColorChanged(int color);
    }


}
