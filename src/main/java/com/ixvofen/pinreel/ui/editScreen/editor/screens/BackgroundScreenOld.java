/*
 * Builds the background editor: a horizontal, snapping list of background elements that the view
 * model loads asynchronously, plus an edit button and a done button. Tapping an item scrolls the
 * list to it, then looks up that element by id and applies it to the shared Background. The edit
 * button opens an ElementScreen for whatever element the background holds at click time. Done
 * returns to the previous screen. Once the element list arrives, the list jumps to the
 * background's current element.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Background;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.helpers.EdgeDecorator;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;

import java.util.List;

public class BackgroundScreenOld extends EditorScreen {
    Background background;
    EditViewModel editViewModel;

    public BackgroundScreenOld(Background background, EditViewModel editViewModel) {
        this.background = background;
        this.editViewModel = editViewModel;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_background, null);

        //Color List
        RecyclerView recyclerView = view.findViewById(R.id.colorList);
        adapter = new BackgroundAdapter(activity);
        adapter.setClickListener(new BackgroundAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Element element) {
                // Scroll first, because the element lookup in updateBackground answers through a
                // callback and the background changes later.
                recyclerView.smoothScrollToPosition(position);
                updateBackground(element.id);
            }
        });
        adapter.setEditClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The element is read when the button is clicked, so after an update has been
                // applied it refers to the newly chosen element rather than the one shown when the
                // screen opened.
                openScreen(new ElementScreen(background.getBackgroundElement()));
            }
        });
        recyclerView.setAdapter(adapter);
        horizontalLayoutManagaer = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(horizontalLayoutManagaer);
        recyclerView.addItemDecoration(new EdgeDecorator(activity));
        // The LinearSnapHelper settles the list so that a single item rests in the centre after a
        // fling or drag.
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                View centerView = snapHelper.findSnapView(horizontalLayoutManagaer);
                //get position of center item
                if (centerView != null) {
                    horizontalLayoutManagaer.getPosition(centerView);
                }
            }
        });

        //Done btn
        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        //Update ui
        editViewModel.getBackgrounds(new OnDoneListener<List<Element>>() {
            // Until this callback runs the list has no items. The first scroll uses idToPos with
            // the background's current element id, so the list opens on the element already in
            // use.
            @Override
            public void onSuccess(List<Element> result) {
                //update adapter
                adapter.setItems(result);
                //scroll to position
                recyclerView.scrollToPosition(adapter.idToPos(background.getBackgroundElement().id));
            }
        });

        return view;
    }

    MaterialButton doneBtn;
    LinearLayoutManager horizontalLayoutManagaer;
    SnapHelper snapHelper;
    BackgroundAdapter adapter;
    Element selectedElement;

    /**
     * Only the id is known from the tapped item, so the full element is fetched from the view
     * model and handed to the background inside the success callback, along with the activity.
     */
    private void updateBackground(long id) {
        editViewModel.getElement(id, new OnDoneListener<Element>() {
            @Override
            public void onSuccess(Element result) {
                //update background
                background.changeBackgroundElement(result, activity);
            }
        });
    }

}
