/*
 * Adapter for a palette list followed by an add button. getItemCount is one more than the palette
 * count, and any position at or past the list size gets the NEW view type. Each palette row shows
 * five color swatches. Tapping a swatch reports the row, swatch index and color, the options icon
 * reports the palette, and the add card calls onNewPalette, all through one ItemClickListener.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Palette;

import java.util.ArrayList;
import java.util.List;

public class MyPaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType; NEW marks the add button row.
     */
    protected static int NORMAL_ITEM = 1;
    protected static int NEW = 0;
    private List<Palette> palettes = new ArrayList<>();
    private LayoutInflater mInflater;
    private MyPaletteAdapter.ItemClickListener mClickListener;

    MyPaletteAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    // sets the palettes to show
    public void setPalettes(List<Palette> palettes) {
        // A null list is ignored and the previous palettes stay, but the view is still refreshed.
        if (palettes != null)
            this.palettes = palettes;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With three palettes, positions 0 to 2 are palette rows and position 3 is the add button.
        if (position >= palettes.size()) {
            return NEW;
        } else
            return NORMAL_ITEM;

    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = null;
        // Create a new view, which defines the UI of the list item

        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == NEW) {
            view = inflater.inflate(R.layout.item_palette_new, parent, false);
            return new MyPaletteAdapter.NewViewHolder(view);
        } else {
            view = inflater.inflate(R.layout.item_palette, parent, false);
            return new MyPaletteAdapter.PaletteViewHolder(view);
        }
    }


    // binds the data to the view holder
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NewViewHolder) {
            NewViewHolder viewHolder = (NewViewHolder) holder;
        } else {
            // Each palette's colors array needs at least five entries, one per swatch.
            PaletteViewHolder viewHolder = (PaletteViewHolder) holder;
            for (int i = 0; i < 5; i++) {
                viewHolder.colors[i].setBackgroundColor(palettes.get(position).colors[i]);
            }
        }
    }


    // gets the number of palettes plus the add button
    @Override
    public int getItemCount() {
        // The extra item is the add button at the end of the list.
        return palettes.size() + 1;
    }

    // convenience method for getting data at click position
    public Palette getItem(int id) {
        // Returns null for the add button position, since it has no palette behind it.
        if (id >= palettes.size()) return null;
        return palettes.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(MyPaletteAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // stores and recycles views as they are scrolled off screen
    public class PaletteViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout[] colors = new RelativeLayout[5];
        ImageView optionsImageView;


        PaletteViewHolder(View itemView) {
            super(itemView);
            optionsImageView = itemView.findViewById(R.id.options);
            colors[0] = itemView.findViewById(R.id.color1);
            colors[1] = itemView.findViewById(R.id.color2);
            colors[2] = itemView.findViewById(R.id.color3);
            colors[3] = itemView.findViewById(R.id.color4);
            colors[4] = itemView.findViewById(R.id.color5);

            for (int i = 0; i < 5; i++) {
                // The tag holds the swatch index, so the same listener code serves all five
                // swatches and reads back which one was tapped.
                colors[i].setTag(i);
                colors[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int id = (Integer) view.getTag();
                        if (mClickListener != null) {
                            // getAdapterPosition is negative when the holder has no current
                            // position, so such clicks are dropped instead of indexing the list.
                            int position = getAdapterPosition();
                            if (position >= 0) {
                                mClickListener.onItemClick(view, position, id, palettes.get(position).colors[id]);
                            }

                        }
                    }
                });
            }
            optionsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mClickListener.onPaletteOptionsClick(getAdapterPosition(), palettes.get(getAdapterPosition()));
                }
            });
        }

    }

    // add button holder
    public class NewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialCardView palette;

        NewViewHolder(View itemView) {
            super(itemView);

            palette = itemView.findViewById(R.id.palette);
            palette.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Ignored when no listener has been set.
            if (mClickListener != null)
                mClickListener.onNewPalette();
        }
    }


    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * id is the swatch index from 0 to 4, and color is the value stored at that index of the
         * palette at position.
         */
        void onItemClick(View view, int position, int id, int color);

        void onPaletteOptionsClick(int position, Palette palette);

        void onNewPalette();
    }
}
