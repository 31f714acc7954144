/*
 * Shows a design's elements as a layer list, with a done button that leaves through back. Tapping
 * a row or deleting one is passed to the Callback. After a delete, the adapter reloads from the
 * same Design, and either the empty-state group or the list is shown depending on whether
 * design.elements is empty.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen.LayerAdapter;

public class LayerScreenOld extends EditorScreen {
    LayerScreenOld.Callback callback;
    MaterialButton doneBtn;
    LinearLayoutManager layoutManager;
    Design design;
    LayerAdapter layerAdapter;
    RecyclerView recyclerView;
    Group noLayersGroup;

    public LayerScreenOld(LayerScreenOld.Callback callback, Design design) {
        this.callback = callback;
        this.design = design;
        maximiseViewPortSize = false;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.editor_layers, null);

        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                back();
            }
        });

        noLayersGroup = view.findViewById(R.id.no_layers_group);
        initDesignRecyclerView(view);
        return view;
    }

    private void initDesignRecyclerView(View view) {
        // set up the RecyclerView
        recyclerView = view.findViewById(R.id.list);
        layerAdapter = new LayerAdapter(activity);
        layerAdapter.setClickListener(new LayerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, DesignElement designElement) {
                callback.onLayerSelect(designElement);
            }

            @Override
            public void onDelete(int position, DesignElement designElement) {
                // The list is reloaded from design after the callback, so it shows whatever the
                // callback left in design.elements; the empty-state check then matches that
                // reloaded list.
                callback.onDeleteLayer(designElement, position);
                layerAdapter.setItems(design);
                if (design.elements.size() == 0) {
                    noLayersGroup.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                } else {
                    noLayersGroup.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setAdapter(layerAdapter);

        // Vertical with reverse layout, so item 0 sits at the bottom and later elements stack
        // above it.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        layerAdapter.setItems(design);

        // With no elements, the no_layers_group replaces the list; otherwise the list shows and
        // the group hides.
        if (design.elements.size() == 0) {
            noLayersGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        } else {
            noLayersGroup.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }

    }


    public interface Callback {
        public void onLayerSelect(DesignElement designElement);

        public void onDeleteLayer(DesignElement designElement, int pos);

    }

}
