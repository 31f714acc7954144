/*
 * Feeds a list of Tag names into a RecyclerView and highlights one row as selected. The host
 * supplies tags through setItems and receives row clicks, with the clicked position, through
 * ItemClickListener. It then calls select to move the highlight, because clicking alone never
 * changes the selection. Both setItems and select redraw every row.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Tag;

import java.util.ArrayList;
import java.util.List;

public class TagAdapter extends RecyclerView.Adapter<TagAdapter.ViewHolder> {

    /**
     * Starts empty, so getItemCount returns 0 until setItems is called; setItems stores the
     * caller's list reference directly.
     */
    private List<Tag> items = new ArrayList();
    /**
     * Position of the highlighted row; it defaults to the first tag and is never checked against
     * the list size.
     */
    private int selected =0;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;

    public TagAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setItems(List<Tag> items){
        this.items=items;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public TagAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_tag, parent, false);
        return new TagAdapter.ViewHolder(view);
    }

    // binds the data to TextView in each row
    @Override
    public void onBindViewHolder(TagAdapter.ViewHolder holder, int position) {
        holder.text.setText(items.get(position).getName());
        // The row and its text both receive the selected state, so each can style itself from it;
        // rows not at selected are explicitly cleared because holders are reused.
        holder.itemView.setSelected(position == selected);
        holder.text.setSelected(position == selected);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            // A negative position means the holder is no longer bound to an item, so the click is
            // dropped.
            if(pos<0){
                return;
            }
            if (mClickListener != null) mClickListener.onItemClick(view, pos);
        }
    }

    // convenience method for getting data at click position
    public Tag getItem(int id) {
        return items.get(id);
    }

    public void select(int position) {
        selected=position;
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }
}
