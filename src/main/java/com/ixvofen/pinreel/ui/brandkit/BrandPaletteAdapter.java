/*
 * Renders a list of palettes followed by one extra trailing row holding an add button. Positions
 * below palettes.size() are palette rows with five color swatches and a name, and the position
 * equal to that size is the add row. getItemCount is therefore size + 1, and an empty list still
 * shows the add row. Swatch taps, the options icon and the add button all report through the
 * single ItemClickListener given to setClickListener.
 */
package com.ixvofen.pinreel.ui.brandkit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Palette;

import java.util.ArrayList;
import java.util.List;

public class BrandPaletteAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values returned by getItemViewType and compared in onCreateViewHolder to pick the
     * layout.
     */
    protected static int NORMAL_ITEM = 1;
    protected static int NEW = 0;

    /**
     * Starts empty so the adapter shows just the add row before setPalettes is called; setPalettes
     * stores the caller's list itself rather than a copy.
     */
    private List<Palette> palettes = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    BrandPaletteAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * A null argument keeps the current list, but notifyDataSetChanged still runs, so the rows are
     * redrawn either way.
     */
    public void setPalettes(List<Palette> palettes) {
        if (palettes != null) {
            this.palettes = palettes;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        if (position >= this.palettes.size()) {
            return NEW;
        } else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        if (viewType == NEW) {
            View view = inflater.inflate(R.layout.item_brand_palette_new, parent, false);
            return new NewViewHolder(view);
        } else {
            View view = inflater.inflate(R.layout.item_brand_palette, parent, false);
            return new PaletteViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        // The add row has nothing to bind; its click handler is attached once when the holder is
        // created.
        if (viewHolder instanceof NewViewHolder) {
            NewViewHolder viewHolder1 = (NewViewHolder) viewHolder;

        } else {
            PaletteViewHolder viewHolder1 = (PaletteViewHolder) viewHolder;
            //colors
            for (int i = 0; i < 5; i++) {
                viewHolder1.colors[i].setBackgroundColor(palettes.get(position).colors[i]);
            }
            viewHolder1.nameTxt.setText(palettes.get(position).getName());
        }
    }

    @Override
    public int getItemCount() {
        return this.palettes.size() + 1;
    }

    /**
     * Returns null for the add row's position, since it has no palette behind it.
     */
    public Palette getItem(int position) {
        if (position >= this.palettes.size()) {
            return null;
        } else {
            return this.palettes.get(position);
        }
    }

    public class PaletteViewHolder extends RecyclerView.ViewHolder {
        RelativeLayout[] colors = new RelativeLayout[5];
        TextView nameTxt;
        ImageView optionsImageView;

        PaletteViewHolder(View itemView) {
            super(itemView);
            //find views
            optionsImageView = itemView.findViewById(R.id.options);
            nameTxt = itemView.findViewById(R.id.name);
            colors[0] = itemView.findViewById(R.id.color1);
            colors[1] = itemView.findViewById(R.id.color2);
            colors[2] = itemView.findViewById(R.id.color3);
            colors[3] = itemView.findViewById(R.id.color4);
            colors[4] = itemView.findViewById(R.id.color5);
            // Each swatch is tagged with its own index, so one listener shape can report which of
            // the five colors was tapped.
            int i = 0;
            //set clickListeners
            for (i = 0; i < 5; i++) {
                colors[i].setTag(i);
                colors[i].setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        int index = (int) v.getTag();
                        if (mClickListener != null) {
                            // The position is read at click time so it matches the row's current
                            // place; a negative value means the holder is no longer bound to a
                            // position, and the tap is dropped.
                            int pos = getAdapterPosition();
                            if (pos < 0) return;
                            // One swatch tap fires onItemClick with that color and then
                            // onPaletteTap with the whole palette.
                            mClickListener.onItemClick(v, pos, index, palettes.get(pos).colors[index]);
                            mClickListener.onPaletteTap(getAdapterPosition(), palettes.get(pos));
                        }
                    }
                });
            }
            optionsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Uses the same position check as the swatch taps before reporting the palette
                    // whose options icon was tapped.
                    int pos = getAdapterPosition();
                    if (pos < 0) return;
                    mClickListener.onPaletteOptionsClick(getAdapterPosition(), palettes.get(pos));
                }
            });
        }


    }

    public class NewViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        MaterialButton btn;

        NewViewHolder(View itemView) {
            super(itemView);
            //find views
            btn = itemView.findViewById(R.id.addBtn);

            //setonclick listener
            btn.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // The add button does nothing until a listener has been set.
            if (mClickListener != null) mClickListener.onNewPalette();
        }
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int pos, int index, int color);

        void onPaletteTap(int pos, Palette Palette);

        void onPaletteOptionsClick(int pos, Palette Palette);

        void onNewPalette();
    }

}
