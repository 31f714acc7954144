package com.ixvofen.pinreel.ui.editScreen.exportPremium;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;

/**
 * Shows premium element names as plain text rows and reports a click on a row by its position.
 */
public class PremiumElementsAdapter extends RecyclerView.Adapter<PremiumElementsAdapter.ViewHolder> {
    Context context;
    /**
     * Starts empty so getItemCount returns 0 before setItems is called.
     */
    private String[] items = new String[0];
    private LayoutInflater mInflater;
    private int selected = 0;

    // data is passed into the constructor
    public PremiumElementsAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Replaces the whole array and redraws every row. The array must not be null, since
     * getItemCount reads its length.
     */
    public void setItems(String[] items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public PremiumElementsAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_premium_element, parent, false);
        return new PremiumElementsAdapter.ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(PremiumElementsAdapter.ViewHolder holder, int position) {
        holder.text.setText(items[position]);
    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.length;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        LinearLayout back;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            back = itemView.findViewById(R.id.back);
        }

        @Override
        public void onClick(View view) {
            // Returns NO_POSITION (-1) while the row is being removed or the data is changing, so
            // such a click is dropped rather than reported.
            int pos = getAdapterPosition();
            if (pos < 0) {
                //Invalid position
                return;
            }
            if (mClickListener != null) mClickListener.onItemClick(pos);
        }
    }


    // returns the item at the given position
    public String getItem(int id) {
        // There is no bounds check: an id outside 0..length-1 throws
        // ArrayIndexOutOfBoundsException.
        return items[id];
    }


    public void select(int index) {
        selected = index;
        notifyDataSetChanged();
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(int position);
    }

    private ItemClickListener mClickListener;

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }
}
