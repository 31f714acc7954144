/*
 * Lists EditBtn entries in a RecyclerView, each shown as a label and an icon, and reports which
 * one is tapped. setBtns must be called before the RecyclerView asks for the item count, because
 * items starts out null. All rows share one view type, so every holder is a NormalViewHolder.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen.EditBtn;

import java.util.List;

public class HomeButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<EditBtn> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private int selected = 1;
    Activity activity;

    public HomeButtonAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Replaces the list reference and redraws every row.
     */
    public void setBtns(List<EditBtn> btns) {
        this.items = btns;
        notifyDataSetChanged();
    }

    /**
     * On a click it passes both the position and its EditBtn, so the listener does not have to
     * look the entry up.
     */
    public class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView icon;

        NormalViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // A row with no adapter position (-1, during removal or rebinding) ignores the click.
            if (position < 0) return;
            if (mClickListener != null)
                mClickListener.onItemClick(position, getItem(position));
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the parent's context, so each row takes on the RecyclerView's theme.
        LayoutInflater mInflater = LayoutInflater.from(parent.getContext());
        return new NormalViewHolder(mInflater.inflate(R.layout.item_home_edit_btn, parent, false));
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because getItemViewType always returns 0 and onCreateViewHolder creates
        // only NormalViewHolder.
        NormalViewHolder h = (NormalViewHolder) holder;
        h.name.setText(items.get(position).name);
        h.icon.setImageResource(items.get(position).imgRes);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public EditBtn getItem(int position) {
        return items.get(position);
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(int position, EditBtn btn);
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }
}
