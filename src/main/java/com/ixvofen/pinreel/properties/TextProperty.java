/*
 * Holds the editable state of one text layer in a Lottie animation: its text, color, font, style,
 * size and background. The color reaches the animation through a ColorProperty aimed at the
 * layer's key. getLottieTextProperty hands out a lazily built TextPropertyLottie that carries the
 * background and font size. setText and copy notify an optional listener with the current text,
 * and toJson writes the whole state as a flat JSON object.
 */
package com.ixvofen.pinreel.properties;

import android.graphics.Rect;

import com.airbnb.lottie.LottieComposition;
import com.airbnb.lottie.LottieDrawable;
import com.airbnb.lottie.TextBackground;
import com.airbnb.lottie.TextPropertyLottie;
import com.airbnb.lottie.model.KeyPath;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import org.json.JSONException;
import org.json.JSONObject;

public class TextProperty extends Property {
    /**
     * Outline modes for the outline field, which starts at OUTLINE_NONE.
     */
    public static int OUTLINE_NONE = 0;
    public static int OUTLINE_FILL = 1;
    public static int OUTLINE_OUTLINE = 2;
    public String textKey;
    public ColorProperty colorProperty;
    public boolean bold;
    public boolean italic;
    public int fontSize = 0;
    public int outline = OUTLINE_NONE;
    /**
     * Defaults to the first font FontManager lists, and the full constructor keeps this default
     * when it is given a null font name.
     */
    public String fontName = FontManager.getAllFonts()[0];
    public TextBackground textBackground;
    public Rect textBound = null;
    public boolean isHighlited = false;


    private String text;

    OnDoneListener<String> onTextChanged;

    // lazily built, reset when the font size changes
    TextPropertyLottie textPropertyLottie;

    /**
     * Uses the key as the initial text. The color target KeyPath("**", key) matches a layer named
     * key at any depth of the composition.
     */
    public TextProperty(String key) {
        textKey = key;
        text = key;
        colorProperty = new ColorProperty(new KeyPath("**", key));
        textBackground = new TextBackground();
    }

    public TextProperty(String textKey, String text, int color) {
        this.textKey = textKey;
        this.text = text;
        colorProperty = new ColorProperty(new KeyPath("**", textKey), color);
        textBackground = new TextBackground();
    }

    /**
     * textBackground is stored as given. If it is null, toJson leaves out the back_* fields, and
     * copy cannot be used because it writes into this object.
     */
    public TextProperty(String textKey, String text, int color, String fontName, boolean bold, boolean italic, int fontSize, TextBackground textBackground) {
        this.textKey = textKey;
        this.text = text;
        colorProperty = new ColorProperty(new KeyPath("**", textKey), color);
        this.textBackground = textBackground;
        this.bold = bold;
        this.italic = italic;
        this.fontSize = fontSize;
        if (fontName != null)
            this.fontName = fontName;
    }

    public String getText() {
        return text;
    }

    @Override
    public void setDrawable(LottieDrawable lottieDrawable, LottieComposition lottieComposition) {
        // Passes the drawable and composition on to the color property only.
        colorProperty.setDrawable(lottieDrawable, lottieComposition);
    }

    public void setText(String text) {
        this.text = text;
        if (onTextChanged != null)
            onTextChanged.onSuccess(text);
    }


    public void setFontSize(int fontSize) {
        this.fontSize = fontSize;
        textPropertyLottie = null;
    }

    public void setOnTextChanged(OnDoneListener<String> onTextChanged) {
        this.onTextChanged = onTextChanged;
    }

    /**
     * Copies other's values field by field into this instance's own TextBackground, so both
     * backgrounds must be non-null. textKey, outline and the listener stay as they were. Going
     * through setFontSize clears the cached TextPropertyLottie, and the listener then receives the
     * copied text.
     */
    public void copy(TextProperty other) {
        this.text = other.text;
        this.textBackground.backColor = other.textBackground.backColor;
        this.textBackground.backgroundType = other.textBackground.backgroundType;
        this.textBackground.backCorner = other.textBackground.backCorner;
        this.textBackground.backPadding = other.textBackground.backPadding;
        this.textBackground.backStrokeWidth = other.textBackground.backStrokeWidth;
        this.bold = other.bold;
        this.italic = other.italic;
        setFontSize(other.fontSize);
        if (other.fontName != null)
            this.fontName = other.fontName;
        colorProperty.setColor(other.colorProperty.color);
        if (onTextChanged != null)
            onTextChanged.onSuccess(text);
    }

    @Override
    public JSONObject toJson() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("type", "text");

            obj.put("key", textKey);
            obj.put("text", text);
            // Masking with 0xFFFFFF drops the alpha byte so the color is always six hex digits,
            // e.g. 0x80336699 is written as "#336699".
            obj.put("color", String.format("#%06X", (0xFFFFFF & colorProperty.color)));
            obj.put("font", fontName);
            obj.put("bold", bold);
            obj.put("size", fontSize);
            obj.put("italic", italic);
            if(textBackground!=null) {
                obj.put("back_type", textBackground.backgroundType);
                obj.put("back_color", String.format("#%06X", (0xFFFFFF & textBackground.backColor)));
                // Stroke width, padding and corner are saved after TextBackground.getUnscaled
                // rather than as the stored values.
                obj.put("back_stroke_width", TextBackground.getUnscaled(textBackground.backStrokeWidth));
                obj.put("back_padding", TextBackground.getUnscaled(textBackground.backPadding));
                obj.put("back_corner", TextBackground.getUnscaled(textBackground.backCorner));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return obj;
    }

    /**
     * The built object shares the textBackground reference, so later background edits, including
     * copy's, show through without a rebuild. fontSize is captured only once, which is why
     * setFontSize drops the cached object.
     */
    public TextPropertyLottie getLottieTextProperty() {
        if (textPropertyLottie == null) {
            textPropertyLottie = new TextPropertyLottie();
            textPropertyLottie.textBackground = textBackground;
            textPropertyLottie.fontSize = fontSize;
        }
        return textPropertyLottie;
    }

}
