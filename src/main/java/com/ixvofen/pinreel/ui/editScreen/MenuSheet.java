/*
 * Controls the editor's options bottom sheet. open expands the sheet and refreshes its contents,
 * and each action button forwards to OnClosedListener and then closes the sheet. close hides the
 * sheet and reports onClosed when a listener is set. The listener therefore gets an action call
 * followed by onClosed, or onClosed alone when the close icon is tapped or the sheet is dragged
 * down to collapsed. The template save and overwrite buttons appear only for users that
 * UserService allows to edit templates, and this is checked again on every open.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.widget.NestedScrollView;

import com.facebook.FacebookSdk;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.UserService;

public class MenuSheet {
    EditViewModel viewModel;
    BottomSheetBehavior bottomSheetBehavior;
    OnClosedListener onClosedListener;
    MaterialButton saveAllBtn;
    MaterialButton overwriteBtn;
    MaterialButton setCoverPhoto;
    MaterialButton saveAsCopyBtn;
    MaterialButton nameDesignBtn;
    MaterialButton linkToFileBtn;
    ImageView closeBtn;
    Activity activity;

    public MenuSheet(Activity activity, EditViewModel viewModel, NestedScrollView bottomSheet) {
        this.viewModel = viewModel;
        bottomSheetBehavior = BottomSheetBehavior.from(bottomSheet);
        // Dragging the sheet into the collapsed state counts as closing it, so it is hidden rather
        // than left peeking and the listener hears onClosed. close sets HIDDEN, which does not
        // match this check, so close does not re-enter itself.
        bottomSheetBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(@NonNull View view, int newState) {
                if (newState == BottomSheetBehavior.STATE_COLLAPSED) {
                    close();
                }
            }

            @Override
            public void onSlide(@NonNull View view, float v) {

            }
        });
        this.activity = activity;
        saveAllBtn = bottomSheet.findViewById(R.id.saveAllSizes);
        saveAllBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The action is reported before close, so the listener handles the choice before
                // it receives onClosed.
                if (onClosedListener != null) onClosedListener.onSaveAllBtn();
                close();
            }
        });
        overwriteBtn = bottomSheet.findViewById(R.id.overwriteBtn);
        overwriteBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClosedListener != null) onClosedListener.overwriteBtn();
                close();
            }
        });

        setCoverPhoto = bottomSheet.findViewById(R.id.setCoverPhoto);
        setCoverPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onClosedListener != null) onClosedListener.setCoverPhoto();
                close();
            }
        });

        saveAsCopyBtn = bottomSheet.findViewById(R.id.save_as_copy);
        saveAsCopyBtn.setOnClickListener(v -> {
            if (onClosedListener != null)
                onClosedListener.saveAsCopyBtn();
            close();
        });

        nameDesignBtn = bottomSheet.findViewById(R.id.name);
        nameDesignBtn.setOnClickListener(v -> {
            if (onClosedListener != null)
                onClosedListener.nameDesignBtn();
            close();
        });

        linkToFileBtn = bottomSheet.findViewById(R.id.link_to_file);
        linkToFileBtn.setOnClickListener(v -> {
            if (onClosedListener != null)
                onClosedListener.linkToFileBtn();
            close();
        });

        closeBtn = bottomSheet.findViewById(R.id.close_menu);
        closeBtn.setOnClickListener(v -> {
            close();
        });
    }

    /**
     * Runs each time the sheet is shown, so the name label and the button visibility follow the
     * current design and user state.
     */
    public void open() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_EXPANDED);
        if (viewModel != null) {
            // When a design is loaded, the button shows the design's name instead of its default
            // label; the application context comes from the Facebook SDK.
            if (viewModel.design != null)
                nameDesignBtn.setText(viewModel.getDesign().getName(FacebookSdk.getApplicationContext()));
        }
        if (UserService.canEditTemplates(FacebookSdk.getApplicationContext())) {
            saveAllBtn.setVisibility(View.VISIBLE);
            overwriteBtn.setVisibility(View.VISIBLE);
        } else {
            saveAllBtn.setVisibility(View.GONE);
            overwriteBtn.setVisibility(View.GONE);
        }
    }

    public void close() {
        bottomSheetBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        if (onClosedListener != null)
            onClosedListener.onClosed();
    }

    /**
     * Only the expanded state counts as open; collapsed and hidden both read as closed.
     */
    public boolean isOpen() {
        return bottomSheetBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED;
    }

    public void setOnClosedListener(OnClosedListener listener) {
        this.onClosedListener = listener;
    }

    /**
     * Only the activity reference is released; the sheet behaviour and its listeners stay
     * attached.
     */
    public void onDestroy() {
        activity = null;
    }

    public interface OnClosedListener {
        void onClosed();

        void onSaveAllBtn();

        void overwriteBtn();

        void setCoverPhoto();

        void saveAsCopyBtn();

        void nameDesignBtn();

        void linkToFileBtn();
    }
}
