// Stand-in for material-dialogs 0.9 (com.afollestad.materialdialogs): the served 0.9.6.0 needs the
// pre-AndroidX support library at run time. The 0.9 builder API that the project calls, built on an
// AppCompat AlertDialog.
package com.afollestad.materialdialogs;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.ListView;
import android.widget.ScrollView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.core.graphics.ColorUtils;

import java.util.Collection;

/**
 * Unlike the library's MaterialDialog, which is itself a Dialog, this class only wraps an
 * AlertDialog, so it can't be used where a Dialog is expected.
 */
public class MaterialDialog {

    public interface SingleButtonCallback {
        void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which);
    }

    public interface ListCallback {
        void onSelection(MaterialDialog dialog, View itemView, int position, CharSequence text);
    }

    private AlertDialog dialog;

    private MaterialDialog(final Builder builder) {
        int theme = 0; // the context's alertDialogTheme
        if (builder.backgroundColor != null) {
            // the text colours follow the background, so that they stay readable on it
            theme = ColorUtils.calculateLuminance(builder.backgroundColor) < 0.5
                    ? androidx.appcompat.R.style.Theme_AppCompat_Dialog_Alert
                    : androidx.appcompat.R.style.Theme_AppCompat_Light_Dialog_Alert;
        }
        AlertDialog.Builder alert = new AlertDialog.Builder(builder.context, theme)
                .setTitle(builder.title)
                .setMessage(builder.content)
                .setCancelable(builder.cancelable)
                .setOnDismissListener(builder.dismissListener);
        if (builder.items != null) {
            alert.setItems(builder.items, (d, which) -> {
                if (builder.listCallback == null) return;
                ListView list = dialog.getListView();
                // Gives the clicked row's view, or null when there is no list or the row is
                // outside the visible range; the library passes the clicked row's own view.
                View itemView = list == null ? null : list.getChildAt(which - list.getFirstVisiblePosition());
                builder.listCallback.onSelection(this, itemView, which, builder.items[which]);
            });
        }
        if (builder.customView != null) {
            View view = builder.customView;
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(builder.context);
                scrollView.addView(view);
                view = scrollView;
            }
            alert.setView(view);
        }
        if (builder.positiveText != null) {
            alert.setPositiveButton(builder.positiveText, click(builder.onPositive, DialogAction.POSITIVE));
        }
        if (builder.negativeText != null) {
            alert.setNegativeButton(builder.negativeText, click(builder.onNegative, DialogAction.NEGATIVE));
        }
        if (builder.neutralText != null) {
            alert.setNeutralButton(builder.neutralText, click(builder.onNeutral, DialogAction.NEUTRAL));
        }
        dialog = alert.create();
        dialog.setCanceledOnTouchOutside(builder.canceledOnTouchOutside);
        if (builder.backgroundColor != null && dialog.getWindow() != null) {
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(builder.backgroundColor));
        }
    }

    private DialogInterface.OnClickListener click(final SingleButtonCallback callback, final DialogAction action) {
        return (d, which) -> {
            // Here a button click always closes the dialog, as AlertDialog buttons do; the library
            // closes it on click only while autoDismiss is on, which is its default.
            if (callback != null) callback.onClick(this, action);
        };
    }

    public void show() {
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    public static class Builder {
        private final Context context;
        private CharSequence title, content, positiveText, negativeText, neutralText;
        private CharSequence[] items;
        private ListCallback listCallback;
        private View customView;
        private boolean wrapInScrollView;
        private Integer backgroundColor;
        private boolean cancelable = true;
        private boolean canceledOnTouchOutside = true;
        private SingleButtonCallback onPositive, onNegative, onNeutral;
        private DialogInterface.OnDismissListener dismissListener;

        public Builder(@NonNull Context context) {
            this.context = context;
        }

        public Builder title(int titleRes) {
            return title(context.getText(titleRes));
        }

        public Builder title(CharSequence title) {
            this.title = title;
            return this;
        }

        public Builder content(int contentRes) {
            this.content = context.getText(contentRes);
            return this;
        }

        public Builder items(int itemsRes) {
            return items(context.getResources().getTextArray(itemsRes));
        }

        public Builder items(Collection<?> collection) {
            CharSequence[] array = new CharSequence[collection.size()];
            int i = 0;
            for (Object item : collection) array[i++] = String.valueOf(item);
            return items(array);
        }

        public Builder items(CharSequence... items) {
            this.items = items;
            return this;
        }

        public Builder itemsCallback(ListCallback callback) {
            this.listCallback = callback;
            return this;
        }

        public Builder customView(View view, boolean wrapInScrollView) {
            this.customView = view;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder backgroundColor(int color) {
            this.backgroundColor = color;
            return this;
        }

        public Builder cancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder canceledOnTouchOutside(boolean canceledOnTouchOutside) {
            this.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder positiveText(int textRes) {
            this.positiveText = context.getText(textRes);
            return this;
        }

        public Builder negativeText(int textRes) {
            this.negativeText = context.getText(textRes);
            return this;
        }

        public Builder neutralText(int textRes) {
            this.neutralText = context.getText(textRes);
            return this;
        }

        public Builder onPositive(SingleButtonCallback callback) {
            this.onPositive = callback;
            return this;
        }

        public Builder onNegative(SingleButtonCallback callback) {
            this.onNegative = callback;
            return this;
        }

        public Builder onNeutral(SingleButtonCallback callback) {
            this.onNeutral = callback;
            return this;
        }

        public Builder dismissListener(DialogInterface.OnDismissListener listener) {
            this.dismissListener = listener;
            return this;
        }

        public MaterialDialog build() {
            return new MaterialDialog(this);
        }

        public MaterialDialog show() {
            MaterialDialog dialog = build();
            dialog.show();
            return dialog;
        }
    }
}
