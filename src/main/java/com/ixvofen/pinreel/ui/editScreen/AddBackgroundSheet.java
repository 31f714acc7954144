/*
 * Drives a bottom sheet that lists background elements in a three-column grid and hands the chosen
 * one to a Callback. openAddElements asks the EditViewModel for backgrounds, and only when that
 * request succeeds does it fill the adapter, set the title and expand the sheet. Tapping an item
 * fetches the full element by id through the view model, passes it to addElement and hides the
 * sheet. The close button also hides the sheet.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.ui.ElementAdapter;

import java.util.List;

public class AddBackgroundSheet {
    TextView title;
    Context context;
    ImageView closeElementsBtn;
    BottomSheetBehavior bottomSheetBehavior;
    RecyclerView elementList;
    ElementAdapter elementAdapter;
    Callback callback;
    EditViewModel viewModel;
    /**
     * Category titles from resources, indexed by the type passed to openAddElements.
     */
    String[] categories;

    public AddBackgroundSheet(final Context context, EditViewModel viewModel, ConstraintLayout addElementPanel, Callback callback) {
        this.viewModel = viewModel;
        categories = context.getResources().getStringArray(R.array.element_categories);
        // BottomSheetBehavior.from throws unless addElementPanel is a child of a CoordinatorLayout
        // that has a bottom sheet behavior attached.
        bottomSheetBehavior = BottomSheetBehavior.from(addElementPanel);
        this.context = context;
        this.callback = callback;
        elementList = addElementPanel.findViewById(R.id.element_list);
        GridLayoutManager gridLayoutManager = new GridLayoutManager(context, 3);
        elementList.setLayoutManager(gridLayoutManager);
        // Only the clicked element's id is used; returnElement loads the element again before
        // passing it on.
        elementAdapter = new ElementAdapter(context, new ElementAdapter.ClickListener() {
            @Override
            public void onItemClick(Element clickedItem, int position, View view) {
                returnElement(clickedItem.id);
            }
        });
        elementList.setAdapter(elementAdapter);
        closeElementsBtn = addElementPanel.findViewById(R.id.close_elements);
        closeElementsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeAddElements();
            }
        });
        title = addElementPanel.findViewById(R.id.title_elements);
    }

    private void returnElement(long id) {
        // Only onSuccess is handled, so the sheet closes and the callback runs only after a
        // successful lookup.
        viewModel.getElement(id, new OnDoneListener<Element>() {
            @Override
            public void onSuccess(Element data) {
                callback.addElement(data);
                closeAddElements();
            }
        });
    }

    public void openAddElements(final int type) {
        // type has no effect on which elements load; it only picks the title, so it must be a
        // valid index into categories.
        viewModel.getBackgrounds(new OnDoneListener<List<Element>>() {
            @Override
            public void onSuccess(List<Element> data) {
                //Set elements adapter
                elementAdapter.setElements(data);
                //Set category title
                title.setText(categories[type]);
                //Open sheet
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    public void closeAddElements() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
    }

    /**
     * Only the fully expanded state counts as open; collapsed, dragging and settling states return
     * false.
     */
    public boolean isOpen() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public interface Callback {
        void addElement(Element element);
    }
}
