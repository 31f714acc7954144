/*
 * Builds the styling panel for one TextProperty, with controls for text, colour, bold, italics,
 * font, size, background style and background colour. Toggle buttons change the TextProperty in
 * place and then call refreshButtonStates, which repaints the toggle, font, size and background
 * controls from the property. Text, colour, font, size and background-colour edits open child
 * screens through openScreen. refreshButtonStates uses views bound in inflate, so inflate must run
 * first. When quickOpenKeyboard is set, inflate opens a TextScreen straight away and clears the
 * flag so a later inflate does not open it again.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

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

public class TextEditorScreen extends EditorScreen {

    TextProperty textProperty;

    //Views
    Drawable[] outlineImg = new Drawable[3];
    MaterialButton backColorBtn;
    MaterialButton outlineBtn;
    MaterialButton boldBtn;
    MaterialButton italicsBtn;
    TextView font;
    CardView fontCard;
    MaterialButton fontSizeBtn;
    MaterialButton doneBtn;
    String[] backgroundType;
    /**
     * One-shot request to jump straight into text entry; inflate consumes it.
     */
    boolean quickOpenKeyboard;

    public TextEditorScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        quickOpenKeyboard = false;
    }

    public TextEditorScreen(TextProperty textProperty, boolean quickOpenKeyboard) {
        this.textProperty = textProperty;
        this.quickOpenKeyboard = quickOpenKeyboard;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_text_editor, null);
        // These icons are indexed by textBackground.backgroundType in refreshButtonStates, so that
        // value must stay within 0–2.
        outlineImg[0] = ContextCompat.getDrawable(activity, R.drawable.ic_text_background_01);
        outlineImg[1] = ContextCompat.getDrawable(activity, R.drawable.ic_text_background_02);
        outlineImg[2] = ContextCompat.getDrawable(activity, R.drawable.ic_text_background_03);
        ((TextView) view.findViewById(R.id.text)).setText(textProperty.getText());
        ((CardView) view.findViewById(R.id.textCard)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextEditorScreen.this.openScreen(new TextScreen(textProperty));
            }
        });
        MaterialButton colorCard = view.findViewById(R.id.color);
        // Tinted only here; refreshButtonStates does not retint this button after a colour change.
        colorCard.setBackgroundTintList(ColorStateList.valueOf(textProperty.colorProperty.color));
        colorCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextEditorScreen.this.openScreen(new ColorScreen(textProperty.colorProperty));
            }
        });
        boldBtn = view.findViewById(R.id.bold);
        boldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textProperty.bold = !textProperty.bold;
                refreshButtonStates();
            }
        });
        italicsBtn = view.findViewById(R.id.italics);
        italicsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                textProperty.italic = !textProperty.italic;
                refreshButtonStates();
            }
        });
        font = view.findViewById(R.id.font);
        fontCard = view.findViewById(R.id.fontCard);
        fontCard.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextEditorScreen.this.openScreen(new FontScreen(textProperty));
            }
        });
        fontSizeBtn = view.findViewById(R.id.sizeCard);
        fontSizeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextEditorScreen.this.openScreen(new SliderScreen(new SliderScreen.Callback() {
                    @Override
                    public void onValueChanged(int newValue) {
                        // Each slider change goes straight to the property; the size label updates
                        // on the next refreshButtonStates.
                        textProperty.setFontSize(newValue);
                    }
                }, textProperty.fontSize, R.string.font_size, -50, 50, R.string.blank, 0));
            }
        });
        outlineBtn = view.findViewById(R.id.outlineBtn);
        outlineBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Changes the background type; the refresh then updates the icon, the label and
                // whether the background-colour button is shown.
                textProperty.textBackground.switchBack();
                refreshButtonStates();
            }
        });
        backColorBtn = view.findViewById(R.id.outlineColor);

        backColorBtn.setBackgroundTintList(ColorStateList.valueOf(textProperty.textBackground.backColor));
        backColorBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Type 0 has no background colour to pick, so the tap is ignored;
                // refreshButtonStates also hides this button for that type.
                if (textProperty.textBackground.backgroundType == 0) return;
                TextEditorScreen.this.openScreen(new ColorScreen(new ColorScreen.Callback() {
                    @Override
                    public void onColorChanged(int newColor) {
                        // Only the field changes here; the button tint catches up on the next
                        // refreshButtonStates.
                        textProperty.textBackground.backColor = newColor;
                    }
                }, textProperty.textBackground.backColor));
            }
        });
        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        // Must come after every findViewById above, because refreshButtonStates uses those fields.
        refreshButtonStates();
        if (quickOpenKeyboard) {
            openScreen(new TextScreen(textProperty));
            quickOpenKeyboard = false;
        }
        return view;
    }

    public void refreshButtonStates() {
        // Labels are loaded once and indexed by backgroundType, alongside outlineImg.
        if (backgroundType == null) {
            backgroundType = activity.getResources().getStringArray(R.array.background_types);
        }
        if (textProperty.bold) {
            boldBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorSecondary)));
        } else {
            boldBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
        }
        if (textProperty.italic) {
            italicsBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorSecondary)));
        } else {
            italicsBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
        }
        font.setText(textProperty.fontName);
        // The font name shows at once. The typeface is applied only if the callback reports
        // success; otherwise the label keeps its current typeface.
        FontManager.downloadFont(activity, textProperty.fontName, false, false, new OnDoneListener<Typeface>() {
            @Override
            public void onSuccess(Typeface data) {
                font.setTypeface(data);
            }
        });
        // Appending "" turns the int into text; setText(int) would instead treat the number as a
        // string resource id.
        fontSizeBtn.setText(textProperty.fontSize + "");

        // The same backgroundType indexes both the icon array and the label array; a value outside
        // either throws ArrayIndexOutOfBoundsException.
        outlineBtn.setIcon(outlineImg[textProperty.textBackground.backgroundType]);
        outlineBtn.setText(backgroundType[textProperty.textBackground.backgroundType]);
        // Type 0 resets the tint to the primary colour before hiding the button. Other types show
        // it tinted with the current backColor.
        if (textProperty.textBackground.backgroundType == 0) {
            backColorBtn.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(activity, R.color.colorPrimary)));
            backColorBtn.setVisibility(View.GONE);
        } else {
            backColorBtn.setBackgroundTintList(ColorStateList.valueOf(textProperty.textBackground.backColor));
            backColorBtn.setVisibility(View.VISIBLE);
        }
    }
}
