/*
 * RecyclerView scroll listener that asks the SnapHelper for its snap view and compares that view's
 * adapter position with the last one reported, so its listener hears each change once. Behavior
 * decides whether the check runs on every scroll step or only when the list settles.
 */
package com.ixvofen.pinreel.helpers;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SnapHelper;

/**
 * Tells its listener which adapter position the snap helper has snapped to, on every scroll or
 * only when scrolling goes idle.
 */
public class SnapOnScrollListener extends RecyclerView.OnScrollListener {
    public enum Behavior {NOTIFY_ON_SCROLL, NOTIFY_ON_SCROLL_STATE_IDLE}

    private final SnapHelper snapHelper;
    private final Behavior behavior;
    private final OnSnapPositionChangeListener listener;
    /**
     * Starts as NO_POSITION, so the first snap view found is always reported.
     */
    private int snapPosition = RecyclerView.NO_POSITION;

    public SnapOnScrollListener(SnapHelper snapHelper, Behavior behavior, OnSnapPositionChangeListener listener) {
        this.snapHelper = snapHelper;
        this.behavior = behavior;
        this.listener = listener;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL) {
            notifyIfChanged(recyclerView);
        }
    }

    @Override
    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
        if (behavior == Behavior.NOTIFY_ON_SCROLL_STATE_IDLE && newState == RecyclerView.SCROLL_STATE_IDLE) {
            notifyIfChanged(recyclerView);
        }
    }

    private void notifyIfChanged(RecyclerView recyclerView) {
        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
        // With no layout manager or no snap view, e.g. an empty list, nothing is reported and the
        // stored position stays.
        if (layoutManager == null) return;
        View snapView = snapHelper.findSnapView(layoutManager);
        if (snapView == null) return;
        int position = layoutManager.getPosition(snapView);
        // The same position seen again, as during a small drag, is not reported.
        if (position != snapPosition) {
            snapPosition = position;
            listener.onSnapPositionChange(position);
        }
    }

    public interface OnSnapPositionChangeListener {
        void onSnapPositionChange(int position);
    }
}
