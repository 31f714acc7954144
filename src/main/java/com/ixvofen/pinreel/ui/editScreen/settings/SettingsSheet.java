/*
 * Runs a bottom sheet that edits the current design's size and duration. open() expands the sheet
 * and loads the view model's size index, custom width and height, and duration into a snapping
 * horizontal size list and a plus/minus field. Tapping close or collapsing the sheet both lead to
 * close(), which writes the adapter's selected position back as the size index, saves the custom
 * size when position 0 is chosen, saves the duration, hides the sheet and notifies the
 * OnClosedListener. The view model's size index and the adapter position share one numbering, with
 * 0 for custom.
 */
package com.ixvofen.pinreel.ui.editScreen.settings;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.EdgeDecorator;
import com.ixvofen.pinreel.helpers.PlusMinusEditview;
import com.ixvofen.pinreel.helpers.SmoothLayoutManager;
import com.ixvofen.pinreel.helpers.SnapOnScrollListener;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;

public class SettingsSheet {
    BottomSheetBehavior bottomSheetBehavior;
    DesignSizeAdapter designSizeAdapter;
    RecyclerView recyclerView;
    SmoothLayoutManager smoothLayoutManager;
    LinearSnapHelper snapHelper;
    ImageView closeBtn;
    Activity activity;

    PlusMinusEditview duration;

    EditViewModel viewModel;

    OnClosedListener onClosedListener;

    public SettingsSheet(Activity activity, EditViewModel viewModel, NestedScrollView layout) {
        this.viewModel = viewModel;
        this.bottomSheetBehavior = BottomSheetBehavior.from(layout);
        // Only COLLAPSED calls close(). close() sets HIDDEN, and this callback ignores that state,
        // so the two do not call each other in a loop.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View bottomSheet, int newState) {
                //when collapsed
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    close();
                }
            }

            @Override
            public void onSlide(@NonNull View bottomSheet, float slideOffset) {

            }
        });
        this.activity = activity;

        closeBtn = layout.findViewById(R.id.close_settings);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                close();
            }
        });
        // init design size recyclerview
        initDesignRecyclerView(layout);

        // init duration change listener
        duration = layout.findViewById(R.id.duration);
        duration.setPlus(layout.findViewById(R.id.plus_duration));
        duration.setMinus(layout.findViewById(R.id.minus_duration));
        // The duration field is limited to 1 through Config.MAX_DURATION.
        duration.setMinMax(1,Config.MAX_DURATION);
    }

    private void initDesignRecyclerView(View layout) {
        recyclerView = layout.findViewById(R.id.size_list);
        designSizeAdapter = new DesignSizeAdapter(activity);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap selects at once and starts a scroll. The snap listener selects again when
                // the scroll settles, so the snapped row decides the final selection.
                recyclerView.smoothScrollToPosition(position);
                designSizeAdapter.select(position);
            }
        });
        recyclerView.setAdapter(designSizeAdapter);

        smoothLayoutManager = new SmoothLayoutManager(activity,RecyclerView.HORIZONTAL,false).setSpeedOfSmooth(200);
        recyclerView.setLayoutManager(smoothLayoutManager);
        // Adds a quarter of the screen width as padding on each side of the list.
        recyclerView.addItemDecoration(new EdgeDecorator(activity));
        snapHelper = new LinearSnapHelper();
        snapHelper.attachToRecyclerView(recyclerView);
        //attach snap listener
        SnapOnScrollListener listener = new SnapOnScrollListener(snapHelper, SnapOnScrollListener.Behavior.NOTIFY_ON_SCROLL_STATE_IDLE, new SnapOnScrollListener.OnSnapPositionChangeListener() {
            @Override
            public void onSnapPositionChange(int position) {
                // The snapped position is an adapter position, the same space a tap reports, so 0
                // selects the custom entry.
                designSizeAdapter.select(position);
            }
        });
        recyclerView.addOnScrollListener(listener);
    }

    public void open() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        // The stored size index is used directly as an adapter position, so index 0 scrolls to and
        // highlights the custom entry.
        recyclerView.scrollToPosition(viewModel.getDesign().getSize());
        designSizeAdapter.select(viewModel.getDesign().getSize());

        //Update custom size
        if (viewModel.getDesign().getSize() == 0) {
            designSizeAdapter.setCustomDesignSize(viewModel.getDesign().width, viewModel.getDesign().height);
        }

        duration.setValue(viewModel.getDesign().getDuration());
    }

    public void close() {
        // Values are saved before the sheet is hidden and before the listener runs, so the
        // listener sees the updated view model.
        viewModel.setDesignSize(designSizeAdapter.getSelected());

        //save custom size
        if(designSizeAdapter.getSelected()==0) {
            viewModel.setCustomDesignSize(designSizeAdapter.customDesignWidth, designSizeAdapter.customDesignHeight);
        }

        viewModel.setDesignDuration(duration.getValue());
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        if (onClosedListener != null){
            onClosedListener.onClosed();
        }
    }

    public boolean isOpen() {
        // Only the EXPANDED state counts as open. Collapsed, dragging, settling and hidden all
        // return false.
        if (bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) return true;
        else return false;
    }

    public void setOnClosedListener(OnClosedListener onClosedListener) {
        this.onClosedListener = onClosedListener;
    }

    public interface OnClosedListener {
        void onClosed();
    }

    /**
     * After this, open() and close() must not be called, because both use duration.
     */
    public void onDestroy() {
        duration = null;
        activity = null;
    }
}
