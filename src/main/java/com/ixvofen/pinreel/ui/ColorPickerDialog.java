/*
 * Shows a color-picker wheel inside a Material dialog and reports the outcome through a Callback.
 * It passes the caller's tag object back unchanged, so one callback can serve several pickers. The
 * constructor builds everything at once, and show and dismiss only act on that built dialog. A
 * null context leaves the dialog unbuilt, which makes both of them no-ops. A pick is reported
 * through onSelectColor; the other buttons and any dismissal report through onCancel.
 */
package com.ixvofen.pinreel.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.pinreel.R;
import com.rarepebble.colorpicker.ColorPickerView;

public class ColorPickerDialog {

    Callback callback;
    MaterialDialog dialog;
    ImageView img;
    TextView titleView;
    Context context;
    ColorPickerView picker;
    /**
     * Opaque value passed back in every callback and not read for anything else.
     */
    Object tagObj;

    public ColorPickerDialog(Context _context, int color, Callback callback, Object tagObj) {
        init(_context, color, callback, tagObj);
    }

    /**
     * The callback and tag are stored before the null check, so they are kept even when no dialog
     * is built.
     */
    private void init(Context context, int color, final Callback callback, Object tagObj) {
        this.callback = callback;
        this.tagObj = tagObj;
        if (context == null) return;

        this.context = context;
        //Set up custom dialog
        LayoutInflater inflater = LayoutInflater.from(context);
        View dialogView = inflater.inflate(R.layout.dialog_colorpicker, null);
        picker = dialogView.findViewById(R.id.colorPicker);
        picker.setColor(color);
        // The alpha slider is hidden, so the user cannot change the alpha of the color.
        picker.showAlpha(false);

        dialog = new MaterialDialog.Builder(context)
                .backgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .customView(dialogView, true)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .positiveText(R.string.set_color)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Reads the picker at click time, so the reported color is whatever the
                        // wheel currently shows, not the initial color.
                        if (callback != null)
                            callback.onSelectColor(picker.getColor(), tagObj);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null)
                            callback.onCancel(tagObj);
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null)
                            callback.onCancel(tagObj);
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null)
                            callback.onCancel(tagObj);
                    }
                })
                .build();
    }

    /**
     * Both checks cover the null-context path, where init returned before building the dialog.
     */
    public void show() {
        if (dialog != null && context != null)
            dialog.show();
    }

    public void dismiss() {
        if (dialog != null && context != null)
            dialog.dismiss();
    }


    public interface Callback {
        // Color picker: OK result
        void onSelectColor(int color, Object tag);

        // Color picker: canceled
        void onCancel(Object tag);
    }
}
