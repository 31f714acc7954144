/*
 * Shows a dialog that offers go premium, remove the watermark or export with the watermark for one
 * render, and reports the choice through a Callback, tagged with the render type. Each choice
 * button calls its callback method and then dismisses the dialog. The positive, negative and
 * neutral actions and the dismiss listener all report onCancel. As a result, one dialog can send a
 * choice followed by onCancel.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.pref.PrefDao;

public class PremiumExportDialog {

    MaterialDialog dialog;
    Context context;
    MaterialButton goPremiumBtn, exportWithWatermarkBtn, removeWatermarkBtn;
    PrefDao prefDao;
    Callback callback;
    /**
     * Passed back unchanged in every callback, so the caller knows which render the choice belongs
     * to.
     */
    int renderType;

    public interface Callback {
        void onGoPremium(int renderType);

        void onRemoveWatermark(int renderType);

        void onExportWithWatermark(int renderType);

        void onEarnCredits(int renderType);

        void onCancel(int renderType);
    }

    public PremiumExportDialog(Context context, final Callback callback, int renderType) {
        // callback and renderType are stored before the null-context check; with a null context,
        // dialog stays null and no views are created.
        this.callback = callback;
        this.renderType = renderType;
        if (context == null) {
            return;
        }
        this.context = context;
        prefDao = new PrefDao(context);
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_premium_export, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .backgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .customView(view, true)
                .cancelable(true)
                .canceledOnTouchOutside(true)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // These cancel paths tolerate a null callback and otherwise report
                        // onCancel with the current render type.
                        if (callback != null) {
                            callback.onCancel(PremiumExportDialog.this.renderType);
                        }
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null) {
                            callback.onCancel(PremiumExportDialog.this.renderType);
                        }
                    }
                })
                .onNeutral(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        if (callback != null) {
                            callback.onCancel(PremiumExportDialog.this.renderType);
                        }
                    }
                })
                .dismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        if (callback != null) {
                            callback.onCancel(PremiumExportDialog.this.renderType);
                        }
                    }
                });
        goPremiumBtn = view.findViewById(R.id.go_premium_btn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choice is reported before dismiss, so the caller handles onGoPremium before
                // the onCancel that the dismiss listener then sends.
                callback.onGoPremium(PremiumExportDialog.this.renderType);
                dismiss();
            }
        });
        removeWatermarkBtn = view.findViewById(R.id.remove_watermark_btn);
        removeWatermarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onRemoveWatermark(PremiumExportDialog.this.renderType);
                dismiss();
            }
        });
        // This label always shows the stored remove_watermark price; unlike PremiumExportActivity,
        // it never shows a credit count.
        removeWatermarkBtn.setText(context.getString(R.string.one_time_payment, prefDao.getPrice("remove_watermark")));
        exportWithWatermarkBtn = view.findViewById(R.id.export_with_watermark_btn);
        exportWithWatermarkBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callback.onExportWithWatermark(PremiumExportDialog.this.renderType);
                dismiss();
            }
        });

        // The dialog is built last, so every custom view listener is attached before it exists.
        dialog = builder.build();
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }
}
