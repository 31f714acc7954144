/*
 * Shows a loading dialog with an animated GIF, a title and an optional subtitle; outside touches
 * do not close it. The two-argument constructors build the dialog at once, while the context-only
 * one defers building until setTitle is first called. show(tag) records the tag that a cancel
 * reports back through Callback, and it decides whether back can cancel. onDestroy dismisses the
 * dialog and drops both the dialog and the context, after which show, dismiss and setTitle do
 * nothing.
 */
package com.ixvofen.pinreel.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;

 public class LoadingDialog{
Callback callback;
Dialog dialog;
ImageView gif;
TextView titleView;
TextView subtitleView;
String tag;

    Context context;
     /**
      * Stores the context only; the dialog is built by the first setTitle call.
      */
     public LoadingDialog(Context context){
             if(context==null)return;

            this.context=context;
     }
    public LoadingDialog(Context _context, String title, String subtitle){
            if(_context==null)return;

            context=_context;
            init(title,subtitle);
    }

    public LoadingDialog(Context _context, String title){
            if(_context==null)return;

            context=_context;
            init(title,null);
    }

   public void init(String title, String subtitle){
        //Set up dialog
        dialog=new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // Outside touches never cancel; back does, unless show was given the "save" tag.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback!=null)
                    callback.onCancel(tag);
            }
        });

        dialog.setContentView(R.layout.dialog_loading);

        gif = dialog.findViewById(R.id.gif);
       // Loads with the application context, so the GIF request follows the application lifecycle
       // rather than that of the dialog's context.
       Glide.with(context.getApplicationContext())
               .asGif()
               .load(R.drawable.logo_loading)
               .into(gif);

        titleView =  dialog.findViewById(R.id.title);
        titleView.setText(title);

        subtitleView =  dialog.findViewById(R.id.subtitle);
        if(subtitle!=null){
        subtitleView.setText(subtitle);
        subtitleView.setVisibility(View.VISIBLE);
        }else{
           subtitleView.setVisibility(View.GONE);
        }
    }

     /**
      * Before the dialog exists, this builds it with no subtitle; afterwards it only changes the
      * title text.
      */
     public void setTitle(String title){
        if(dialog==null){
           if(context==null)return;
           init(title,null);
        }else{
            titleView.setText(title);
        }
     }

    /**
     * Does nothing until the dialog has been built.
     */
    public void setSubtitle(String subtitle){
        if(dialog!=null){
            if(subtitle==null){
                subtitleView.setVisibility(View.GONE);
            }else {
                subtitleView.setVisibility(View.VISIBLE);
                subtitleView.setText(subtitle);
            }
        }
    }

   public void show(){
            show(null);
   }
   /**
    * Clears any subtitle first, so a subtitle must be set after show to appear. For example,
    * show("save") hides the subtitle, stores "save" and makes the dialog non-cancelable, while
    * show(null) or any other tag makes it cancelable.
    */
   public void show(String tag){

        setSubtitle(null);
        this.tag=tag;
        try {
            if(dialog==null||context==null)return;

            if(tag!=null&&tag.equals("save")){
            dialog.setCancelable(false);
            }else{
                dialog.setCancelable(true);
            }

            dialog.show();
        }catch (Exception e){
        e.printStackTrace();
        }
    }

   public void dismiss(){
        try {
            if(dialog!=null&&context!=null)
                dialog.dismiss();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

   public void setCallback(Callback callback){
        this.callback=callback;
    }

    /**
     * Unlike dismiss, this also drops the references, so the instance cannot be shown again.
     */
    public void onDestroy(){
        if(dialog!=null)
        dialog.dismiss();

        context=null;
        dialog=null;
    }

    public interface Callback {
        void onCancel(String tag);
    }

}
