/*
 * Adapter for a strip of design sizes taken from the design_sizes resource. Each row shows the
 * size name and a shape drawn in that size's aspect ratio from Config.DESIGN_SIZES_WIDTH and
 * DESIGN_SIZES_HEIGHT. One 0-based position is highlighted. There is no header row, so the clicked
 * positions, select and getItem all use the same index, and TagActivity converts between that
 * index and its 1-based size.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;

public class DesignSizeAdapter extends RecyclerView.Adapter<DesignSizeAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private String[] items;
    /**
     * Until select is called, position 0 is highlighted.
     */
    private int selected = 0;//index of selected size
    Context context;

    public DesignSizeAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.items = context.getResources().getStringArray(R.array.design_sizes);
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_design_size, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {

        holder.text.setText(items[position]);

        //Set size of shape
        ConstraintSet set = new ConstraintSet();
        set.clone(holder.constraintLayout);
        // The Config arrays are indexed by position, so they need at least items.length entries. A
        // width of 9 and a height of 16 would set the ratio "9:16".
        set.setDimensionRatio(holder.shape.getId(), Config.DESIGN_SIZES_WIDTH[position] + ":" + Config.DESIGN_SIZES_HEIGHT[position]);
        set.applyTo(holder.constraintLayout);

        // Both branches set the colour and the background so that a reused holder does not keep
        // the highlight of an earlier row.
        if (selected == position) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryMain));
            holder.shape.setBackground(ContextCompat.getDrawable(context, R.drawable.set_design_size_outline_main_black));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryDisabledMain));
            holder.shape.setBackground(ContextCompat.getDrawable(context, R.drawable.set_design_size_outline_main_disabled));
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.length;
    }


    public String getItem(int id) {
        return items[id];
    }

    public void select(int position) {
        selected = position;
        // All rows are rebound, so the highlight moves and the old one is cleared in a single
        // step.
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text; //text to be displayed
        View shape; //the shape of the design

        ConstraintLayout constraintLayout; //the constraint layout of the viewholder

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            shape = itemView.findViewById(R.id.shape);
            constraintLayout = itemView.findViewById(R.id.root);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // Clicks on a holder whose position is -1 are dropped.
            if(position<0)return;
            // The reported position is the 0-based size index itself, and TagActivity passes it on
            // to TagViewModel.setSelectedSize.
            if (mClickListener != null) mClickListener.onItemClick(view, position);
        }

    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
