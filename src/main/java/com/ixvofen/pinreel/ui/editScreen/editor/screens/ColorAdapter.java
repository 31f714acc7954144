/*
 * Adapter for a list of colour circles, with an optional custom-colour slot. When showCustom is
 * set, adapter position 0 shows customColor with an edit icon, and every entry of colors moves one
 * position to the right. Positions returned by clicks, getItem and colorToPos all use that shifted
 * numbering. setSelected takes a plain index into colors and adds the shift itself. Every setter
 * rebinds all rows so that the selection mark and the custom colour stay in sync.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleButton;

import com.ixvofen.pinreel.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {

    boolean showCustom = false;
    /**
     * Adapter position of the highlighted row, with the custom shift already included; null means
     * no row is marked.
     */
    Integer selectedItem = null;
    private int customColor;

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    private List<Integer> colors;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // data is passed into the constructor
    public ColorAdapter(Context context, List<Integer> data, boolean showCustom) {
        this.mInflater = LayoutInflater.from(context);
        // The data is copied into the adapter's own list, so setColors can clear and refill it
        // without touching the caller's list.
        this.colors = new ArrayList<>();
        this.colors.addAll(data);
        this.showCustom = showCustom;
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        Log.v("colors", "colors:" + this.colors.size());
        notifyDataSetChanged();
    }

    // inflates the item layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.editor_color_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the color to each item
    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {


        // When selectedItem is not null it is unboxed and compared with the position; the null
        // check comes first to avoid unboxing null.
        if (selectedItem != null && selectedItem == position) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.GONE);
        }

        if (position == 0 && showCustom) { //Custom color
            holder.circle.setColor(customColor);
            holder.editIcon.setVisibility(View.VISIBLE);
        } else {
            // For example, with showCustom true and colors [A, B], the item count is 3 and
            // position 2 reads colors.get(1), which is B.
            int color = colors.get(position - (showCustom ? 1 : 0));
            holder.circle.setColor(color);
            holder.editIcon.setVisibility(View.GONE);
        }
    }

    // total number of items
    @Override
    public int getItemCount() {
        return colors.size() + (showCustom ? 1 : 0);
    }


    /**
     * Takes an adapter position and applies the same custom-slot shift as onBindViewHolder.
     */
    public int getItem(int id) {
        if (id == 0 && showCustom) {
            return customColor;
        } else {
            return colors.get(id - (showCustom ? 1 : 0));
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleButton circle;
        ImageView editIcon;
        View select;

        ViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.circle);
            // Only the circle listens for clicks; the rest of the row does not report taps.
            circle.setOnClickListener(this);
            editIcon = itemView.findViewById(R.id.editIcon);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                int pos = getAdapterPosition();
                // getAdapterPosition returns NO_POSITION (-1) while the row is being removed or a
                // layout is pending, so those taps are dropped.
                if (pos >= 0) {
                    mClickListener.onItemClick(view, pos);
                }
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Returns the shifted position of the first matching colour. A colour not in the list gives 0,
     * which is the custom slot when showCustom is true and otherwise the first colour.
     */
    public int colorToPos(int color) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).equals(color)) {
                return i + (showCustom ? 1 : 0);
            }
        }
        return 0;
    }

    public void setCustomColor(int color) {
        customColor = color;
        notifyDataSetChanged();
    }

    /**
     * position is an index into colors, not an adapter position. For example, with showCustom
     * true, index 0 marks adapter row 1.
     */
    public void setSelected(int position) {
        this.selectedItem = position + (showCustom ? 1 : 0);
        notifyDataSetChanged();
    }

    public void setSelectedCustom() {
        // Row 0 is the custom slot only when showCustom is true; otherwise this marks the first
        // colour.
        this.selectedItem = 0;
        notifyDataSetChanged();
    }
}
