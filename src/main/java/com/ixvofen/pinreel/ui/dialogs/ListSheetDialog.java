/*
 * Builds a bottom sheet that lists caller-supplied items as rows of an icon and a title, with a
 * close button. Tapping a row hands its Item to the callback and then closes the sheet. The
 * constructor stores the context and calls init, which inflates one row per Item in list order.
 * The sheet is only dismissed, never released, so show() can be called again.
 */
package com.ixvofen.pinreel.ui.dialogs;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.ixvofen.pinreel.R;

import java.util.List;

public class ListSheetDialog {

    BottomSheetDialog dialog;
    Context context;
    TextView titleView;
    public Callback callback;

    public ListSheetDialog( Context context, String title, List<Item> list, Callback callback) {
        // Returning before init leaves the dialog null, and show() checks for that.
        if(context==null) return;
        this.context=context;
        init( title,list, callback);

    }


    /**
     * init reads the stored context, so it does nothing unless the constructor received one.
     * Calling it again builds a new sheet, replacing the previous one. The list must be non-null,
     * and an empty list gives a sheet with only the title and the close button.
     */
    public void init(String title, List<Item> list, Callback callback) {
        if(context==null) return;

        dialog= new BottomSheetDialog(context,R.style.CustomBottomSheetDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCancelable(true);
        // The transparent window background leaves only the layout's own background visible.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        dialog.setContentView(R.layout.dialog_sheet_list);
        dialog.getBehavior().disableShapeAnimations();

        // The close button only dismisses, without notifying the callback.
        ImageView closeBtn=dialog.findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        LinearLayout linear=dialog.findViewById(R.id.container_linear);
        for(int i=0;i<list.size();i++){
            final Item item=list.get(i);

            View btn=inflateRow(item,callback);
            linear.addView(btn);
        }

        titleView = dialog.findViewById(R.id.title);
        titleView.setText(title);

    }
    /**
     * Inflating with no parent means the row root's layout_width and layout_height from the XML
     * are not applied, so addView gives the row the container's default layout parameters.
     */
    private View inflateRow(final Item item, final Callback callback){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // inflate the item view
        View btn = inflater.inflate(R.layout.item_bottom_sheet_list_row, null);

        TextView btnText = btn.findViewById(R.id.title);
        btnText.setText(item.title);

        ImageView btnIcon = btn.findViewById(R.id.icon);
        btnIcon.setImageResource(item.iconRes);

        // The Item is stored as the view's tag so that code holding the row view can get back to
        // its data.
        btn.setTag(item);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(callback!=null) callback.onTap(item);
                dismiss();
            }
        });
        return btn;
    }

    public void show(){
        if(dialog!=null) dialog.show();
    }
    public void dismiss(){
        try {
            // A null context means the constructor returned early and there is nothing to dismiss.
            // The isShowing check skips dismissing a sheet that is already hidden.
            if(context==null) return;
            if(dialog!=null && dialog.isShowing()) dialog.dismiss();
        }
        catch (Exception e){
        }
    }


    public interface Callback {
        void onTap(Item item);
    }

    public static class Item {
        public String title;
        /**
         * The icon is a drawable resource id passed directly to setImageResource.
         */
        public int iconRes;
        /**
         * A caller-chosen int that the onTap handler can read from the Item to tell the rows
         * apart.
         */
        public int tag;

        public Item(String title, int iconRes, int tag) {
            this.title = title;
            this.iconRes = iconRes;
            this.tag = tag;
        }
    }
}
