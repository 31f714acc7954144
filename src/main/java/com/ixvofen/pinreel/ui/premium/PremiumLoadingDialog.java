/*
 * Wraps an Android Dialog that shows a title and an optional subtitle. When the user cancels, it
 * reports to a Callback with the tag passed to the latest show call. The one-argument constructor
 * builds no dialog. setTitle builds it lazily, while setSubtitle, show and dismiss do nothing
 * until it exists. A null context leaves every field unset. onDestroy dismisses the dialog and
 * clears both dialog and context, so later calls do nothing.
 */
package com.ixvofen.pinreel.ui.premium;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.ixvofen.pinreel.R;

public class PremiumLoadingDialog {
    Context context;
    Dialog dialog;
    TextView titleView,subtitleView;
    Callback callback;
    String tag;

    public PremiumLoadingDialog(Context context){
        if(context==null){
            return;
        }
        this.context=context;
    }

    public PremiumLoadingDialog(Context context, String title, String subtitle){
        if(context==null){
            return;
        }
        this.context=context;
        init(title, subtitle);
    }

    public PremiumLoadingDialog(Context context,String title){
        if(context==null){
            return;
        }
        this.context=context;
        init(title,null);
    }

    /**
     * Each call creates a new dialog. Back press cancels it, outside touches do not, and a cancel
     * reaches the callback with the tag current at that moment.
     */
    public void init(String title,String subtitle){
        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback!=null){
                    callback.onCancel(tag);
                }
            }
        });
        dialog.setContentView(R.layout.dialog_premium_loading);
        titleView=dialog.findViewById(R.id.title);
        titleView.setText(title);
        subtitleView=dialog.findViewById(R.id.subtitle);
        // A null subtitle hides the subtitle view instead of showing empty text.
        if(subtitle!=null){
            subtitleView.setText(subtitle);
            subtitleView.setVisibility(View.VISIBLE);
        }else{
            subtitleView.setVisibility(View.GONE);
        }
    }

    public void setTitle(String title){
        if(dialog==null) {
            if(context!=null) {
                init(title,null);
            }
            return;
        }
        titleView.setText(title);
    }

    public void setSubtitle(String subtitle){
        if(dialog==null) {
            return;
        }
        if(subtitle==null){
            subtitleView.setVisibility(View.GONE);
        }else {
            subtitleView.setVisibility(View.VISIBLE);
            subtitleView.setText(subtitle);
        }
    }

    public void show() {
        show(null);
    }

    public void show(String tag) {
        // Every show clears the subtitle, so a subtitle set before show ends up hidden. Call
        // setSubtitle after show.
        setSubtitle(null);
        // The tag is stored before showing, so a later cancel reports the tag of this particular
        // show.
        this.tag=tag;
        // Dialog.show can throw, for example when the owning Activity is finishing. Exceptions are
        // printed and then swallowed.
        try {
            if (dialog != null) {
                if (context == null) {
                    return;
                }
                dialog.show();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void dismiss(){
        try {
            // Any exception thrown while dismissing is ignored.
            if (dialog != null && context!=null) {
                dialog.dismiss();
            }
        }catch (Exception e){}
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    public void onDestroy() {
        if(dialog!=null) {
            dialog.dismiss();
        }
        // After this, setTitle no longer rebuilds the dialog because context is null, so the
        // object stays inert.
        context=null;
        dialog=null;
    }

    public interface Callback {
        void onCancel(String tag);
    }
}
