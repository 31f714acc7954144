/*
 * Lists every font name from FontManager as buttons, tinting the selected one with the secondary
 * color and the rest with the primary color. The selection is a single index that can be set
 * directly or looked up by font name. Taps report the adapter position to an optional listener.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;

public class FontAdapter extends RecyclerView.Adapter<FontAdapter.ViewHolder> {
    private String[] fontNames;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Index of the highlighted font. As an int field it starts at 0, so the first font is
     * highlighted until setSelected runs.
     */
    int selected;
    Context context;

    FontAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.fontNames = FontManager.getAllFonts();
        this.context = context;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.editor_font_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(fontNames[position]);
        if (selected == position) {
            holder.textView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorSecondary)));
        } else {
            holder.textView.setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(context, R.color.colorPrimary)));
        }
    }

    @Override
    public int getItemCount() {
        return fontNames.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        MaterialButton textView;

        ViewHolder(View itemView) {
            super(itemView);
            textView = itemView.findViewById(R.id.font);
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Taps made before a listener is set are ignored.
            if (mClickListener != null) {
                int pos = getAdapterPosition();
                // getAdapterPosition is negative while the item has no valid position, such as
                // during a data change, so such taps are dropped.
                if (pos >= 0) mClickListener.onItemClick(view, pos);
            }
        }
    }

    public String getItem(int index) {
        return fontNames[index];
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    public void setSelected(int selected) {
        this.selected = selected;
        // A full rebind updates the tint on both the previously selected item and the newly
        // selected one.
        notifyDataSetChanged();
    }

    /**
     * Linear search by exact name. An unknown or null name falls back to 0, the first font.
     */
    public int fontNameToPos(String fontName) {
        for (int i = 0; i < fontNames.length; i++) {
            if (fontNames[i].equals(fontName)) return i;
        }
        return 0;
    }

    public void selectFontName(String fontName) {
        setSelected(fontNameToPos(fontName));
    }
}
