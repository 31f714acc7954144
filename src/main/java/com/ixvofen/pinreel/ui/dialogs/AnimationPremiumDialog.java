/*
 * Builds an upsell dialog with a gradient image, a close button and an upgrade button, and reports
 * the user's choice through Callback along with the caller's tag. The constructor does all of the
 * setup, show() displays the dialog, and dismiss() dismisses it and drops both the dialog and the
 * context. After dismiss() the instance cannot be shown again. The upgrade button's label is
 * chosen once, at construction, from UserService.hasParticipatedInTrial.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.UserService;

public class AnimationPremiumDialog {
    Dialog dialog;
    Context context;
    TextView titleView;
    TextView subtitleView;
    MaterialButton goPremiumBtn;
    ImageView img;
    Integer imgRes;
    ImageView closeBtn;
    Callback callback;
    Object tagObj;

    public AnimationPremiumDialog(Context context, Callback callback, Object tag) {
        this.callback = callback;
        this.tagObj = tag;
        // With a null context the callback and tag are still kept, but no dialog is built, so
        // show() later stops at its context check and never touches the null dialog.
        if(context==null) return;
        this.context=context;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // This listener runs on a back press or an outside tap. The buttons call dismiss(), which
        // is not a cancel, so each way out reports to the callback exactly once.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback!=null) callback.onCancel(tagObj);
            }
        });

        dialog.setContentView(R.layout.dialog_premium_animation);

        RequestOptions options = new RequestOptions()
                .centerCrop();
        img = dialog.findViewById(R.id.img);
        Glide.with(context).load(R.drawable.background_gradient).apply(options).into(img);


        closeBtn= dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onCancel(tagObj);
                dismiss();
            }
        });

        goPremiumBtn = dialog.findViewById(R.id.upgradeBtn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onGoPremium(tagObj);
                dismiss();
            }
        });

        // A true result gives the go_premium_more label, and false gives try_premium_free.
        if(UserService.hasParticipatedInTrial(context)){
            goPremiumBtn.setText(R.string.go_premium_more);
        }
        else goPremiumBtn.setText(R.string.try_premium_free);

    }

    public void show() {
        try {
            // The context check also covers the dialog, because both stay null when the
            // constructor returned early and both are cleared together in dismiss().
            if (context == null) return;
            dialog.show();
        } catch (Exception e) {
        }
    }

    /**
     * Nulling the context makes any later show() return early. Calling dismiss() again is harmless
     * because of the null check.
     */
    public void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
            context = null;
            dialog = null;
        } catch (Exception e) {
        }
    }

    public interface Callback {
        void onCancel(Object tag);

        void onGoPremium(Object tag);
    }
}
