/*
 * Shows each image property of one animation element as an ImageWidget, or hands over straight to
 * an ImageScreen when the element has exactly one image. Widgets open sub-screens and report edits
 * through widgetCallback. Every activity result is passed on to all widgets in the order they were
 * added.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.EditorWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.ImageWidget;

import java.util.ArrayList;
import java.util.List;

public class MultipleImageScreen extends EditorScreen {
    AnimationElement selectedElement;
    LinearLayout imageHolder;
    List<EditorWidget> widgets;

    public MultipleImageScreen(AnimationElement element) {
        widgets = new ArrayList<>();
        this.selectedElement = element;

        hideTimeline = false;
        expandMenu = true;
        showSmallBackBtn = true;
        showBackBtn = false;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.edit_images);
    }

    @Override
    public boolean init(Activity activity, Callback callback) {
        this.callback = callback;
        this.activity = activity;
        if (selectedElement.properties == null) return true;
        if (selectedElement.getPropertiesCount().totalImg != 1) return true;
        //has exactly single image. open create image.
        for (int i = 0; i < selectedElement.properties.length; i++) {
            if (!(selectedElement.properties[i] instanceof ImageProperty))
                continue;
            //opens create image screen
            removeLastFromBackStack();
            openScreen(new ImageScreen((ImageProperty) selectedElement.properties[i], selectedElement));
            return false;
        }
        return true;
    }

    /**
     * Forwards widget requests to this screen, so a widget's sub-screens and edit notifications go
     * through the same screen stack and element updates.
     */
    EditorWidget.Callback widgetCallback = new EditorWidget.Callback() {
        @Override
        public void onOpenScreen(EditorScreen screen) {
            openScreen(screen);
        }

        @Override
        public void onSelectedElementEdit() {
            onSelectedElementEdited();
        }
    };

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    }


    /**
     * Adds one widget per ImageProperty, in property order, and skips other property types. The
     * holder is made visible only once at least one widget has been added.
     */
    @Override
    public View inflate() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        final View v = inflater.inflate(R.layout.editor_multiple_image, null);
        imageHolder = v.findViewById(R.id.imageHolder);
        /** Render Widgets*/
        if (selectedElement.properties != null && selectedElement.properties.length > 0) {
            for (int i = 0; i < selectedElement.properties.length; i++) {
                if (selectedElement.properties[i] instanceof ImageProperty) {
                    EditorWidget imageWidget = new ImageWidget(activity, widgetCallback, (ImageProperty) selectedElement.properties[i], selectedElement);
                    widgets.add(imageWidget);
                    View widgetV = imageWidget.inflate();
                    imageHolder.addView(widgetV);
                    imageHolder.setVisibility(View.VISIBLE);
                }
            }
        }
        return v;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (widgets == null) return;
        for (int i = 0; i < widgets.size(); i++) {
            widgets.get(i).onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canClose() {
        return true;
    }

}
