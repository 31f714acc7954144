/*
 * Shows saved palettes as rows of five color swatches, followed by one extra card for creating a
 * new palette. The view type chooses the layout: positions inside the palette list are
 * NORMAL_ITEM, the single position after them is NEW. Swatch taps report the palette index, swatch
 * index and color; the options icon reports the palette; the new card calls onNewPalette, all
 * through the listener from setClickListener. The list from setPalettes is read at click time as
 * well as at bind time.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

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
     * View-type codes returned by getItemViewType and checked in onCreateViewHolder to choose the
     * layout.
     */
    protected static int NORMAL_ITEM = 1;
    protected static int NEW = 0;

    private List<Palette> palettes = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    MyPaletteAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        if (viewType == NEW) {
            View root = inflater.inflate(R.layout.item_palette_new, parent, false);
            return new NewViewHolder(root);
        } else {
            View root = inflater.inflate(R.layout.item_palette, parent, false);
            return new PaletteViewHolder(root);
        }

    }


    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // The new-palette card shows no per-palette data, so nothing is bound for it.
        if (holder instanceof NewViewHolder) {
            NewViewHolder newViewHolder = (NewViewHolder) holder;
        } else {
            final PaletteViewHolder paletteViewHolder = (PaletteViewHolder) holder;
            // Assumes each palette has at least five colors; swatch i shows colors[i].
            for (int i = 0; i < 5; i++) {
                paletteViewHolder.colors[i].setBackgroundColor(palettes.get(position).colors[i]);
            }
        }
    }


    // total number of rows
    @Override
    public int getItemCount() {
        // One extra position for the new-palette card: three palettes give four rows, and position
        // 3 is NEW.
        return palettes.size() + 1;
    }


    @Override
    public int getItemViewType(int position) {
        if (position >= palettes.size()) {
            return NEW;
        }
        return NORMAL_ITEM;
    }

    // convenience method for getting data at click position
    public Palette getItem(int id) {
        // The new-palette position has no palette, so callers receive null and must check for it.
        if (id >= palettes.size()) {
            //new palette
            return null;
        }
        return palettes.get(id);
    }

    /**
     * New palette View holder
     */
    public class NewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialCardView palette;

        NewViewHolder(View itemView) {
            super(itemView);
            palette = itemView.findViewById(R.id.palette);
            palette.setOnClickListener(NewViewHolder.this);
        }

        @Override
        public void onClick(View view) {
            // Taps made before a listener is set are dropped.
            if (mClickListener != null) {
                mClickListener.onNewPalette();
            }
        }
    }


    /**
     * Palette View holder
     */
    public class PaletteViewHolder extends RecyclerView.ViewHolder {
        ImageView optionsImageView;
        RelativeLayout[] colors = new RelativeLayout[5];

        PaletteViewHolder(View itemView) {
            super(itemView);
            optionsImageView = itemView.findViewById(R.id.options);

            colors[0] = itemView.findViewById(R.id.color1);
            colors[1] = itemView.findViewById(R.id.color2);
            colors[2] = itemView.findViewById(R.id.color3);
            colors[3] = itemView.findViewById(R.id.color4);
            colors[4] = itemView.findViewById(R.id.color5);
            for (int i = 0; i < 5; i++) {
                // The tag records which of the five swatches this is, so the shared listener can
                // read the swatch index back from the tapped view.
                colors[i].setTag(i);
                colors[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int tag = (int) view.getTag();
                        if (mClickListener != null) {
                            // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while the
                            // holder is unbound or being removed, so such taps stop here instead
                            // of indexing the list.
                            int position = PaletteViewHolder.this.getAdapterPosition();
                            if (position < 0) return;
                            mClickListener.onItemClick(view, position, tag, palettes.get(position).colors[tag]);
                        }
                    }
                });
            }
            optionsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = PaletteViewHolder.this.getAdapterPosition();
                    if (position < 0) return;
                    mClickListener.onPaletteOptionsClick(PaletteViewHolder.this.getAdapterPosition(), palettes.get(position));
                }
            });

        }

    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int paletteIndex, int colorIndex, int color);

        void onPaletteOptionsClick(int position, Palette palette);

        void onNewPalette();
    }

    /**
     * A null list keeps the current palettes; otherwise the adapter keeps the caller's list
     * object, not a copy, and all rows are refreshed in both cases.
     */
    public void setPalettes(List<Palette> palettes) {
        if (palettes != null) this.palettes = palettes;
        notifyDataSetChanged();
    }
}
