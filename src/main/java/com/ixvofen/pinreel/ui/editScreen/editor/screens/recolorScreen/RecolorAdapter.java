/*
 * Shows two lists of five-color palettes in one RecyclerView: the user's own palettes first, then
 * a single divider row, then the general palettes. Positions are mapped onto the two lists by
 * getItemViewType and getItem, which use the same arithmetic. getItemCount always adds one for the
 * divider, so rows must be read through these methods rather than by indexing the lists directly.
 * Each list setter swaps in the new list and rebinds every row. A tap on a palette row is turned
 * into a Palette through getItem and handed to the registered listener.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.recolorScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.card.MaterialCardView;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Palette;

import java.util.ArrayList;
import java.util.List;

public class RecolorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View-type codes returned by getItemViewType. MY and NORMAL_ITEM both inflate the same
     * palette layout; only LINE uses the divider layout.
     */
    protected static int LINE = 2;
    protected static int MY = 0;
    protected static int NORMAL_ITEM = 1;

    private ItemClickListener mClickListener;
    private List<Palette> myPalettes = new ArrayList<>();
    private List<Palette> palettes = new ArrayList<>();
    private LayoutInflater mInflater;

    RecolorAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
    }

    /**
     * A null list leaves the current one in place, but the adapter still rebinds all rows.
     */
    public void setMyPalettes(List<Palette> items) {
        if (items != null) {
            myPalettes = items;
        }
        notifyDataSetChanged();
    }

    public void setPalettes(List<Palette> items) {
        if (items != null) {
            palettes = items;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With 2 own palettes and 3 general ones, positions 0 and 1 are MY, position 2 is the
        // divider and positions 3 to 5 are NORMAL_ITEM. With no own palettes, the divider sits at
        // position 0.
        if(position<myPalettes.size()){
            return MY;
        }
        else if(position==myPalettes.size()){
            return LINE;
        }else {
            return NORMAL_ITEM;
        }
    }
    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());

        if(viewType==LINE){
            return new LineViewHolder(layoutInflater.inflate(R.layout.item_vertical_divider, parent, false));

        }
        else if(viewType == MY){
            return new PaletteViewHolder(layoutInflater.inflate(R.layout.item_recolor_palette, parent, false));
        }else {
            return new PaletteViewHolder(layoutInflater.inflate(R.layout.item_recolor_palette, parent, false));
        }
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if(holder instanceof LineViewHolder){
            LineViewHolder myHolder=(LineViewHolder)holder;
            // The divider row always exists, so it is hidden rather than removed when there are no
            // own palettes to separate.
            if(myPalettes.size()==0) {
                myHolder.line.setVisibility(View.GONE);
            }else{
                myHolder.line.setVisibility(View.VISIBLE);
            }
        }
        else{
            // getItem returns null only for the divider index, which is handled in the branch
            // above, so this return is a guard.
            Palette palette = getItem(position);
            if (palette == null) return;
            PaletteViewHolder myHolder=(PaletteViewHolder) holder;
            // Expects each palette to carry at least five colors, one for each color cell in the
            // row.
            for(int i=0;i<5;i++) {
                myHolder.colors[i].setBackgroundColor(palette.colors[i]);
            }

            // Titles are reset first because a recycled holder may still show a title from an
            // earlier position.
            myHolder.title.setVisibility(View.GONE);
            // Position 0 is a palette only when the user has own palettes, so the brand-kit
            // heading appears only then. Position myPalettes.size()+1 is the first general
            // palette, for example 3 when there are 2 own palettes.
            if(position==0){
                myHolder.title.setText(R.string.brand_kit);
                myHolder.title.setVisibility(View.VISIBLE);
            }
            else if(position==myPalettes.size()+1){
                myHolder.title.setText(R.string.popular);
                myHolder.title.setVisibility(View.VISIBLE);
            }
        }

    }

    // total number of cells
    @Override
    public int getItemCount() {
        // The extra one is the divider row, so an adapter with both lists empty still reports one
        // item.
        return palettes.size()+myPalettes.size()+1;
    }

    // stores and recycles views as they are scrolled off screen
    public class PaletteViewHolder extends RecyclerView.ViewHolder{

        TextView title;
        RelativeLayout[] colors=new RelativeLayout[5];
        MaterialCardView back;

        PaletteViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            colors[0] = itemView.findViewById(R.id.color1);
            colors[1] = itemView.findViewById(R.id.color2);
            colors[2] = itemView.findViewById(R.id.color3);
            colors[3] = itemView.findViewById(R.id.color4);
            colors[4] = itemView.findViewById(R.id.color5);
            back = itemView.findViewById(R.id.palette);
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mClickListener != null){
                        int pos = getAdapterPosition();
                        // getAdapterPosition returns -1 (RecyclerView.NO_POSITION) while the row
                        // has no settled position, so such taps are dropped.
                        if(pos >= 0) {
                            mClickListener.onPaletteTap(getAdapterPosition(), getItem(pos));
                        }
                    }
                }
            });
        }

    }



    // stores and recycles views as they are scrolled off screen
    public class LineViewHolder extends RecyclerView.ViewHolder{

        View line;

        LineViewHolder(View itemView) {
            super(itemView);
            line = itemView.findViewById(R.id.line);
        }

    }

    // convenience method for getting data at click position
    public Palette getItem(int id) {
        if(id<myPalettes.size()){
            return myPalettes.get(id);
        }
        else if(id==myPalettes.size()){
            return null;
        }
        else {
            // Subtracts the own palettes and the divider: with 2 own palettes, position 3 maps to
            // palettes.get(0).
            return palettes.get(id - (myPalettes.size() + 1));
        }
    }


    // implemented by the owner to respond to palette taps
    public interface ItemClickListener {
        void onPaletteTap(int position, Palette palette);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
