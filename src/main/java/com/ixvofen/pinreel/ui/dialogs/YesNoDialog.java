/*
 * Builds a confirmation dialog with a title, an optional subtitle, an image and two buttons, and
 * reports the answer through Callback together with a tag object. The static show overloads build
 * and display one in a single call; they always pass a null tag, and those without a Callback
 * leave the buttons only closing the dialog. All setup happens in the full constructor, and show
 * then displays the window and sizes it to the screen. dismiss only hides it, so the instance can
 * be shown again, while destroy also drops the context and dialog, after which show does nothing.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;

public class YesNoDialog {
    Context context;
    Dialog dialog;
    Callback callback;
    Object tagObj;
    TextView titleView;
    TextView subtitleView;
    ImageView img;
    Integer imgRes;
    MaterialButton yesBtn;
    MaterialButton noBtn;


    /**
     * This is the only overload that sets custom button labels; the others keep the labels defined
     * in the layout.
     */
    public static void show(Context context, String title, String subtitle, String yes, String no, int imageResourse, Callback callback) {
        YesNoDialog dialog = new YesNoDialog(context, title, subtitle, imageResourse, callback, null, yes, no);
        dialog.show();
    }

    public static void show(Context context, String title, String subtitle, Callback callback) {
        YesNoDialog dialog = new YesNoDialog(context, title, subtitle, null, callback, null, null, null);
        dialog.show();
    }

    public static void show(Context context, String title, String subtitle, int imageResourse, Callback callback) {
        YesNoDialog dialog = new YesNoDialog(context, title, subtitle, imageResourse, callback, null, null, null);
        dialog.show();
    }

    public static void show(Context context, String title, String subtitle) {
        YesNoDialog dialog = new YesNoDialog(context, title, subtitle);
        dialog.show();
    }

    public static void show(Context context, String title) {
        YesNoDialog dialog = new YesNoDialog(context, title, null);
        dialog.show();
    }

    public static void show(Context context, int resId) {
        YesNoDialog dialog = new YesNoDialog(context, context.getString(resId), null);
        dialog.show();
    }

    /**
     * Passes no image, callback, tag or labels, giving an info-style dialog whose buttons just
     * close it.
     */
    public YesNoDialog(Context context, String title, String subtitle) {
        this(context, title, subtitle, null, null, null, null, null);
    }

    /**
     * A null imgRes, subtitle, yes or no falls back to the default info icon, a hidden subtitle
     * and the layout's own button labels. A null context returns before any view is created, and
     * show later returns early for the same reason.
     */
    public YesNoDialog(Context context, String title, String subtitle, Integer imgRes, Callback callback, Object tagObj, String yes, String no) {
        this.callback = callback;
        this.tagObj = tagObj;
        this.imgRes = imgRes;
        if (context == null) return;
        this.context = context;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Reached by a back press or an outside tap; the yes and no buttons call dismiss, which
        // does not cancel, so a button press never also reports onCancel.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if (callback != null) callback.onCancel(tagObj);
            }
        });
        dialog.setContentView(R.layout.dialog_yes_no);
        img = dialog.findViewById(R.id.img);
        if (imgRes == null) {
            img.setImageResource(R.drawable.ic_info_outline_white_24dp);
        } else {
            img.setImageResource(imgRes);
        }
        titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);

        subtitleView = dialog.findViewById(R.id.subtitle);
        if (subtitle == null) {
            subtitleView.setVisibility(View.GONE);
        } else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }

        yesBtn = dialog.findViewById(R.id.yesBtn);
        if (yes != null) yesBtn.setText(yes);
        yesBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onYes(tagObj);
                dismiss();
            }
        });
        noBtn = dialog.findViewById(R.id.noBtn);
        if (no != null) noBtn.setText(no);
        noBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) callback.onNo(tagObj);
                dismiss();
            }
        });
    }

    public void show() {
        try {
            if (context == null) return;
            // Stops a second show from stacking on a window that is already visible.
            if (dialog.isShowing()) return;
            dialog.show();

            DisplayMetrics displayMetrics = context.getResources().getDisplayMetrics();
            int width = displayMetrics.widthPixels;
            int height = displayMetrics.heightPixels;

            // The size is applied after show so it takes effect on the live window: on a screen
            // 1080 pixels wide, lp.width = (int) (1080 * 0.80) = 864, with the height wrapping the
            // content.
            WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
            lp.copyFrom(dialog.getWindow().getAttributes());
            lp.width = (int) (width * .80f);
            lp.height = WindowManager.LayoutParams.WRAP_CONTENT;

            dialog.getWindow().setAttributes(lp);
        } catch (Exception e) {
        }
    }

    public void dismiss() {
        try {
            if (dialog != null)
                dialog.dismiss();
        } catch (Exception e) {
        }
    }

    /**
     * Use this when finished; unlike dismiss it clears context and dialog, so this instance cannot
     * be shown again.
     */
    public void destroy() {
        try {
            if (dialog != null)
                dialog.dismiss();
            this.context = null;
            this.dialog = null;
        } catch (Exception e) {
        }
    }

    public interface Callback {
        void onCancel(Object obj);

        void onYes(Object obj);

        void onNo(Object obj);
    }
}
