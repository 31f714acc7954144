/*
 * Drives a BottomSheetBehavior on the given view. The constructor hides the sheet and wires the
 * terms link and accept button; open expands it, and close hides it and calls the registered
 * listener. The open flag mirrors whether open was called without a later close, which a host can
 * read through isOpen.
 */
package com.ixvofen.pinreel.ui.Account;

import android.app.Activity;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Toast;

import androidx.core.widget.NestedScrollView;

import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.WebActivity;

/**
 * The terms step after a login whose user has not accepted the terms: a bottom sheet over the
 * screen's terms_bottom_sheet view. Accepting sends the choice (and the newsletter one) through
 * UserService.acceptTerms; once the server has it, the sheet closes and reports it.
 */
public class TermsSheet {

    public interface OnClosedListener {
        void onClosed();
    }

    Activity activity;
    BottomSheetBehavior<NestedScrollView> behavior;
    OnClosedListener onClosedListener;
    /**
     * Tracks only this class's own open and close calls; it is not updated from the behavior's
     * state changes.
     */
    boolean open = false;

    public TermsSheet(Activity activity, NestedScrollView sheetView) {
        this.activity = activity;
        behavior = BottomSheetBehavior.from(sheetView);
        // Hideable is needed for STATE_HIDDEN to be allowed; dragging is turned off so the sheet
        // cannot be swiped away without accepting.
        behavior.setHideable(true);
        behavior.setDraggable(false);
        // Starts hidden, so the sheet appears only once open is called.
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);

        CheckBox newsletter = sheetView.findViewById(R.id.newsletter_check);
        sheetView.findViewById(R.id.terms_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The terms page opens in WebActivity on top of the host activity.
                WebActivity.openActivity(activity, "https://app.example/terms", activity.getString(R.string.terms));
            }
        });
        MaterialButton acceptBtn = sheetView.findViewById(R.id.accept_terms_btn);
        acceptBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled until the server answers; failure re-enables it for a retry.
                acceptBtn.setEnabled(false);
                // Terms acceptance is always sent as true; only the newsletter value follows the
                // checkbox.
                new UserService(activity).acceptTerms(true, newsletter.isChecked(), new OnEventListener() {
                    @Override
                    public void onSuccess(Object result) {
                        close();
                    }

                    @Override
                    public void onFailure(String message) {
                        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
                        acceptBtn.setEnabled(true);
                    }
                });
            }
        });
    }

    public void setOnClosedListener(OnClosedListener onClosedListener) {
        this.onClosedListener = onClosedListener;
    }

    public void open() {
        open = true;
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    public boolean isOpen() {
        return open;
    }

    void close() {
        open = false;
        behavior.setState(BottomSheetBehavior.STATE_HIDDEN);
        // The listener is optional; with none set, closing just hides the sheet.
        if (onClosedListener != null) onClosedListener.onClosed();
    }
}
