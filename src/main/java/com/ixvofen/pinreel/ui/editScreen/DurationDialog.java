/*
 * Lets the user pick a whole-number duration with plus and minus controls, and hands the chosen
 * value to Callback.onDone when Done is pressed. show seeds the control with the current value
 * before displaying it, so the same instance can be reopened with a new value. The close icon
 * dismisses without reporting anything. onDestroy releases the dialog and has to be the last call,
 * since show and dismiss use the fields it clears.
 */
package com.ixvofen.pinreel.ui.editScreen;

import static android.view.ViewGroup.LayoutParams.MATCH_PARENT;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.PlusMinusEditview;

public class DurationDialog {
    Dialog dialog;
    PlusMinusEditview duration;
    ImageView plus;
    ImageView minus;
    MaterialButton done;
    ImageView close;
    TextView title;
    Context context;
    Callback callback;

    public DurationDialog(Context context, Callback callback) {
        if (context == null) return;
        this.context = context;
        this.callback = callback;
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setContentView(R.layout.dialog_duration);
        // A transparent window stretched to full screen leaves the layout's own background and
        // card to define what is drawn.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setLayout(MATCH_PARENT, MATCH_PARENT);
        duration = dialog.findViewById(R.id.duration);
        minus = dialog.findViewById(R.id.minus);
        plus = dialog.findViewById(R.id.plus);
        // The edit view takes its increments and decrements from these two icons.
        duration.setPlus(plus);
        duration.setMinus(minus);
        // Limited to 1..Config.MAX_DURATION, as in the settings sheet.
        duration.setMinMax(1, Config.MAX_DURATION);
        duration.setOnValueChanged(new PlusMinusEditview.OnValueChanged() {
            @Override
            public void onChanged(int val) {
            }
        });

        done = dialog.findViewById(R.id.done_btn);
        done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The value is reported first and the dialog dismissed afterwards; a Callback must
                // be given for Done, as onDone is called with no check.
                callback.onDone(duration.getValue());
                DurationDialog.this.dismiss();
            }
        });
        close = dialog.findViewById(R.id.close);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        title = dialog.findViewById(R.id.title);
    }

    /**
     * Setting the value before show makes the control open on the caller's value rather than on
     * the last choice.
     */
    public void show(int val) {
        duration.setValue(val);
        dialog.show();
    }

    public void dismiss() {
        dialog.dismiss();
    }

    /**
     * Clears the view and context references so the dialog no longer holds the screen; the
     * instance is not meant for use afterwards.
     */
    public void onDestroy() {
        if (dialog != null)
            dialog.dismiss();

        duration = null;
        this.context = null;
        this.dialog = null;
    }

    public interface Callback {
        void onDone(int val);
    }
}
