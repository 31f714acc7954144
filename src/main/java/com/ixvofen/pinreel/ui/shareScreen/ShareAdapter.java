/*
 * Feeds a horizontal RecyclerView with share buttons built from ShareItem objects. ShareActivity
 * replaces the whole list with setItems whenever the preview changes. Each bind sets the item's
 * label and icon, and tints the icon when the item asks for it. A tap on a row is forwarded, with
 * its current position, to the single ItemClickListener the activity registers.
 */
package com.ixvofen.pinreel.ui.shareScreen;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;

import java.util.ArrayList;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View type codes returned by getItemViewType: position 0 gets SPECIAL and every other row
     * gets NORMAL_ITEM. onCreateViewHolder builds the same layout and the same ViewHolder for
     * both.
     */
    protected static int SPECIAL = 0;
    protected static int NORMAL_ITEM = 1;
    Context context;

    private List<ShareItem> items = new ArrayList<>();
    private int selected = 0;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public ShareAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    // replaces the shown items
    public void setItems(List<ShareItem> items) {
        // The list is kept as given and every row is rebound, since the new list may differ in
        // length and order.
        this.items = items;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        mInflater.inflate(R.layout.item_main_design_size, parent, false);
        if (viewType == SPECIAL) {
            return new ShareAdapter.ViewHolder(mInflater.inflate(R.layout.item_share_btn, parent, false));
        }
        return new ShareAdapter.ViewHolder(mInflater.inflate(R.layout.item_share_btn, parent, false));
    }

    // binds the name and icon of each item
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder viewHolder = (ViewHolder) holder;
        viewHolder.text.setText(items.get(position).name);
        viewHolder.icon.setImageResource(items.get(position).iconRes);

        // The tint is reset for untinted items because holders are recycled: a row that once
        // showed a tinted icon would otherwise keep that tint.
        if(items.get(position).tintBlack){
            ImageViewCompat.setImageTintList(viewHolder.icon, ColorStateList.valueOf(ContextCompat.getColor(context, R.color.textOnPrimaryMain)));
        }else{
            ImageViewCompat.setImageTintList(viewHolder.icon, null);
        }

        boolean special = holder instanceof ShareAdapter.SpecialViewHolder;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return SPECIAL;
        }
        return NORMAL_ITEM;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * The index must be below getItemCount, or the list access throws.
     */
    public ShareItem getItem(int index) {
        return items.get(index);
    }

    /**
     * Stores the index and rebinds every row.
     */
    public void select(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        ImageView icon;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative when the holder is no longer bound to an item, for
            // example while it is being removed, so such taps are dropped instead of indexing the
            // list.
            int adapterPosition = getAdapterPosition();
            if (adapterPosition < 0) return;
            if (mClickListener != null) {
                mClickListener.onItemClick(items.get(adapterPosition), adapterPosition);
            }
        }
    }

    public class SpecialViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;

        SpecialViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition < 0) return;
            if (mClickListener != null) {
                mClickListener.onItemClick(items.get(adapterPosition), adapterPosition);
            }
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the caller to respond to click events
    public interface ItemClickListener {
        void onItemClick(ShareItem item, int position);
    }
}
