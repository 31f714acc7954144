/*
 * Builds a one-shot preview dialog for a template and relays the user's choice back to the caller.
 * The constructor does all setup: it inflates the layout, sizes the preview image from the
 * design-size tables, loads a static then an animated preview, sets the title and badges, and
 * wires the three buttons. Edit and share pass the template to the Callback and then close the
 * dialog. After dismiss clears the dialog and context, a later show call does nothing, so a fresh
 * instance is needed for each display.
 */
package com.ixvofen.pinreel.ui.mainScreen;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.MathHelper;
import com.ixvofen.pinreel.services.UserService;

/**
 * A dialog showing a quick preview of a template
 */

public class QuickViewDialog {
    /**
     * Stays null when the constructor got a null context, and is reset to null by dismiss.
     */
    Dialog dialog;

    ImageView closeBtn;
    MaterialButton editBtn;
    MaterialButton shareBtn;

    Template template;


    Context context;

    ImageView img;
    ConstraintLayout back;

    LinearLayout newItem;
    ImageView premium;

    TextView titleView;
    TextView subtitleView;

    Integer imgRes;

    Callback callback;

    /**
     * Constructs and displays in one step; the instance is not returned, so it can only be closed
     * by its own buttons or by cancelling.
     */
    public static void show(Context context,Callback callback, Template template,int sizePosition) {
        new QuickViewDialog(context,callback,template,sizePosition).show();
    }

    /**
     * Receives the same template the dialog was built with.
     */
    public interface Callback {
        void onEdit(Template template);

        void onShare(Template template);
    }

    /**
     * sizePosition must be a valid index into both Config.DESIGN_SIZES_HEIGHT and
     * DESIGN_SIZES_WIDTH, or the array lookups throw. A null context stops setup before any view
     * is created, leaving dialog null.
     */
    public QuickViewDialog(Context context, Callback callback, Template template, int sizePosition) {

        this.callback = callback;
        this.template = template;
        //context
        if (context == null) return;

        this.context = context;


        dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(true);

        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
            }
        });


        dialog.setContentView(R.layout.dialog_template_quick_view);
         img = dialog.findViewById(R.id.image);
         back = dialog.findViewById(R.id.back);
         newItem = dialog.findViewById(R.id.newItem);
         premium = dialog.findViewById(R.id.premium);
         titleView = dialog.findViewById(R.id.title);

         // Cloning copies the layout's existing constraints so that only the image's width and
         // height are overridden before applyTo writes them back.
         ConstraintSet constraintSet = new ConstraintSet();
         constraintSet.clone(back);
         if(sizePosition == 5){
             // The converted pixel size is shown at a quarter scale and then truncated by the int
             // cast, so 1001 px becomes 250.25 and then 250.
             constraintSet.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[sizePosition],context)/4));
             constraintSet.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[sizePosition],context)/4));
         }else if(sizePosition == 4){
             constraintSet.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[sizePosition],context)/4));
             constraintSet.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[sizePosition],context)/4));
         }else if(sizePosition == 3){
             constraintSet.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[sizePosition],context)/4));
             constraintSet.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[sizePosition],context)/4));
         }
         else{
             constraintSet.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[sizePosition],context)/4));
             constraintSet.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[sizePosition],context)/4));

         }
         constraintSet.applyTo(back);

        // Without a design no image is requested. The PNG preview is fetched first and then used
        // as the placeholder of the GIF request, so the still frame stays visible until the
        // animation is ready.
        if (template.getDesign() != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(template.getDesign().prevPngUrl)
                    .into(new SimpleTarget<Bitmap>() {
                        @Override
                        public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {

                            // show the static preview while the animated one loads
                            BitmapDrawable drawable = new BitmapDrawable(context.getResources(), resource);

                            // skipMemoryCache makes Glide decode this animation again instead of
                            // reusing a copy from its memory cache.
                            Glide.with(context)
                                    .asGif()
                                    .placeholder(drawable)
                                    .load(template.getDesign().prevImgUrl)
                                    .skipMemoryCache(true)
                                    .into(img);
                        }
                    });

        }



         titleView.setText(template.name);

         // The premium badge appears only when the design is premium and the current user is not.
         if(template.getDesign() != null && template.getDesign().isPremium && !UserService.isPremium(context)){
             premium.setVisibility(View.VISIBLE);
         }else{
             premium.setVisibility(View.GONE);
         }

         if(template.newItem){
             newItem.setVisibility(View.VISIBLE);
         }else{
             newItem.setVisibility(View.GONE);
         }

        closeBtn = dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dismiss();
            }
        });

        editBtn = dialog.findViewById(R.id.editBtn);
        editBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The callback runs before dismiss, so it sees the dialog still open and the
                // template unchanged.
                callback.onEdit(template);
                dismiss();
            }
        });

        shareBtn = dialog.findViewById(R.id.shareBtn);
        shareBtn.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                callback.onShare(template);
                dismiss();
            }
        });

    }


    public void show() {
        try {
            // Guards both a constructor that returned early and an instance that has already been
            // dismissed. Exceptions thrown while showing are swallowed.
            if (context == null) return;
            dialog.show();
        } catch (Exception ignored) {
        }

    }

    public void dismiss() {
        try {
            // Safe to call repeatedly: once dialog is null the dismiss call is skipped. Nulling
            // context also makes any later show call a no-op.
            if (dialog != null) dialog.dismiss();
            context = null;
            dialog = null;
        } catch (Exception ignored) {
        }
    }
}
