/*
 * Shows a list of palettes, each as a row of five color swatches plus an options icon, with no
 * extra card. Swatch taps report the row's position, the swatch index and that swatch's color to
 * the ItemClickListener, and the options icon reports the position and palette. Rows are inflated
 * with the inflater built from the constructor's context and read from the list last given to
 * setPalettes.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Palette;

import java.util.ArrayList;
import java.util.List;

public class PaletteAdapter extends RecyclerView.Adapter<PaletteAdapter.ViewHolder> {

    private List<Palette> palettes = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public PaletteAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = mInflater.inflate(R.layout.item_palette, parent, false);
        return new ViewHolder(root);
    }


    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Each palette must hold at least five colors; swatch i takes colors[i].
        for (int i = 0; i < 5; i++) {
            holder.colors[i].setBackgroundColor(palettes.get(position).colors[i]);
        }
    }


    // total number of rows
    @Override
    public int getItemCount() {
        // Exactly one row per palette; an empty list shows no rows.
        return palettes.size();
    }

    // convenience method for getting data at click position
    public Palette getItem(int id) {
        // Position maps straight to the list index, as there is no extra row to skip.
        return palettes.get(id);
    }




    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView optionsImageView;
        RelativeLayout[] colors = new RelativeLayout[5];

        ViewHolder(View itemView) {
            super(itemView);
            optionsImageView = itemView.findViewById(R.id.options);

            colors[0] = itemView.findViewById(R.id.color1);
            colors[1] = itemView.findViewById(R.id.color2);
            colors[2] = itemView.findViewById(R.id.color3);
            colors[3] = itemView.findViewById(R.id.color4);
            colors[4] = itemView.findViewById(R.id.color5);
            for (int i = 0; i < 5; i++) {
                // The tag is the swatch index 0 to 4, which the click listener reads back to pick
                // the color.
                colors[i].setTag(i);
                colors[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // A negative position (NO_POSITION) means the row is no longer bound, so
                        // the tap is ignored before the list is indexed.
                        int position = ViewHolder.this.getAdapterPosition();
                        if(position < 0) return;
                        int tag = (int) view.getTag();
                        if (mClickListener != null) {
                            mClickListener.onItemClick(view, position, tag, palettes.get(position).colors[tag]);
                        }
                    }
                });
            }
            optionsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    int position = ViewHolder.this.getAdapterPosition();
                    if(position < 0) return;
                    mClickListener.onPaletteOptionsClick(position, palettes.get(position));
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
    }

    /**
     * Null leaves the current palettes in place; a non-null list is kept by reference, and all
     * rows are refreshed in both cases.
     */
    public void setPalettes(List<Palette> palettes) {
        if(palettes != null)this.palettes = palettes;
        notifyDataSetChanged();
    }
}
