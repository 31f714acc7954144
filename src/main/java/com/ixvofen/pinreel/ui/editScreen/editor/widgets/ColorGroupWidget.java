/*
 * Builds a labelled row for a colour group, with one ColorGroupSubWidget per entry of the group's
 * colour map, each inflated and appended to the holder in the map's iteration order. The child
 * widgets get this widget's activity and callback, so their taps reach the same open-screen
 * handler.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.widgets;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.ColorGroupProperty;
import com.ixvofen.pinreel.properties.ColorGroupSubProperty;

import java.util.Map;

public class ColorGroupWidget extends EditorWidget {
    TextView name;
    LinearLayout colorHolder;
    ColorGroupProperty colorGroupProperty;
    EditorWidget[] widgets;

    public ColorGroupWidget(Activity activity, Callback callback, ColorGroupProperty colorGroupProperty) {
        super(activity, callback);
        this.colorGroupProperty = colorGroupProperty;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_color_group_widget, null);
        name = v.findViewById(R.id.name);
        name.setText(colorGroupProperty.name);
        colorHolder = v.findViewById(R.id.colorHolder);
        // The array is sized to the map, and i advances with the entry iterator: three entries
        // fill slots 0 to 2, and an empty map leaves an empty array and no swatches.
        widgets = new EditorWidget[colorGroupProperty.colorMap.size()];
        int i = 0;
        for (Map.Entry<String, ColorGroupSubProperty> subProperty : colorGroupProperty.colorMap.entrySet()) {
            widgets[i] = new ColorGroupSubWidget(activity, callback, subProperty.getValue());
            colorHolder.addView(widgets[i].inflate());
            i++;
        }
        return v;
    }
}
