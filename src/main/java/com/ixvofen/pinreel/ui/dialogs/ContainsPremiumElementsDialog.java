/*
 * Shows a premium notice with a fixed image, a title, an optional subtitle and close and upgrade
 * buttons, and reports the choice to an optional Callback with a tag. Every constructor funnels
 * into init, which builds and wires the whole dialog. The static show helpers build and display an
 * instance in one call. dismiss() drops the dialog and the context, so each instance is shown at
 * most once.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.UserService;

public class ContainsPremiumElementsDialog {
    Dialog dialog;
    Context context;
    TextView titleView;
    TextView subtitleView;
    MaterialButton goPremiumBtn;
    ImageView img;
    Integer imgRes;
    ImageView closeBtn;
    Callback callback;
    Object tagObj;

    public static void show(Context context,String title,String subtitle,Callback callback){
        // The image resource is passed as null and there is no tag, so the callback receives null
        // in both onCancel and onGoPremium.
        ContainsPremiumElementsDialog dialog=new ContainsPremiumElementsDialog(context,title,subtitle,null,callback,null);
        dialog.show();
    }

    public static void show(Context context,int title,int subtitle,boolean premiumBadge){
        // No callback is given, so the close button, the upgrade button and cancelling all only
        // dismiss the dialog.
        ContainsPremiumElementsDialog dialog=new ContainsPremiumElementsDialog(context,title,subtitle,premiumBadge);
        dialog.show();
    }

    public ContainsPremiumElementsDialog(Context context, String title, String subtitle, Integer imgRes, Callback callback, Object tag) {
        init(context,title,subtitle,imgRes,callback,tag,false);
    }
    public ContainsPremiumElementsDialog(Context context, int title, int subtitle,boolean premiumBadge) {
        // The context must be non-null here, because getString runs before init's own null check.
        // For example, title resource 0x7f… is turned into its string before anything else
        // happens.
        init(context,context.getString(title),context.getString(subtitle),R.drawable.ic_info_white_24dp,null,null,premiumBadge);
    }
    public ContainsPremiumElementsDialog(Context context, String title, String subtitle) {
        init(context,title,subtitle,R.drawable.ic_info_white_24dp,null,null,false);
    }
    public  ContainsPremiumElementsDialog(Context context, String title, String subtitle, int iconRes, Callback callback, Object tag,boolean premiumBadge){
        init(context,title,subtitle,iconRes,callback,tag,premiumBadge);
    }
    /**
     * Stores the callback, tag and imgRes before the context check. A null context therefore
     * leaves a shell whose show() returns without doing anything.
     */
    private void init( Context context, String title, String subtitle, Integer imgRes, Callback callback, Object tag,boolean premiumBadge){
        this.callback = callback;
        this.tagObj = tag;
        this.imgRes=imgRes;
        if(context==null) return;
        this.context=context;

        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);
        // Runs on a back press or an outside tap. The buttons go through dismiss(), which does not
        // cancel, so onCancel is not reported twice.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                if(callback!=null) callback.onCancel(tagObj);
            }
        });

        dialog.setContentView(R.layout.dialog_contains_premium_elements);

        RequestOptions options = new RequestOptions()
                .centerCrop();
        img = dialog.findViewById(R.id.img);
        Glide.with(context).load(R.drawable.ic_contains_premium_elements).apply(options).into(img);

        titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);


        closeBtn= dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The callback is invoked before dismiss() so that the caller can react while the
                // dialog is still attached.
                if (callback != null) callback.onCancel(tagObj);
                dismiss();
            }
        });

        goPremiumBtn = dialog.findViewById(R.id.upgradeBtn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (callback != null) callback.onGoPremium(tagObj);
                dismiss();
            }
        });

        // When hasParticipatedInTrial returns true the button reads go_premium_more, and otherwise
        // try_premium_free.
        if(UserService.hasParticipatedInTrial(context)){
            goPremiumBtn.setText(R.string.go_premium_more);
        }
        else goPremiumBtn.setText(R.string.try_premium_free);

        subtitleView = dialog.findViewById(R.id.subtitle);
        // A null subtitle hides the view entirely with GONE, so it takes no space. An empty
        // string, by contrast, keeps the view in the layout.
        if(subtitle==null) subtitleView.setVisibility(View.GONE);
        else subtitleView.setText(subtitle);


    }
    public void show(){
        try {
            // The context is null either from construction with a null context or after dismiss(),
            // and in both cases the dialog is null too. Any exception from show() is caught and
            // dropped.
            if(context==null) return;
            dialog.show();
        }catch (Exception e){
        }
    }
    /**
     * Clearing both fields makes any later show() a no-op. A repeated dismiss() does nothing
     * because of the null check.
     */
    public void dismiss(){
        try {
            if(dialog!=null) dialog.dismiss();
            context=null;
            dialog=null;
        }
        catch (Exception e){
        }
    }

    public interface Callback {
        void onCancel(Object tag);
        void onGoPremium(Object tag);
    }
}
