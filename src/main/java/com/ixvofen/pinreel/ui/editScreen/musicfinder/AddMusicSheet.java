/*
 * Drives a bottom sheet for picking a music track: a horizontal row of category tags filters a
 * vertical list of tracks, and the chosen track goes back to the owner through Callback. The
 * constructor wires both lists, the close button and a state listener. openAddMusic must then be
 * called to load categories from the EditViewModel and expand the sheet. Choosing a track, tapping
 * the custom tag, tapping close or sliding the sheet down all end in closeAddElements, which hides
 * the sheet and frees the preview player.
 */
package com.ixvofen.pinreel.ui.editScreen.musicfinder;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Music;
import com.ixvofen.pinreel.entities.MusicCategory;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;

import java.util.List;

public class AddMusicSheet {
    ImageView closeElementsBtn;
    CategoryAdapter categoryAdapter;
    RecyclerView categoryList;
    MusicAdapter musicAdapter;
    RecyclerView musicList;
    BottomSheetBehavior bottomSheetBehavior;
    Context context;
    EditViewModel viewModel;
    Callback callback;

    public AddMusicSheet(Context context, EditViewModel viewModel, final ConstraintLayout bottomSheet, Callback callback) {
        this.viewModel = viewModel;
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        this.context = context;
        this.callback = callback;

        //Music list
        musicList = bottomSheet.findViewById(R.id.musicList);
        LinearLayoutManager elementsLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
        musicList.setLayoutManager(elementsLayoutManager);
        // A chosen track goes to the owner first; the sheet is then hidden and any preview audio
        // released.
        musicAdapter = new MusicAdapter(context, new MusicAdapter.ClickListener() {
            @Override
            public void onItemClick(Music music, int position, View view) {
                callback.addMusic(music);
                closeAddElements();
            }
        });
        musicList.setAdapter(musicAdapter);

        //Category list
        categoryList = bottomSheet.findViewById(R.id.tagList);
        LinearLayoutManager categoryLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(categoryLayoutManager);
        categoryAdapter = new CategoryAdapter(context);
        // position is already a category index, not a row, because CategoryAdapter subtracts its
        // leading custom tag; that category is highlighted and its tracks replace the list.
        categoryAdapter.setClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(MusicCategory category, int position) {
                categoryAdapter.select(position);
                musicAdapter.setItems(category.music);
            }

            @Override
            public void onCustom() {
                closeAddElements();
                callback.openCustom();
            }
        });
        categoryList.setAdapter(categoryAdapter);

        //close AddElements
        closeElementsBtn = bottomSheet.findViewById(R.id.close_elements);
        closeElementsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeAddElements();
            }
        });
        //if slide down, close Bottom sheet
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int i) {
                if (i == BottomSheetBehavior.STATE_COLLAPSED) {
                    closeAddElements();
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
    }

    /**
     * Categories load asynchronously and the sheet expands only once they arrive. At least one
     * category is expected, since get(0) throws on an empty list. Index 0 selects the first real
     * category, drawn in row 1 after the custom tag, and shows its tracks.
     */
    public void openAddMusic() {
        viewModel.getMusic(new OnDoneListener<List<MusicCategory>>() {
            @Override
            public void onSuccess(List<MusicCategory> categories) {
                categoryAdapter.setItems(categories);
                categoryAdapter.select(0);
                musicAdapter.setItems(categories.get(0).music);
                bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });
    }

    /**
     * Going to hidden rather than collapsed means the state listener does not call this method
     * back.
     */
    public void closeAddElements() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        musicAdapter.destroy();
    }

    /**
     * Only the fully expanded state counts as open; dragging, settling, collapsed and hidden all
     * give false.
     */
    public boolean isOpen() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    private void returnMusic(long musicId) {

    }

    /**
     * Implemented by the sheet's owner: addMusic receives the chosen track, and openCustom runs
     * after the sheet hides when the custom tag is tapped.
     */
    public interface Callback {
        void addMusic(Music music);

        void openCustom();
    }
}
