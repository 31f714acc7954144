/*
 * Wraps a title-less Dialog that shows the login-success layout with an OK button and reports how
 * it ended through one Callback.onCancel, which passes back the tag given at creation. OK and a
 * cancel (Back or a touch outside) both call onCancel, so the caller handles a single event
 * whichever way the dialog closes. The static show builds and opens the dialog in one step.
 * dismiss drops the context and dialog, so the same instance will not show again.
 */
package com.ixvofen.pinreel.ui.Account;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

public class LoginSuccessDialog {

    Context context;
    Dialog dialog;

    Callback callback;

    Object tagObj;

    public static void show(Context context, Callback callback, Object tagObj) {
        new LoginSuccessDialog(context, callback, tagObj).show();
    }

    public LoginSuccessDialog(Context context, Callback callback, Object tagObj) {
        init(context, callback, tagObj);
    }

    private void init(Context context, Callback callback, Object tagObj) {
        this.callback = callback;
        this.tagObj = tagObj;

        // With a null context, the callback and tag are still stored but no dialog is built, and
        // show then returns without doing anything.
        if (context == null) return;
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        // Back or a touch outside cancels the dialog, and the callback receives the current
        // tagObj.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {
                if (callback != null) {
                    callback.onCancel(LoginSuccessDialog.this.tagObj);
                }
            }
        });

        dialog.setContentView(R.layout.dialog_login_success);

        okBtn=dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback runs before dismiss; dismiss does not fire the cancel listener, so
                // each OK tap reports exactly once.
                if (callback != null) {
                    callback.onCancel(LoginSuccessDialog.this.tagObj);
                }
                dismiss();
            }
        });
    }

    MaterialButton okBtn;

    public void show() {
        // Any exception thrown while showing is caught and ignored, so no dialog appears and no
        // callback follows.
        try {
            if (context == null) return;
            dialog.show();

        } catch (Exception e) {

        }
    }

    public void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
            // Clearing context makes any later show call return at once.
            context = null;
            dialog = null;
        } catch (Exception e) {

        }
    }

    /**
     * One method covers both OK and cancel, so callers treat every way of closing the dialog the
     * same.
     */
    public interface Callback {
        public void onCancel(Object tagObj);
    }
}
