/*
 * Grid adapter for choosing a font, with one row per name from FontManager.getAllFonts. Each row
 * shows a preview image that Glide loads from a remote file named after the font. The adapter
 * keeps a single selected index that decides which row gets the highlighted background;
 * setSelected and selectFontName change it and rebind every row. Taps report the adapter position
 * to the listener, and getItem turns that position back into the font name.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {

    private String[] fontNames;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Defaults to 0, so the first font is highlighted until a selection is set.
     */
    int selected;

    Context context;

    FontAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.fontNames = FontManager.getAllFonts();
        this.context=context;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.editor_font_item, parent, false);
        return new ViewHolder(view);
    }

    // loads the font preview into each row and highlights the selected one
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The preview address is the font name with a .jpg suffix appended to a fixed base path,
        // and Glide loads it asynchronously into the row.
        Glide.with(context).load("https://cdn.example/app-resources/fonts/"+ fontNames[position]+".jpg").into(holder.fontImg);
        // Both branches set a background, so a recycled row never keeps the highlight from an
        // earlier position.
        if(selected==position){
            holder.fontImg.setBackgroundResource(R.drawable.font_background_highlighted);
        }
        else{
            holder.fontImg.setBackgroundResource(R.drawable.font_background);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return fontNames.length;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        RelativeLayout back;
        ImageView fontImg;

        ViewHolder(View itemView) {
            super(itemView);
            back = itemView.findViewById(R.id.back);
            fontImg = itemView.findViewById(R.id.fontImg);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null){
                int pos = getAdapterPosition();
               // Taps on a row whose position is not currently known (-1) are ignored.
               if(pos >= 0) {
                   mClickListener.onItemClick(view, pos);
               }
            }

        }
    }

    // convenience method for getting data at click position
    public String getItem(int id) {
        // Throws ArrayIndexOutOfBoundsException for a position outside the font list.
        return fontNames[id];
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the owner to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setSelected(int index){
        selected=index;
        // Rebinds every row so the old highlight is cleared and the new one drawn.
        notifyDataSetChanged();
    }

    /**
     * Linear search that returns the first exact match. A name not in the list, including null,
     * gives 0, so the first font is selected instead.
     */
    public int fontNameToPos(String fontName){
        for(int i = 0; i< fontNames.length; i++){
            if(fontNames[i].equals(fontName)){
                return i;
            }
        }
        return 0;
    }

    public void selectFontName(String fontName){
        setSelected(fontNameToPos(fontName));
    }
}
