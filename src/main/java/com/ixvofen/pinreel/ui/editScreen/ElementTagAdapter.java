/*
 * Supplies tag chips to a RecyclerView: a synthetic All chip at row 0 followed by the given tags,
 * with one row drawn as selected. Clicks report the raw row position to ItemClickListener, and the
 * listener moves the highlight by calling select, which repaints every row. Row positions
 * therefore run one ahead of list indexes: with items [A, B] the rows are All, A, B.
 */
package com.ixvofen.pinreel.ui.editScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.ElementTag;

import java.util.ArrayList;
import java.util.List;

public class ElementTagAdapter extends RecyclerView.Adapter<ElementTagAdapter.ViewHolder> {
    private List<ElementTag> items = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Row position of the highlighted chip; 0 is the All chip, which is selected by default.
     */
    private int selected = 0;
    Context context;

    public ElementTagAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * The given list is kept as is, not copied, and every row is redrawn.
     */
    public void setItems(List<ElementTag> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_music_category_tag, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Row 0 has no backing item, so tags are read at position - 1: row 2 binds items.get(1).
        if (position == 0) {
            holder.text.setText(context.getString(R.string.all));
        } else {
            holder.text.setText(items.get(position - 1).name);
        }
        if (selected == position) {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimary));
            holder.back.setBackgroundResource(R.drawable.add_element_tag_background_selected);
        } else {
            holder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryMedium));
            holder.back.setBackgroundResource(R.drawable.add_element_tag_background);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One extra row for All, so an empty tag list still shows a single chip.
        return items.size() + 1;
    }

    /**
     * Takes a list index, not a row position; for a clicked row p greater than 0 the tag is
     * getItem(p - 1).
     */
    public ElementTag getItem(int position) {
        return items.get(position);
    }

    /**
     * notifyDataSetChanged rebinds all rows, so the old highlight is cleared as the new one is
     * drawn.
     */
    public void select(int position) {
        selected = position;
        notifyDataSetChanged();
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
            int position = getAdapterPosition();
            // getAdapterPosition gives NO_POSITION (-1) while a row is being removed or rebound,
            // and such clicks are dropped.
            if (position < 0) return;
            if (mClickListener != null) mClickListener.onItemClick(position);
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(int position);
    }
}
