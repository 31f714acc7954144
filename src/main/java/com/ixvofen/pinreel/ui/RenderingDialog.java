/*
 * Shows a blocking progress dialog with a GIF, a title, a progress bar and a cancel button. The
 * constructor builds the views. show resets the progress to zero before displaying, and
 * setProgress then moves the bar. The cancel button only notifies the OnDoneListener with null and
 * leaves closing the dialog to the caller. onDestroy dismisses the dialog and drops its
 * references.
 */
package com.ixvofen.pinreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.skydoves.progressview.ProgressView;

public class RenderingDialog{
    OnDoneListener onCancel;
    Dialog dialog;
    ImageView gif;
    TextView titleView;
    ProgressView progress;
    MaterialButton cancel;
    Context context;
    public RenderingDialog(Context _context, String title, OnDoneListener onCancel){
    // Stored before the context check, so the listener is kept even when no dialog is built.
    this.onCancel=onCancel;

    if(_context==null)return;

    context=_context;
    init(title);
    }


   public void init(String title){
        //Set up dialog
        dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Not cancelable, so back cannot close it; only the cancel button reports a cancel.
        dialog.setCancelable(false);

        dialog.setContentView(R.layout.dialog_rendering);
       // A transparent window background lets the layout's own background show without the default
       // dialog frame.
       dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        gif = dialog.findViewById(R.id.gif);
        Glide.with(context.getApplicationContext())
                .asGif()
                .load(R.drawable.logo_loading)
                .into(gif);

       titleView =  dialog.findViewById(R.id.title);
       titleView.setText(title);

        progress=dialog.findViewById(R.id.progress);

       cancel=dialog.findViewById(R.id.cancelBtn);
       cancel.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               // The dialog stays open after this call until dismiss or onDestroy is called.
               onCancel.onSuccess(null);
           }
       });
    }

    public void setTitle(String title){
     if(dialog==null){
        init(title);
     }else{
     titleView.setText(title);
     }
    }

   public void show(){
        // Resets the bar so that a reused dialog starts again from zero.
        setProgress(0);
    if(dialog!=null&&context!=null)
        dialog.show();
    }

  public void dismiss(){
      try {
            if(dialog!=null&&context!=null)
                dialog.dismiss();
        }catch (Exception e){
        }
    }

    public void setProgress(int val){
    progress.setProgress(val);
    }

    public void onDestroy(){
      if(dialog!=null)
        dialog.dismiss();

        if(progress!=null){
            progress=null;
        }
        context=null;
        dialog=null;
    }
}
