/*
 * Shows a one-shot prompt that offers premium access before a template is edited, and reports the
 * user's choice through Callback together with the tag object passed in, so one listener can serve
 * several templates. The constructor builds and wires the whole dialog, and show only displays it.
 * Each of the three buttons reports its choice and then calls dismiss, which drops the context and
 * dialog, so this instance cannot be shown again after any choice. A back press or an outside tap
 * goes through the cancel listener instead.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.UserService;

public class TemplatePremiumDialog {
    Context context;
    Dialog dialog;
    Object tagObj;
    Callback callback;

    ImageView closeBtn;
    MaterialButton goPremiumBtn;
    MaterialButton editAnywayBtn;
    TextView titleView;
    TextView subtitleView;

    public interface Callback {
        void onCancel(Object obj);

        void onGoPremium(Object obj);

        void continueAnyway(Object obj);
    }

    /**
     * With a null context the dialog is never built; show then returns early because it checks
     * context, so no callback is ever invoked.
     */
    public TemplatePremiumDialog( Context context, Callback callback, Object tagObj) {
        this.callback = callback;
        this.tagObj = tagObj;
        if (context == null) return;
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Fires only on a real cancel (back press or outside tap); the buttons call dismiss, which
        // does not trigger this listener, so a button press never also reports onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onCancel(tagObj);
            }
        });
        dialog.setContentView(R.layout.dialog_premium_template);
        closeBtn = dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onCancel(tagObj);
                dismiss();
            }
        });

        goPremiumBtn = dialog.findViewById(R.id.upgradeBtn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onGoPremium(tagObj);
                dismiss();
            }
        });
        editAnywayBtn = dialog.findViewById(R.id.cancelBtn);
        editAnywayBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.continueAnyway(tagObj);
                dismiss();
            }
        });

        // Users who have already used the trial see the plain upgrade label instead of the
        // free-trial offer.
        if (UserService.hasParticipatedInTrial(context)) {
            //trial already activated
            goPremiumBtn.setText(R.string.go_premium_more);
        } else {
            goPremiumBtn.setText(R.string.try_premium_free);
        }
    }

    public void show() {
        try {
            if (context == null) return;

            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Clearing both fields makes any later show return early; exceptions thrown while dismissing
     * are ignored.
     */
    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();

            this.context = null;
            this.dialog = null;
        } catch (Exception e) {
        }
    }
}
