/*
 * Builds a framework Dialog showing an icon, a title, an optional subtitle and an OK button, in
 * either a light or a dark layout. Every constructor and static show overload funnels into init,
 * which fills the views once; the static helpers build and show in one call. Cancelling by back or
 * outside touch and pressing OK both report through Callback.onCancel with the stored tag. dismiss
 * clears context and dialog, so an instance cannot be shown again afterwards.
 */
package com.ixvofen.pinreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

// Convenience class for displaying message(s) to user.
// Usage:
//      InfoDialog.show(activity,message); // Message only
//      InfoDialog.show(activity,title,message,callback);// Title, message and cancel callback
//
// The callback is called when the dialog is cancelled or the OK button is clicked; the OK button also dismisses the dialog.
public class InfoDialog {
    Dialog dialog;
    ImageView img;
    MaterialButton okBtn;
    TextView titleView;
    TextView subtitleView;
    Callback callback;
    Context context;
    Object tagObj;
    /**
     * Icon resource; null means the outline info icon is used instead.
     */
    Integer imgRes;

    /**
     * Passes a null icon, so this dialog shows the outline info icon rather than the white icon
     * the plain constructors use.
     */
    public static void show(Context context, String title, String message, Callback callback) {
        InfoDialog dialog = new InfoDialog(context, title, message, null, callback, null);
        dialog.show();
    }

    public static void show(Context context, String title, String message, Callback callback, boolean lightDialog) {
        InfoDialog dialog = new InfoDialog(context, title, message, null, callback, null, lightDialog);
        dialog.show();
    }

    public static void show(Context context, int titleRes, int messageRes, boolean lightDialog) {
        InfoDialog dialog = new InfoDialog(context, titleRes, messageRes, lightDialog);
        dialog.show();
    }

    /**
     * The title is null here, so the title view is given null text.
     */
    public static void show(Context context, int message) {
        InfoDialog dialog = new InfoDialog(context, null, context.getString(message));
        dialog.show();
    }

    public static void show(Context context, int message, boolean lightDialog) {
        InfoDialog dialog = new InfoDialog(context, null, context.getString(message), lightDialog);
        dialog.show();
    }

    public static void show(Context context, String message) {
        InfoDialog dialog = new InfoDialog(context, null, message);
        dialog.show();
    }


    /**
     * Resolves both strings immediately; the icon stays the white info icon even when lightDialog
     * is true, unlike the String constructor below.
     */
    public InfoDialog(Context _context, int title, int message, boolean lightDialog) {
        init(_context, _context.getString(title), _context.getString(message), R.drawable.ic_info_white_24dp, null, null, lightDialog);
    }

    public InfoDialog(Context _context, String title, String message) {
        init(_context, title, message, R.drawable.ic_info_white_24dp, null, null, false);
    }

    /**
     * The light layout pairs with the primary-colored icon: lightDialog true gives
     * ic_info_primary_24dp, and false gives ic_info_white_24dp.
     */
    public InfoDialog(Context _context, String title, String message, boolean lightDialog) {
        init(_context, title, message, lightDialog ? R.drawable.ic_info_primary_24dp : R.drawable.ic_info_white_24dp, null, null, lightDialog);
    }

    public InfoDialog(Context context, String title, String subtitle, Integer img, Callback callback, Object tag) {
        init(context, title, subtitle, img, callback, tag, false);
    }

    public InfoDialog(Context context, String title, String subtitle, Integer img, Callback callback, Object tag, boolean lightLayout) {
        init(context, title, subtitle, img, callback, tag, lightLayout);
    }

    /**
     * Fields are assigned before the context check, so a null context still records the callback
     * and tag but builds no dialog, which leaves show a no-op.
     */
    private void init(Context context, String title, String subtitle, Integer img, final Callback callback, Object tag, boolean lightLayout) {
        this.callback = callback;
        this.tagObj = tag;
        this.imgRes = img;
        if (context == null) return;
        this.context = context;

        dialog = new Dialog(context);
        // Window features have to be requested before setContentView, so this call must stay ahead
        // of the layout choice.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null)
                    callback.onCancel(tagObj);
            }
        });

        if (lightLayout) {
            dialog.setContentView(R.layout.dialog_info_light);
        } else {
            dialog.setContentView(R.layout.dialog_info);
        }

        // Views are looked up in whichever layout was set above, so both layouts must contain the
        // img, title, okBtn and subtitle ids.
        this.img = dialog.findViewById(R.id.img);
        if (imgRes == null)
            this.img.setImageResource(R.drawable.ic_info_outline_white_24dp);
        else
            this.img.setImageResource(imgRes);

        titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);


        okBtn = dialog.findViewById(R.id.okBtn);
        okBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK is reported as onCancel because Callback has no separate confirm method.
                if (callback != null)
                    callback.onCancel(tagObj);
                dismiss();
            }
        });

        subtitleView = dialog.findViewById(R.id.subtitle);
        if (subtitle == null)
            subtitleView.setVisibility(View.GONE);
        else
            subtitleView.setText(subtitle);
    }

    public void show() {
        // Any exception from Dialog.show is swallowed, so a failed show leaves nothing on screen
        // and fires no callback.
        try {
            if (context == null) return;
            dialog.show();
        } catch (Exception e) {

        }
    }

    /**
     * Nulling context makes later show calls return early; a cancel by back or outside touch does
     * not pass through here, so those fields stay set in that case.
     */
    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();

            context = null;
            dialog = null;
        } catch (Exception e) {

        }
    }

    public interface Callback {
        void onCancel(Object tag);
    }
}
