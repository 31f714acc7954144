/*
 * Builds the styling panel for one TextProperty. inflate() wires each control so that a tap either
 * changes the property in place (bold, italic, background mode) or opens a sub-screen (text,
 * color, font, size, background color) through openScreen. In-place edits call refreshButtonStates
 * to repaint the controls from the property and onSelectedElementEdited to report the change.
 * refreshButtonStates uses the views and drawables that inflate() assigns, so it can only run
 * after inflate(). When quickOpenKeyboard is set, the text-entry screen opens once, right after
 * the first inflation.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

import android.content.res.ColorStateList;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SliderScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreen;

public class TextEditorScreen extends EditorScreen {
    TextProperty textProperty;
    /**
     * When true, inflate() opens TextScreen at once and then clears the flag, so a later inflate()
     * does not open it again.
     */
    boolean quickOpenKeyboard;
    MaterialButton boldBtn, italicsBtn, doneBtn;
    TextView font;
    CardView fontCard;
    MaterialButton fontSizeBtn;

    MaterialButton backColorBtn;
    MaterialButton outlineBtn;
    /**
     * Labels for the background modes, loaded on the first refreshButtonStates call and indexed by
     * textBackground.backgroundType.
     */
    String[] backgroundType;
    /**
     * Filled again on each inflate(); index i matches background mode i, so backgroundType has to
     * stay within 0..2 or refreshButtonStates fails on the array lookup.
     */
    Drawable[] outlineImg = new Drawable[3];//imgs for the background mode buttons

    /**
     * Each constructor turns off the shared done button; this one also marks the screen as not an
     * element base screen.
     */
    public TextEditorScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        quickOpenKeyboard = false;
        isElementBaseScreen = false;
        showDoneBtn = false;
    }

    public TextEditorScreen(TextProperty textProperty, boolean elementBaseScreen) {
        this.textProperty = textProperty;
        quickOpenKeyboard = false;
        isElementBaseScreen = elementBaseScreen;
        showDoneBtn = false;
    }

    public TextEditorScreen(TextProperty textProperty, boolean elementBaseScreen, boolean quickOpenKeyboard) {
        this.textProperty = textProperty;
        this.quickOpenKeyboard = quickOpenKeyboard;
        this.isElementBaseScreen = elementBaseScreen;
        showDoneBtn = false;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_text_editor, null);
        // Slots 0, 1 and 2 must match the order of the labels in background_types, because both
        // arrays are read with the same backgroundType index.
        outlineImg[0] = ContextCompat.getDrawable(activity, R.drawable.ic_text_background_01);
        outlineImg[1] = ContextCompat.getDrawable(activity, R.drawable.ic_text_background_02);
        outlineImg[2] = ContextCompat.getDrawable(activity, R.drawable.ic_text_background_03);

        ((TextView) v.findViewById(R.id.text)).setText(textProperty.getText());

        CardView textCard = v.findViewById(R.id.textCard);
        textCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openScreen(new TextScreen(textProperty));
            }
        });

        MaterialButton color = v.findViewById(R.id.color);
        // The swatch tint is read from the property only here; refreshButtonStates does not update
        // it.
        color.setBackgroundTintList(ColorStateList.valueOf(textProperty.colorProperty.color));
        color.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openScreen(new ColorScreen(textProperty.colorProperty));
            }
        });

        boldBtn = v.findViewById(R.id.bold);
        boldBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The flag is toggled first so that refreshButtonStates paints the new state
                // before the change is reported.
                textProperty.bold = !textProperty.bold;
                refreshButtonStates();
                onSelectedElementEdited();
            }
        });

        italicsBtn = v.findViewById(R.id.italics);
        italicsBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                textProperty.italic = !textProperty.italic;
                refreshButtonStates();
                onSelectedElementEdited();
            }
        });
        font = v.findViewById(R.id.font);
        fontCard = v.findViewById(R.id.fontCard);
        fontCard.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                openScreen(new FontScreen(textProperty));
            }
        });
        fontSizeBtn = v.findViewById(R.id.sizeCard);
        fontSizeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The slider starts at the current fontSize and runs from -50 to 50; each move
                // writes straight to the property, so dragging to 12 calls setFontSize(12) and
                // reports the edit at once.
                SliderScreen screen = (new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int value) {
                        textProperty.setFontSize(value);
                        onSelectedElementEdited();
                    }
                }, textProperty.fontSize, R.string.font_size, -50, 50, R.string.blank, 0));

                openScreen(screen);
            }
        });


        outlineBtn = v.findViewById(R.id.outlineBtn);
        outlineBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {

                // The refresh runs after the mode change so the icon, label and color-button
                // visibility follow the new backgroundType.
                textProperty.textBackground.switchBack();
                onSelectedElementEdited();
                refreshButtonStates();
            }
        });

        backColorBtn = v.findViewById(R.id.outlineColor);
        backColorBtn.setBackgroundTintList(ColorStateList.valueOf(textProperty.textBackground.backColor));
        backColorBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Mode 0 has no background color to edit; refreshButtonStates also hides this
                // button in that mode, and this check ignores any tap that still arrives.
                if (textProperty.textBackground.backgroundType == 0)
                    return;

                openScreen(new ColorScreen(new ColorScreen.Callback() {
                    @Override
                    public void onColorChanged(int backColor) {
                        // The chosen color is written straight into the background settings and
                        // reported on every change.
                        textProperty.textBackground.backColor = backColor;
                        onSelectedElementEdited();
                    }
                }, textProperty.textBackground.backColor));
            }
        });


        doneBtn = v.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                back();
            }
        });

        // Syncs every control with the property before the view is returned.
        refreshButtonStates();

        if (quickOpenKeyboard) {
            // Opened after all listeners and states are set, so the panel underneath is already
            // complete.
            openScreen(new TextScreen(textProperty));
            quickOpenKeyboard = false;
        }

        return v;
    }

    public void refreshButtonStates() {
        if (backgroundType == null)
            backgroundType = activity.getResources().getStringArray(R.array.background_types);

        // Selected styles get the secondary color and unselected ones the primary color; the
        // italics button follows the same rule.
        if (textProperty.bold)
            boldBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorSecondary)));
        else
            boldBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));

        if (textProperty.italic)
            italicsBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorSecondary)));
        else
            italicsBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));

        // The font name appears at once; its typeface is applied only when the download callback
        // reports success, so the label keeps its current face until then.
        font.setText(textProperty.fontName);
        FontManager.downloadFont(activity, textProperty.fontName, false, false, new OnDoneListener<Typeface>() {
            @Override
            public void onSuccess(Typeface data) {
                font.setTypeface(data);
            }
        });

        // The int is turned into a String first, because TextView.setText(int) would read it as a
        // resource id.
        fontSizeBtn.setText(textProperty.fontSize + "");
        outlineBtn.setIcon(outlineImg[textProperty.textBackground.backgroundType]);
        outlineBtn.setText(backgroundType[textProperty.textBackground.backgroundType]);
        // Mode 0 resets the tint to the primary color and hides the button; other modes show it
        // tinted with the current background color.
        if (textProperty.textBackground.backgroundType == 0) {
            backColorBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
            backColorBtn.setVisibility(View.GONE);
        } else {
            backColorBtn.setBackgroundTintList(ColorStateList.valueOf(textProperty.textBackground.backColor));
            backColorBtn.setVisibility(View.VISIBLE);
        }

    }

}
