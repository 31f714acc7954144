/*
 * Builds a dialog that advertises one premium feature, taking its icon, title and subtitle from
 * the PremiumDetails arrays at index feature, and opens PremiumActivity for that feature when the
 * positive button is pressed. The constructor also logs a premium request through Analytics, so
 * the event is recorded even if show is never called. After dismiss clears the dialog and the
 * context, show does nothing.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.PremiumDetails;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

public class PremiumDialog {

    MaterialDialog dialog;
    Context context;
    TextView titleView, subtitle, overline;
    ImageView img;
    Analytics analytics;

    public PremiumDialog(Context context, final int feature) {
        // With a null context every field stays null, so show does nothing and dismiss only clears
        // the fields.
        if (context == null) {
            return;
        }
        this.context = context;
        View v = LayoutInflater.from(context).inflate(R.layout.dialog_premium, null);
        MaterialDialog.Builder builder = new MaterialDialog.Builder(context)
                .backgroundColor(ContextCompat.getColor(context, R.color.colorPrimary))
                .customView(v, true)
                .cancelable(true)
                .neutralText(android.R.string.cancel)
                .onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog1, @NonNull DialogAction which) {
                        PremiumActivity.openActivity(context, feature);
                    }
                });
        img = v.findViewById(R.id.img);
        // feature must be a valid index into all three PremiumDetails arrays; an out-of-range
        // value throws here, before the dialog is built.
        img.setImageResource(PremiumDetails.PREMIUM_ICONS[feature]);
        titleView = v.findViewById(R.id.title);
        subtitle = v.findViewById(R.id.subtitle);
        titleView.setText(PremiumDetails.PREMIUM_TITLES[feature]);
        subtitle.setText(PremiumDetails.PREMIUM_SUBTITLES[feature]);
        overline = v.findViewById(R.id.overline);

        // The go-premium label goes on the positive button, whose click opens PremiumActivity
        // through the onPositive callback above.
        builder.positiveText(R.string.go_premium);
        overline.setText(R.string.premium_feature);
        dialog = builder.build();
        analytics = new Analytics(context.getApplicationContext());
        analytics.logPremiumRequest(feature);
    }

    public void show() {
        // This check covers both a dialog built with a null context and one that was already
        // dismissed.
        if (dialog != null && context != null) {
            dialog.show();
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.dismiss();
        }
        // Clearing both fields makes the instance one-shot: a later show call finds them null and
        // returns.
        context = null;
        dialog = null;
    }
}
