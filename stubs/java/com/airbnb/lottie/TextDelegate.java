// Stand-in for com.airbnb.lottie.TextDelegate of the project's Lottie fork.
package com.airbnb.lottie;

import java.util.HashMap;
import java.util.Map;

/**
 * Replaces texts: a text layer whose original text is a key shows the text set for it.
 */
public class TextDelegate {
    private final Map<String, String> texts = new HashMap<>();
    private final LottieDrawable drawable;

    public TextDelegate(LottieDrawable drawable) {
        this.drawable = drawable;
    }

    public void setText(String input, String output) {
        texts.put(input, output);
        drawable.invalidateSelf();
    }

    String getText(String input) {
        String output = texts.get(input);
        return output == null ? input : output;
    }
}
