/*
 * Shows the design size presets as a horizontal row of cards, each with a name from a string
 * array, a shape drawn at the preset's width:height ratio, and a resolution label, and highlights
 * the chosen card. Row position p stands for preset number p+1 in selected, so 0 leaves no row
 * highlighted. The label array and the Config width and height arrays are read with the same index
 * and must line up. A tap goes through the holder to the listener, which calls select(), and
 * select rebinds every row so the highlight moves.
 */
package com.ixvofen.pinreel.ui.selectsize;

import android.app.Activity;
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

public class DesignSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Labels, one per row; their count sets the row count, so the Config width and height arrays
     * need at least this many entries.
     */
    private String[] items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * One-based preset number: the start value 1 highlights row 0, and 0 means no preset row,
     * which the activity uses for a custom size.
     */
    private int selected = 1;
    Activity activity;

    // size names are loaded from resources
    public DesignSizeAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.items = context.getResources().getStringArray(R.array.design_sizes);
        this.activity = context;
    }

    // create new views
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.item_set_design_size, parent, false);
        return new NormalViewHolder(view);

    }

    // binds the data to the text views in each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder aHolder, final int position) {
        final NormalViewHolder holder = (NormalViewHolder) aHolder;
        holder.text.setText(items[position]);
        //set ratio
        ConstraintSet constraintSet = new ConstraintSet();
        // Cloning copies the row's current constraints, so applyTo changes only the shape's ratio
        // and keeps the rest of the layout.
        constraintSet.clone(holder.constraintLayout);
        // For example, a width of 1000 and a height of 1500 give the shape the ratio "1000:1500"
        // and give the label the text "1000x1500".
        String ratio = Config.DESIGN_SIZES_WIDTH[position] + ":" + Config.DESIGN_SIZES_HEIGHT[position];
        constraintSet.setDimensionRatio(holder.shape.getId(), ratio);
        constraintSet.applyTo(holder.constraintLayout);
        holder.resolution.setText(Config.DESIGN_SIZES_WIDTH[position] + "x" + Config.DESIGN_SIZES_HEIGHT[position]);
        //color
        if (selected == position + 1) {
            //selected
            holder.text.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimaryMain));
            holder.resolution.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimaryMain));
            holder.shape.setBackground(ContextCompat.getDrawable(activity, R.drawable.set_design_size_outline));
        } else {
            holder.text.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimaryDisabledMain));
            holder.resolution.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimaryDisabledMain));
            holder.shape.setBackground(ContextCompat.getDrawable(activity, R.drawable.set_design_size_outline_disabled));
        }
    }

    @Override
    public int getItemViewType(int position) {
        // There is a single view type, so every row gets a NormalViewHolder and the cast in
        // onBindViewHolder holds.
        return 0;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.length;
    }

    // stores and recycles views as they are scrolled off screen
    public class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        TextView resolution;
        ConstraintLayout constraintLayout;
        View shape;

        NormalViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            resolution = itemView.findViewById(R.id.resolution);
            shape = itemView.findViewById(R.id.shape);

            constraintLayout = itemView.findViewById(R.id.root);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // ignore clicks without a valid adapter position
            if (position < 0) return;
            // The listener receives the zero-based row; the activity adds one before calling
            // select.
            if (mClickListener != null) mClickListener.onItemClick(view, position);
        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // There is no bounds check, so id must be between 0 and getItemCount() - 1.
        return items[id];
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // callback for item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Takes a one-based preset number, or 0 for none, and rebinds every row, because the highlight
     * colors are set only while binding.
     */
    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
    }

    public int getSelected() {
        return selected;
    }
}
