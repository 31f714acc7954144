package com.ixvofen.pinreel.ui.mainScreen.search;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.TemplateCategory;

import java.util.List;

/**
 * Grid of template categories. Each cell shows the category name on a background colour that
 * cycles through the category_colors array.
 */
public class CategoryAdapter extends RecyclerView.Adapter<CategoryAdapter.ViewHolder> {


    private List<TemplateCategory> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    String[] colors;

    // data is passed into the constructor
    public CategoryAdapter(Context context, List<TemplateCategory> items) {
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        // Read once here. The array must be non-empty and each entry must be accepted by
        // Color.parseColor, or binding throws.
        colors = context.getResources().getStringArray(R.array.category_colors);
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_category, parent, false);
        return new ViewHolder(view);
    }

    // binds the name and a cycling background color to each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.name.setText(items.get(position).name);
        // The colours wrap around by position. With 5 colours, position 7 uses colors[2].
        holder.card.setCardBackgroundColor(Color.parseColor(colors[position % colors.length]));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        CardView card;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);

            card = itemView.findViewById(R.id.card);
            card.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition gives -1 while the item is being removed or is not yet laid out.
            // Ignoring that click avoids an out-of-range get.
            if (position < 0)
                return;
            if (mClickListener != null)
                mClickListener.onItemClick(view, position, getItem(position));
        }
    }

    // convenience method for getting data at click position
    public TemplateCategory getItem(int id) {
        return items.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, TemplateCategory item);
    }
}
