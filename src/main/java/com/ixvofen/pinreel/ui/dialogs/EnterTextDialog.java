/*
 * Prompts the user for one line of text in a dialog with a title, a subtitle, a hinted input field
 * and OK and Cancel buttons. OK passes the typed text and the tag to the callback, while Cancel
 * and dialog cancellation call onCancel. Unlike the premium dialogs, dismiss() only hides the
 * dialog, so the same instance can be shown again. destroy() is the call that releases the dialog
 * and the context.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.R;

public class EnterTextDialog {
    Dialog dialog;
    Context context;
    TextView titleView;
    TextView subtitleView;
    TextInputLayout input;
    MaterialButton  okBtn;
    MaterialButton cancelBtn;
    Callback callback;
    Object tagObj;

    public EnterTextDialog(Context context, String title, String subtitle, String hintText,String btn, Callback callback,Object tag) {
        this.callback = callback;
        this.tagObj = tag;
        // With a null context nothing is built, and show() returns at its first check.
        if(context==null) return;
        this.context=context;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Fires on a back press or an outside tap. The button handlers call dismiss() instead,
        // which does not trigger this listener.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback!=null) callback.onCancel(tagObj);
            }
        });
        dialog.setContentView(R.layout.dialog_enter_text);


        subtitleView = dialog.findViewById(R.id.subtitle);
        subtitleView.setText(subtitle);

        titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);


        input= dialog.findViewById(R.id.input);
        input.setHint(hintText);




        cancelBtn = dialog.findViewById(R.id.cancelBtn);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onCancel(tagObj);
                dismiss();
            }
        });

        okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The text is read at the moment of the click and handed to the callback before
                // the dialog is hidden, so an empty field is reported as an empty string.
                if (callback != null) callback.onOk(tagObj,input.getEditText().getText().toString());
                dismiss();
            }
        });

        // With a null label the OK button keeps the text set in the layout.
        if(btn!=null) okBtn.setText(btn);

    }

    public static void show(Context context,String title,String subtitle,String hintText,String btn,Callback callback){
        EnterTextDialog dialog=new EnterTextDialog(context,title,subtitle,hintText,btn,callback,null);
        dialog.show();
    }
    public void show() {
        try {
            if (context == null) return;
            // The isShowing guard stops a second show() from re-showing and re-sizing a dialog
            // that is already open.
            if (dialog.isShowing()) return;
            dialog.show();

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            // Copying the current attributes first keeps every window setting other than width and
            // height.
            lp.copyFrom(dialog.getWindow().getAttributes());

            // The width is set to 90% of the screen width, so a 1080 px wide screen gives 972 px,
            // while the height wraps the content.
            lp.width = (int) (width * 0.9f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(lp);

        } catch (Exception e) {
        }
    }

    /**
     * The dialog and context are kept, so show() works again afterwards, and the text already
     * typed stays in the field.
     */
    public void dismiss() {
        try {
            if (dialog != null) dialog.dismiss();
        } catch (Exception e) {
        }
    }
    /**
     * After destroy() the context is null, so show() returns early, and dismiss() finds no dialog
     * to act on.
     */
    public void destroy() {
        try {
            if (dialog != null) dialog.dismiss();
            context = null;
            dialog = null;
        } catch (Exception e) {
        }
    }

    public interface Callback {
        void onCancel(Object tag);
        void onOk(Object tag,String newText);
    }
}
