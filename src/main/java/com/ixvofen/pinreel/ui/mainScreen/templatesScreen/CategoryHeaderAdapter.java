/*
 * Adapter for a list of design sizes that is headed by one extra "new design" item at position 0.
 * Positions 1 to n show the size names from the design_sizes resource. Each size is drawn as a
 * shape whose aspect ratio comes from Config.DESIGN_SIZES_WIDTH and DESIGN_SIZES_HEIGHT. One size
 * index is highlighted. Click listeners receive raw adapter positions that include the header,
 * while select and getItem take size indexes without it.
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

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class CategoryHeaderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    public static final int[] SIZE_ICONS = {R.drawable.ic_size_square, R.drawable.ic_size_story, R.drawable.ic_size_hd, R.drawable.ic_size_full_hd, R.drawable.ic_size_twitter};

    /**
     * These are the view types returned by getItemViewType: CUSTOM for the header at position 0
     * and NORMAL_ITEM for every size row.
     */
    protected static int NORMAL_ITEM = 1;
    protected static int CUSTOM = 0;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private List<String> items = new ArrayList<>();
    /**
     * This index does not count the header, so the default of 0 highlights adapter position 1.
     */
    private int selected = 0;//index of selected size
    Context context;
    String[] colorsHex;

    public CategoryHeaderAdapter(Context context) {
        colorsHex= context.getResources().getStringArray(R.array.size_colors);
        this.mInflater = LayoutInflater.from(context);
        // The number of size names sets the row count. Both Config size arrays must have at least
        // this many entries, or onBindViewHolder goes out of bounds.
        this.items = Arrays.asList(context.getResources().getStringArray(R.array.design_sizes));
        this.context = context;

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_main_design_size, parent, false);
        if (viewType == CUSTOM) {
            return new NewDesignViewHolder(mInflater.inflate(R.layout.item_category_header_new_design, parent, false));
        } else {
            return new ViewHolder(mInflater.inflate(R.layout.item_main_design_size, parent, false));
        }
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has no data to bind.
        if (holder instanceof NewDesignViewHolder) {
            //do nothing
        } else {
            //subtract one for new button occupying a position
            position--;
            ViewHolder viewHolder = ((ViewHolder) holder);
            viewHolder.text.setText(items.get(position));

            //Set size of shape
            ConstraintSet set = new ConstraintSet();
            set.clone(viewHolder.constraintLayout);
            // The ratio string is width:height; a width of 9 and a height of 16 would give "9:16",
            // and the shape is drawn in that ratio.
            set.setDimensionRatio(viewHolder.shape.getId(), Config.DESIGN_SIZES_WIDTH[position] + ":" + Config.DESIGN_SIZES_HEIGHT[position]);
            set.applyTo(viewHolder.constraintLayout);

            // Both branches set the colour and the background because holders are reused, so a row
            // that was once highlighted must be reset.
            if (selected == position) {
                viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryMain));
                viewHolder.shape.setBackground(ContextCompat.getDrawable(context, R.drawable.set_design_size_outline_main_black));
            } else {
                viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryDisabledMain));
                viewHolder.shape.setBackground(ContextCompat.getDrawable(context, R.drawable.set_design_size_outline_main_disabled));
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Only the first position is the header.
        if (position == 0)
            return CUSTOM;
        else
            return NORMAL_ITEM;
    }

    @Override
    public int getItemCount() {
        //add one for new button
        return items.size() + 1;
    }


    /**
     * id is a size index, not an adapter position, so a clicked position must have 1 taken away
     * before it is passed here.
     */
    public String getItem(int id) {
        return items.get(id);
    }

    public void select(int position) {
        selected = position;
        // Every row is rebound, which also removes the highlight from the size that was selected
        // before.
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
            itemView.setOnClickListener(this);
            shape = itemView.findViewById(R.id.shape);
            constraintLayout = itemView.findViewById(R.id.root);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // getAdapterPosition returns -1 when the holder has no current position, for example
            // during a pending layout, and such clicks are ignored.
            if(position<0)return;
            // The position passed on still includes the header, so size index i arrives as i + 1.
            if (mClickListener != null) mClickListener.onItemClick(view, position);
        }

    }

    // stores and recycles views as they are scrolled off screen
    public class NewDesignViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text; //text to be displayed

        NewDesignViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            if(position<0)return;
            // The header always reports position 0, so listeners can tell it apart from the size
            // rows.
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
