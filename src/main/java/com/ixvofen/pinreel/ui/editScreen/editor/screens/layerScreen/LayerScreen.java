/*
 * Shows the design's elements as a layer list. It inflates the layers layout, passes the
 * LayerView's events through to the host Callback, and keeps the list's time cursor in step with
 * playback. LayerView's menu request opens an edit/delete dialog whose choices go to the same
 * Callback. onPlaying returns early when the view is not built yet, but onElementSelected,
 * onElementsDeselected and refresh expect inflate() to have run first.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.Group;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

import java.util.Arrays;

public class LayerScreen extends EditorScreen {

    LayerScreen.Callback callback;
    Design design;
    LayerView layerView;
    Group noLayersGroup;

    public LayerScreen(Callback callback, Design design) {
        this.callback = callback;
        this.design = design;

        hideTimeline = false;
        showBackBtn = false;
        showSmallBackBtn = true;
        expandMenu = true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.layers);
    }

    @Override
    public View inflate() {

        // Inflating with a null parent means root layout params are ignored until the caller
        // attaches the view, and activity must already be set here.
        View layersView = LayoutInflater.from(activity).inflate(R.layout.editor_layers, null);

        // The placeholder group is looked up before init() because init toggles its visibility.
        noLayersGroup = layersView.findViewById(R.id.no_layers_group);
        init(layersView);

        return layersView;
    }

    private void init(View view) {
        layerView = view.findViewById(R.id.layerView);
        layerView.setDesign(design);
        // Every event except onOpenMenu is forwarded unchanged; a menu request is handled here by
        // opening the layer dialog.
        layerView.callback = new LayerView.Callback() {
            @Override
            public void onLayerSelect(DesignElement designElement) {
                callback.onLayerSelect(designElement);
            }

            @Override
            public void onBackEdit() {
                callback.onBackEdit();
            }

            @Override
            public void onLayerEdit(DesignElement element) {
                callback.onLayerEdit(element);
            }

            @Override
            public void onLayerDeselectAll() {
                callback.onLayerDeselectAll();
            }

            @Override
            public void onScroll(int position, boolean smooth) {
                callback.onScroll(position, smooth);
            }

            @Override
            public void onOpenMenu(DesignElement element, int position) {
                showLayerMenu(element,position);
            }
        };

        // Seeding the cursor with the host's current time aligns the list before the first
        // onPlaying tick arrives.
        layerView.setTimeMs(callback.getCurrentTime());
        // Within this class, emptiness is checked only when the view is built: zero elements shows
        // the placeholder and hides the list.
        if (design.elements.size() == 0) {
            noLayersGroup.setVisibility(View.VISIBLE);
            layerView.setVisibility(View.GONE);
        } else {
            noLayersGroup.setVisibility(View.GONE);
            layerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPlaying(int timeMs) {
        super.onPlaying(timeMs);
        // Playback ticks can arrive before inflate() has created the view.
        if(layerView==null)
            return;
        layerView.setTimeMs(timeMs);
    }


    @Override
    public void onElementSelected(DesignElement element) {
        layerView.selectElement(element);
    }

    @Override
    public void onElementsDeselected() {
        layerView.clearSelected();
    }

    @Override
    public void refresh() {
        super.refresh();
        layerView.selectElementRefresh();
    }

    public void showLayerMenu(DesignElement element, int pos) {
        // Without an attached activity, no dialog can be built, so the request is dropped.
        if(activity==null)
            return;
        new MaterialDialog.Builder(activity)
                .title(element.getDescription())
                .items(Arrays.asList(activity.getString(R.string.edit), activity.getString(R.string.delete)))
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View itemView, int which, CharSequence text) {
                        // which is the index into the items list built above, so its order must
                        // match these cases.
                        switch (which){
                            case 0: //Edit layer
                                callback.onLayerEdit(element);
                                break;
                            case 1: //Delete layer
                                callback.onDeleteLayer(element,pos);
                                // Clearing the selection after deletion keeps the list from
                                // highlighting the removed element.
                                layerView.clearSelected();
                                break;
                        }
                    }
                })
                .show();
    }

    /**
     * Implemented by the host editor; getCurrentTime is read only once, when the view is inflated.
     */
    public interface Callback {
        void onLayerSelect(DesignElement designElement);
        void onBackEdit();
        int getCurrentTime();
        void onLayerEdit(DesignElement element);
        void onScroll(int position,boolean snapToStart);
        void onLayerDeselectAll();
        void onDeleteLayer(DesignElement element, int pos);
    }
}
