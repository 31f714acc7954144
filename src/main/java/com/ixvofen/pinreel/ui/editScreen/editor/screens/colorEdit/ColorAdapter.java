/*
 * Feeds a grid of color circles to a RecyclerView, optionally with one extra custom-color slot at
 * adapter position 0. When showCustom is set, every position-based method (binding, getItem,
 * colorToPos, setSelected) shifts by one, so list index i shows at adapter position i+1. Selection
 * is a single adapter position kept in selectedItem. Each setter redraws the whole list with
 * notifyDataSetChanged. Clicks are passed to the registered ItemClickListener with the raw adapter
 * position.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import at.markushi.ui.CircleButton;

import com.ixvofen.pinreel.R;

import java.util.ArrayList;
import java.util.List;

public class ColorAdapter extends RecyclerView.Adapter<ColorAdapter.ViewHolder> {


    /**
     * Private list that the constructor and setColors copy into, so later changes to the caller's
     * list don't show until setColors is called again.
     */
    private List<Integer> colors;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Color drawn in the custom slot; it only appears when showCustom is true and is set through
     * setCustomColor.
     */
    private int customColor;
    boolean showCustom = false;
    /**
     * Adapter position, already shifted for the custom slot, whose select marker is visible; null
     * means nothing is selected.
     */
    Integer selectedItem = null;

    // data is passed into the constructor
    public ColorAdapter(Context context, List<Integer> colors, boolean showCustom) {
        this.mInflater = LayoutInflater.from(context);
        this.colors = new ArrayList<>();
        this.colors.addAll(colors);
        this.showCustom = showCustom;
    }

    public void setColors(List<Integer> colors) {
        this.colors.clear();
        this.colors.addAll(colors);
        Log.v("colors", "colors:" + this.colors.size());
        notifyDataSetChanged();
    }

    // inflates the item layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.editor_color_item, parent, false);
        return new ViewHolder(view);
    }

    // binds the color to the circle in each item; with showCustom the first item is the custom color
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind resets the marker because views are recycled and may still carry a previous
        // item's visibility.
        if (selectedItem != null && selectedItem == position) {
            holder.select.setVisibility(View.VISIBLE);
        } else {
            holder.select.setVisibility(View.GONE);
        }
        if (position == 0 && showCustom) {
            holder.circle.setColor(customColor);
            holder.editIcon.setVisibility(View.VISIBLE);
            return;
        }
        // Undo the custom-slot shift: with showCustom, position 3 reads colors.get(2).
        int color = colors.get(position - (showCustom ? 1 : 0));
        holder.circle.setColor(color);
        holder.editIcon.setVisibility(View.GONE);
    }

    // total number of items
    @Override
    public int getItemCount() {
        return colors.size() + (showCustom ? 1 : 0);
    }

    public int getItem(int position) {
        if (position == 0 && showCustom) {
            return customColor;
        }
        return colors.get(position - (showCustom ? 1 : 0));
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        CircleButton circle;
        ImageView editIcon;
        View select;

        ViewHolder(View itemView) {
            super(itemView);
            circle = itemView.findViewById(R.id.circle);
            circle.setOnClickListener(this);
            editIcon = itemView.findViewById(R.id.editIcon);
            select = itemView.findViewById(R.id.select);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) {
                int position = getAdapterPosition();
                // getAdapterPosition is negative while the item is being removed or is not yet
                // laid out, so such clicks are dropped.
                if (position >= 0) {
                    mClickListener.onItemClick(view, position);
                }
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the owner to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Linear search using Integer equality that returns the shifted position of the first match;
     * it returns 0 when nothing matches, which with showCustom is the custom slot.
     */
    public int colorToPos(int color) {
        for (int i = 0; i < colors.size(); i++) {
            if (colors.get(i).equals(color)) {
                return i + (showCustom ? 1 : 0);
            }
        }
        return 0;
    }

    public void setCustomColor(int customColor) {
        this.customColor = customColor;
        notifyDataSetChanged();
    }

    /**
     * Takes a list index, not an adapter position: with showCustom, setSelected(2) selects adapter
     * position 3.
     */
    public void setSelected(int position) {
        this.selectedItem = position + (showCustom ? 1 : 0);
        notifyDataSetChanged();
    }

    public void setSelectedCustom() {
        // Position 0 is the custom slot only when showCustom is set; otherwise this selects the
        // first list color.
        this.selectedItem = 0;
        notifyDataSetChanged();
    }

}
