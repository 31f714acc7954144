/*
 * Shows the selected animation element's color properties in a horizontal RecyclerView filled by
 * MultipleColorAdapter. inflate builds the adapter and gives it widgetCallback before handing over
 * the element's properties, so every bound widget gets that callback. Requests from widgets to
 * open a screen are forwarded to openScreen, while edit notifications are ignored here.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.AnimationElement;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.EditorWidget;

import java.util.Arrays;

public class MultipleColorScreen extends EditorScreen {


    AnimationElement selectedElement;
    EditorWidget[] widgets;
    RecyclerView colorGroupList;
    MultipleColorAdapter multipleColorAdapter;

    public MultipleColorScreen(AnimationElement selectedElement) {
        this.selectedElement = selectedElement;

        this.showSmallBackBtn = false;
        this.expandMenu = false;
        this.showBackBtn = true;
    }

    /**
     * Only stores the activity and callback that inflate and openScreen rely on, and reports
     * success by returning true.
     */
    @Override
    public boolean init(Activity activity, EditorScreen.Callback callback) {
        this.callback = callback;
        this.activity = activity;
        return true;
    }

    @Override
    public View inflate() {
        final View root = LayoutInflater.from(activity).inflate(R.layout.editor_color_multiple, null);

        colorGroupList = root.findViewById(R.id.colorGroupGridholder);

        multipleColorAdapter = new MultipleColorAdapter(activity);
        // Set before setBtns so the very first bind already passes widgetCallback to each widget.
        multipleColorAdapter.setClickListener(widgetCallback);
        colorGroupList.setAdapter(multipleColorAdapter);


        // Arrays.asList wraps the element's property array as a fixed-size list; setBtns only
        // reads from it.
        multipleColorAdapter.setBtns(Arrays.asList(selectedElement.properties));

        final RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        colorGroupList.setLayoutManager(mLayoutManager);

        return root;
    }

    EditorWidget.Callback widgetCallback = new EditorWidget.Callback() {
        @Override
        public void onSelectedElementEdit() {

        }

        // Lets a color widget push another editor screen through this screen's openScreen.
        @Override
        public void onOpenScreen(EditorScreen screen) {
            openScreen(screen);
        }
    };

    @Override
    public void onMeasure(int maxWidth, int maxHeight) {

    }

    /**
     * Forwards the result to each widget in turn; does nothing while widgets is null.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (widgets == null) return;
        for (int i = 0; i < widgets.length; i++) {
            widgets[i].onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean canClose() {
        return true;
    }
}
