/*
 * Lets the user choose the design size from a horizontal list backed by DesignSizeAdapter.
 * Position 0 is the custom entry: it opens SizeEditDialog prefilled with the design's current
 * width and height, and reports onSizeChanged(0, w, h). Every other position reports its index
 * with zero dimensions. The current size is preselected from design.getSize() when the list is
 * built.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.ui.editScreen.settings.DesignSizeAdapter;

public class SizeSelectScreen extends EditorScreen {
    SizeSelectScreen.Callback callback;
    MaterialButton doneBtn;
    RecyclerView recyclerView;
    LinearLayoutManager layoutManager;
    DesignSizeAdapter designSizeAdapter;
    Design design;

    public SizeSelectScreen(SizeSelectScreen.Callback callback, Design design) {
        this.callback = callback;
        this.design = design;
        maximiseViewPortSize = true;
        showDoneBtn = false;
    }

    @Override
    public View inflate() {
        View v = LayoutInflater.from(activity).inflate(R.layout.editor_size_select, null);

        initDesignRecyclerView(v);

        doneBtn = v.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });
        return v;
    }

    private void initDesignRecyclerView(View v) {
        recyclerView = v.findViewById(R.id.size_list);

        designSizeAdapter = new DesignSizeAdapter(activity);

        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Scrolls and highlights before reporting. If the custom dialog is dismissed
                // without onSet, position 0 stays highlighted and no callback fires.
                recyclerView.smoothScrollToPosition(position);
                designSizeAdapter.select(position);
                if(position==0){
                    //custom size selected
                    new SizeEditDialog(activity, new SizeEditDialog.Callback() {
                        @Override
                        public void onSet(int width, int height) {
                            // For example, a dialog returning 1080 and 1920 gives onSizeChanged(0,
                            // 1080, 1920).
                            callback.onSizeChanged(0,width,height);
                        }
                    },design.getWidth(),design.getHeight(),false).show();
                }else {
                    // For example, tapping position 3 sends onSizeChanged(3, 0, 0); width and
                    // height are only filled for the custom entry.
                    callback.onSizeChanged(position,0,0);
                }

            }

        });
        recyclerView.setAdapter(designSizeAdapter);
        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        // design.getSize() is used directly as an adapter position, the same index that
        // onSizeChanged reports.
        designSizeAdapter.select(design.getSize());


    }

    public interface Callback {

        /**
         * size is the adapter position; width and height are non-zero only when size is 0.
         */
        void onSizeChanged(int size,int width,int height);
    }
}
