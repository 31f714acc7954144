/*
 * Shows the design's elements as a list of layers inside the editor and lets the user pick or
 * delete one. inflate builds the view, wires the done button to back(), and fills a LayerAdapter
 * from the design. Selection and deletion go out through Callback. After a delete, the list is
 * rebound from the same Design object and the empty-state group is toggled.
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

public class LayerScreen extends EditorScreen {
    Callback callback;
    Design design;

    RecyclerView recyclerView;
    LayerAdapter layerAdapter;
    LinearLayoutManager layoutManager;
    MaterialButton doneBtn;
    Group noLayersGroup;

    public LayerScreen(Callback callback,Design design) {
        this.callback = callback;
        this.design = design;
        maximiseViewPortSize = false;
    }

    @Override
    public View inflate() {
        View layerLayout = LayoutInflater.from(activity).inflate(R.layout.editor_layers,null);

        doneBtn = layerLayout.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        noLayersGroup = layerLayout.findViewById(R.id.no_layers_group);
        initDesignRecyclerView(layerLayout);
        return layerLayout;
    }

    //Add design element layers to recyclerview, and make them clickable
    private void initDesignRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        layerAdapter = new LayerAdapter(activity);
        layerAdapter.setClickListener(new LayerAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int i, DesignElement element) {
                //element clicked
                callback.onLayerSelect(element);
            }

            @Override
            public void onDelete(int i, DesignElement element) {
                // The callback runs before the refresh so that any change it makes to
                // design.elements shows up in the rebound rows and in the empty check below.
                callback.onDeleteLayer(element,i);
                //Refresh list
                layerAdapter.setItems(design);
                // With no elements left, the list is hidden and the no-layers group is shown
                // instead; otherwise the list is shown and the group hidden.
                if(design.elements.size()==0){
                    noLayersGroup.setVisibility(View.VISIBLE);
                    recyclerView.setVisibility(View.GONE);
                }
                else{
                    noLayersGroup.setVisibility(View.GONE);
                    recyclerView.setVisibility(View.VISIBLE);
                }
            }
        });
        recyclerView.setAdapter(layerAdapter);
        // Reverse layout puts index 0 at the bottom, so the last element of design.elements
        // appears at the top of the list.
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.VERTICAL, true);
        recyclerView.setLayoutManager(layoutManager);
        layerAdapter.setItems(design);
        // Same empty-state check as after a delete, applied to the design's initial contents.
        if(design.elements.size()==0){
            noLayersGroup.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
        }
        else{
            noLayersGroup.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the screen's owner; onDeleteLayer receives the deleted element and the
     * adapter position it was tapped at.
     */
    public interface Callback{
        void onLayerSelect(DesignElement element);
        void onDeleteLayer(DesignElement element,int pos);
    }
}
