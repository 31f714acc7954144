/*
 * Shows music categories as a horizontal row of tags with one fixed Custom tag in front, so
 * adapter row r maps to category r - 1. The highlighted tag is tracked by a category index, not a
 * row index. Taps go to an ItemClickListener: the Custom tag calls onCustom, any other tag calls
 * onItemClick with the category and its index. The adapter does not change the highlight on a tap;
 * the listener has to call select.
 */
package com.ixvofen.pinreel.ui.editScreen.musicfinder;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.MusicCategory;

import java.util.ArrayList;
import java.util.List;

public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {
    Context context;
    private List<MusicCategory> items = new ArrayList<>();
    /**
     * Category index of the highlighted tag, not a row; 0 is the first real category, drawn in row
     * 1.
     */
    private int selected = 0;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    public CategoryAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list and redraws every row; the selected index stays as it was.
     */
    public void setItems(List<MusicCategory> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_music_category_tag, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(@NonNull ViewHolder viewHolder, int position) {
        // Row 0 never reads items, so it still renders when the list is empty.
        if (position == 0) {//Custom tag
            viewHolder.text.setText(R.string.custom);
            viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.colorSecondary));
            viewHolder.back.setBackgroundResource(R.drawable.add_element_tag_background_highlighted);
            viewHolder.addIcon.setVisibility(View.VISIBLE);
        } else {

            viewHolder.addIcon.setVisibility(View.GONE);
            // Converts the row to a category index: row 3 shows items[2] and is highlighted when
            // selected is 2.
            position = position - 1;
            viewHolder.text.setText(items.get(position).name);
            if (selected == position) {
                viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimary));
                viewHolder.back.setBackgroundResource(R.drawable.add_element_tag_background_selected);
            } else {
                viewHolder.text.setTextColor(ContextCompat.getColor(context, R.color.textOnPrimaryMedium));
                viewHolder.back.setBackgroundResource(R.drawable.add_element_tag_background);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One extra row for the Custom tag: 3 categories give 4 rows, and an empty list gives 1.
        return items.size() + 1;
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        LinearLayout back;
        ImageView addIcon;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
            back = itemView.findViewById(R.id.back);
            addIcon = itemView.findViewById(R.id.addIcon);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition is negative (RecyclerView.NO_POSITION) while the holder's
            // position is unknown, such as during a pending update; those taps are dropped.
            if (position < 0) {
                return;
            }
            // With no listener, taps are ignored. With 3 categories, a tap on row 2 calls
            // onItemClick(items.get(1), 1).
            if (mClickListener != null) {
                if (position == 0){//custom tag
                    mClickListener.onCustom();
                }else {
                    mClickListener.onItemClick(items.get(position-1), position-1);
                }
            }
        }
    }

    // returns the category at the given index of the category list
    public MusicCategory getItem(int position) {
        // Takes a category index, unlike the row positions RecyclerView uses.
        return items.get(position);
    }

    /**
     * Redraws all rows so the old tag loses its highlight and tag i gains it; i is a category
     * index.
     */
    public void select(int i) {
        selected = i;
        notifyDataSetChanged();
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // implemented by the owner to respond to click events
    public interface ItemClickListener {
        void onItemClick(MusicCategory category, int position);

        void onCustom();
    }
}
