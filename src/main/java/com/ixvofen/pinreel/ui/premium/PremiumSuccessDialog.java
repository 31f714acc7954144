/*
 * Shows a premium confirmation dialog, and the static show helper creates and displays one in a
 * single call. Tapping OK and cancelling (back press or touch outside) both call the Callback's
 * onCancel with the caller's tag object, and OK then dismisses the dialog. dismiss clears both the
 * dialog and the context, so afterwards show returns early and the instance cannot be shown again.
 */
package com.ixvofen.pinreel.ui.premium;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

public class PremiumSuccessDialog {
    Context context;
    Dialog dialog;
    Callback callback;
    MaterialButton okBtn;
    Object tagObj;

    public static void show(Context context, Callback callback, Object tagObj) {
        new PremiumSuccessDialog(context, callback, tagObj).show();
    }

    public PremiumSuccessDialog(Context context, Callback callback, Object tagObj) {
        init(context, callback, tagObj);
    }

    /**
     * Callback and tag are stored even when context is null. In that case no dialog is built and
     * show returns without doing anything.
     */
    private void init(Context context, Callback callback, Object tagObj) {
        this.callback = callback;
        this.tagObj = tagObj;
        if (context == null) {
            return;
        }
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) {
                    callback.onCancel(tagObj);
                }
            }
        });
        dialog.setContentView(R.layout.dialog_premium_success);
        okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    // Callers receive the same onCancel call with the same tag whether the user
                    // taps OK or cancels.
                    callback.onCancel(tagObj);
                }
                dismiss();
            }
        });
    }

    public void show() {
        try {
            if (context == null) {
                return;
            }
            // Any exception thrown while showing is swallowed with no output.
            dialog.show();
        }catch (Exception exception){}
    }

    public void dismiss(){
        try {
            if (dialog != null) {
                dialog.dismiss();
            }
            context = null;
            dialog = null;
        }catch (Exception exception){}

    }

    public interface Callback{
        void onCancel(Object tagObj);
    }
}
