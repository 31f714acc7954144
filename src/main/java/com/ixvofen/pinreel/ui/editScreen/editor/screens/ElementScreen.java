/*
 * Shows an editing menu for one design element, with one widget per property: text widgets go in a
 * grid, color widgets in a card and image widgets in their own row. When a quick-open text
 * property is given, or the element has exactly one text or image property, init goes straight to
 * the matching editor screen instead. Widgets open further screens through one shared callback,
 * and activity results are passed to every widget. canClose keeps the menu open while any image
 * property is still empty.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridLayout;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.properties.ImageProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.ColorWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.EditorWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.ImageWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.TextWidget;

public class ElementScreen extends EditorScreen {
    /**
     * Source of the properties that decide which widgets are built and whether the screen may
     * close.
     */
    DesignElement selectedElement;
    /**
     * When set, init opens its editor directly. Only a TextProperty is handled; any other type
     * leaves this menu as it is.
     */
    Property quickOpenProperty;

    EditorWidget[] widgets;

    MaterialButton doneBtn;
    GridLayout gridLayout;
    LinearLayout imageHolder;

    LinearLayout colorHolder;
    CardView colorCardView;

    public ElementScreen(DesignElement selectedElement) {
        this.selectedElement = selectedElement;
    }

    public ElementScreen(DesignElement selectedElement, Property quickOpenProperty) {
        this.selectedElement = selectedElement;
        this.quickOpenProperty = quickOpenProperty;
    }

    /**
     * Shared by all widgets so any of them can push a sub-screen through this screen.
     */
    EditorWidget.Callback widgetCallback = new EditorWidget.Callback() {
        @Override
        public void onOpenScreen(EditorScreen screen) {
            openScreen(screen);
        }
    };

    @Override
    public void init(Activity activity, EditorScreen.Callback callback) {
        // callback and activity are stored first because openScreen and inflate rely on them.
        this.callback = callback;
        this.activity = activity;
        if (quickOpenProperty != null) {//Quick open property
            if (quickOpenProperty instanceof TextProperty) {//Open text editor
                openScreen(new TextEditorScreen((TextProperty) quickOpenProperty, true));
            }
        } else if (selectedElement.properties != null) {
            // A single text or image property skips the menu: the last back-stack entry is removed
            // before the matching editor opens. A single color property, or one of any other type,
            // still shows the menu.
            if (selectedElement.properties.length == 1) {//If there is only one property, open it
                if (selectedElement.properties[0] instanceof TextProperty) {//Open text editor
                    removeLastFromBackStack();//remove this screen 
                    openScreen(new TextEditorScreen((TextProperty) selectedElement.properties[0]));
                } else if (selectedElement.properties[0] instanceof ImageProperty) {//Open image editor
                    removeLastFromBackStack();//remove this screen 
                    openScreen(new ImageScreen((ImageProperty) selectedElement.properties[0]));
                }
            }
        }
    }

    @Override
    public View inflate() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.editor_element, null);
        gridLayout = view.findViewById(R.id.textGridholder);
        imageHolder = view.findViewById(R.id.imageHolder);
        colorHolder = view.findViewById(R.id.colorHolder);
        colorCardView = view.findViewById(R.id.colorCardHolder);

        //generate a widget for each property
        if (selectedElement.properties != null && selectedElement.properties.length > 0) {
            // Indexed in step with properties. A property of any other type leaves a null slot,
            // which onActivityResult skips.
            widgets = new EditorWidget[selectedElement.properties.length];
            int textProperties = 0;
            int imageProperties = 0;
            int colorProperties = 0;
            for (int i = 0; i < selectedElement.properties.length; i++) {
                if (selectedElement.properties[i] instanceof TextProperty) {//add a text editor
                    widgets[i] = new TextWidget(activity, widgetCallback, (TextProperty) selectedElement.properties[i]);
                    gridLayout.addView(widgets[i].inflate());
                    textProperties++;
                } else if (selectedElement.properties[i] instanceof ColorProperty) {
                    widgets[i] = new ColorWidget(activity, widgetCallback, (ColorProperty) selectedElement.properties[i]);
                    colorHolder.addView(widgets[i].inflate());
                    // The color card and image row are made visible only once they receive a
                    // widget.
                    colorCardView.setVisibility(View.VISIBLE);
                    colorProperties++;
                } else if (selectedElement.properties[i] instanceof ImageProperty) {//add an image editor
                    widgets[i] = new ImageWidget(activity, widgetCallback, (ImageProperty) selectedElement.properties[i]);
                    imageHolder.addView(widgets[i].inflate());
                    imageHolder.setVisibility(View.VISIBLE);
                    imageProperties++;
                }
            }
            // When there are only color properties, each color widget is enlarged, its holder is
            // centered and the card gets a horizontal bias of 0.5, which centers it across its
            // constraints.
            if (imageProperties == 0 & textProperties == 0 && colorProperties > 0) {//Only colors widgets, enlarge them
                for (int i = 0; i < widgets.length; i++) {
                    if (widgets[i] instanceof ColorWidget) ((ColorWidget) widgets[i]).enlarge();
                }
                colorHolder.setGravity(Gravity.CENTER);
                ConstraintLayout.LayoutParams param = (ConstraintLayout.LayoutParams) colorCardView.getLayoutParams();
                param.horizontalBias = 0.5f;
                colorCardView.setLayoutParams(param);
            }
        }

        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        return view;
    }

    @Override
    public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if (gridLayout.getChildCount() == 1) {
            gridLayout.setColumnCount(1);
        } else {
            gridLayout.setColumnCount(2);
        }
        for (int i = 0; i < gridLayout.getChildCount(); i++) {
            GridLayout.LayoutParams layoutParams = new GridLayout.LayoutParams();
            layoutParams.setGravity(Gravity.CENTER);
            layoutParams.width = gridLayout.getMeasuredWidth() / gridLayout.getColumnCount();
            gridLayout.getChildAt(i).setLayoutParams(layoutParams);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // There is nothing to forward before inflate has built the widgets, or when the element
        // has no properties.
        if (widgets == null) return;
        for (int i = 0; i < widgets.length; i++) {
            if (widgets[i] != null) widgets[i].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canClose() {
        if (selectedElement.properties == null) return true;
        for (int i = 0; i < selectedElement.properties.length; i++) {
            if (selectedElement.properties[i] instanceof ImageProperty) {//empty image found, don't close the menu
                ImageProperty imgProp = (ImageProperty) selectedElement.properties[i];
                if (!imgProp.hasImage()) {
                    InfoDialog lockedDialog = new InfoDialog(activity, R.string.no_image_title, R.string.no_image_subtitle);
                    lockedDialog.show();
                    return false;
                }
            }
        }
        return true;
    }
}
