/*
 * Feeds a horizontal size picker: adapter position 0 is a custom-size entry, and positions 1 and
 * up are the presets named in the design_sizes string array. Each preset row shows its name, a
 * "WxH" label and a shape whose aspect ratio comes from the Config width and height arrays at the
 * same index. The highlighted row is held as an adapter position in selected, and select() rebinds
 * every row so that only that row is drawn as active. Taps are passed to an ItemClickListener as
 * adapter positions, and the owner also reads and writes the custom width and height kept here.
 */
package com.ixvofen.pinreel.ui.editScreen.settings;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;

public class DesignSizeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type constants returned by getItemViewType; CUSTOM is used only for position 0.
     */
    protected static int NORMAL_ITEM = 1;
    protected static int CUSTOM = 0;
    private String[] items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Adapter position of the highlighted row: 0 means the custom entry and n ≥ 1 means preset
     * index n - 1.
     */
    private int selected = 0;
    Activity activity;
    /**
     * Custom size defaults to 800x800 until setCustomDesignSize replaces it.
     */
    int customDesignWidth = 800;
    int customDesignHeight = 800;

    public DesignSizeAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        items = activity.getResources().getStringArray(R.array.design_sizes);
        this.activity = activity;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // The view type decides which layout is inflated, so a custom holder is never bound as a
        // normal one.
        if (viewType == CUSTOM) {
            return new CustomViewHolder(inflater.inflate(R.layout.item_setings_design_size_custom, parent, false));
        } else {
            return new NormalViewHolder(inflater.inflate(R.layout.item_setings_design_size, parent, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof DesignSizeAdapter.CustomViewHolder) {

        } else {
            // position 0 is the custom item, so preset sizes start at index 0 from position 1
            position -= 1;
            NormalViewHolder nHolder = (NormalViewHolder) holder;
            nHolder.text.setText(items[position]);

            ConstraintSet constraintSet = new ConstraintSet();
            constraintSet.clone(nHolder.constraintLayout);
            // The Config arrays must be at least as long as items. If they held 1080 and 1920 at
            // this index, the shape would get ratio "1080:1920" and the label would read
            // "1080x1920".
            constraintSet.setDimensionRatio(nHolder.shape.getId(), Config.DESIGN_SIZES_WIDTH[position] + ":" + Config.DESIGN_SIZES_HEIGHT[position]);
            constraintSet.applyTo(nHolder.constraintLayout);
            nHolder.resolution.setText(Config.DESIGN_SIZES_WIDTH[position] + "x" + Config.DESIGN_SIZES_HEIGHT[position]);

            // Here position has been shifted to a preset index but selected is an adapter
            // position, so 1 is added back. With selected = 3, the preset at index 2 is
            // highlighted.
            if (selected == position + 1) {
                nHolder.text.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimary));
                nHolder.resolution.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimary));
                nHolder.shape.setBackground(ContextCompat.getDrawable(activity, R.drawable.design_size_outline));
            } else {
                nHolder.text.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimaryMedium));
                nHolder.resolution.setTextColor(ContextCompat.getColor(activity, R.color.textOnPrimaryMedium));
                nHolder.shape.setBackground(ContextCompat.getDrawable(activity, R.drawable.design_size_outline_disabled));
            }
        }
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return CUSTOM;
        } else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // One extra row for the custom entry in front of the presets.
        return items.length + 1;
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // view holder
        TextView text;
        TextView resolution;
        View shape;
        ConstraintLayout constraintLayout;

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
            // getAdapterPosition returns NO_POSITION (-1) while the holder is not bound to a row,
            // so such clicks are dropped. Otherwise the listener gets an adapter position, not a
            // preset index.
            int pos = getAdapterPosition();
            if (pos < 0) return;
            if (mClickListener != null) mClickListener.onItemClick(view, pos);
        }
    }

    public class CustomViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        // view holder
        ConstraintLayout constraintLayout;

        CustomViewHolder(View itemView) {
            super(itemView);
            constraintLayout = itemView.findViewById(R.id.root);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if (pos < 0) return;
            if (mClickListener != null) mClickListener.onItemClick(view, pos);
        }
    }

    /**
     * Takes a preset index, not an adapter position: a click at position p maps to getItem(p - 1).
     */
    public String getItem(int id) {
        return items[id];
    }

    /**
     * notifyDataSetChanged rebinds every row, which also clears the highlight on the row selected
     * before.
     */
    public void select(int pos) {
        this.selected = pos;
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Only stores the values; it does not trigger a rebind.
     */
    public void setCustomDesignSize(int customDesignWidth, int customDesignHeight) {
        this.customDesignWidth = customDesignWidth;
        this.customDesignHeight = customDesignHeight;
    }

    public int getSelected() {
        return selected;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
