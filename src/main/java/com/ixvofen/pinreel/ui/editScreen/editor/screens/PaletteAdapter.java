/*
 * Feeds a RecyclerView with palettes, each row showing five colour swatches and an options icon.
 * setPalettes swaps in a list and redraws every row, and onBindViewHolder paints the swatches from
 * the palette at that row. Click listeners are attached once per ViewHolder and look up the
 * palette by adapter position when tapped, not when bound. Clicks go to the one ItemClickListener
 * given through setClickListener.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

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

    /**
     * Starts empty, so getItemCount returns 0 before the first setPalettes call.
     */
    private List<Palette> palettes = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    PaletteAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list keeps the current list, but all rows are still redrawn. A non-null list is
     * stored by reference, not copied.
     */
    public void setPalettes(List<Palette> palettes) {
        if (palettes != null) {
            this.palettes = palettes;
        }
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_palette, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(ViewHolder holder, final int position) {
        // Each palette must hold at least five colours; colour i goes to swatch color(i+1).
        for (int i = 0; i < 5; i++) {
            holder.colors[i].setBackgroundColor(palettes.get(position).colors[i]);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return palettes.size();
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
            // The tag stores the swatch index, so one listener body can tell which of the five
            // swatches was tapped. The loop variable cannot be captured because it is not
            // effectively final.
            for (int i = 0; i < 5; i++) {
                colors[i].setTag(i);
                colors[i].setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        int i = (int) view.getTag();
                        // With no listener set, the tap is dropped. The position is read at click
                        // time, so a recycled holder reports the row it currently shows.
                        if (mClickListener != null)
                            mClickListener.onItemClick(view, getAdapterPosition(), i, palettes.get(getAdapterPosition()).colors[i]);
                    }
                });

            }

            optionsImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null)
                        mClickListener.onPaletteOptionsClick(getAdapterPosition(), palettes.get(getAdapterPosition()));
                }
            });
        }

    }

    /**
     * id is a list index; an index outside the list makes List.get throw
     * IndexOutOfBoundsException.
     */
    public Palette getItem(int id) {
        return palettes.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * onItemClick receives the row, the swatch index 0–4 and that swatch's colour;
     * onPaletteOptionsClick receives the row and its whole palette.
     */
    public interface ItemClickListener {
        void onItemClick(View view, int position, int colorIndex, int color);

        void onPaletteOptionsClick(int position, Palette palette);
    }
}
