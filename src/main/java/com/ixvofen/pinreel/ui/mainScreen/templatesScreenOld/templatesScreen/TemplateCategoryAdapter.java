/*
 * Shows templates grouped by category. Each outer row holds the category name, a view-all button
 * and a horizontal two-row grid of that category's templates. setItems replaces the categories and
 * sizes two per-row arrays. One caches a TemplateAdapter for each position, and the other records
 * the inner list last bound there so scrollRecyclerviewBy can reach it. Template taps and long
 * presses, and view-all presses, all end in the Callback given to the constructor.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreenOld.templatesScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.Mem;

import java.util.ArrayList;
import java.util.List;

public class TemplateCategoryAdapter extends RecyclerView.Adapter<TemplateCategoryAdapter.ViewHolder> {
    private List<TemplateCategory> items = new ArrayList<>();
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    Callback callback;
    /**
     * Handed to every TemplateAdapter this adapter creates, and to Callback.viewAll.
     */
    int size = 0;
    /**
     * Both arrays are indexed by category position and recreated by setItems, which drops every
     * cached adapter and recorded list.
     */
    private RecyclerView[] recyclerViews;
    private TemplateAdapter[] adapters;

    public TemplateCategoryAdapter(Context context, Callback callback) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;
    }

    /**
     * items must not be null, since its size is read at once. notifyDataSetChanged then rebinds
     * every row, building new adapters with the new size.
     */
    public void setItems(List<TemplateCategory> items, int size) {
        this.items = items;
        this.size = size;
        this.recyclerViews = new RecyclerView[items.size()];
        this.adapters = new TemplateAdapter[this.items.size()];
        notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_template_category, parent, false);
        return new ViewHolder(view);
    }

    // binds the category name and its template list in each row
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        if (items.get(position) != null) {
            holder.categoryName.setText(items.get(position).name);
            Mem.logMemory();
            // Reuses the cached adapter, so a category keeps the same TemplateAdapter each time
            // its row is bound again.
            TemplateAdapter adapter = getAdapter(position);
            holder.templateList.setAdapter(adapter);
            // Recorded so scrollRecyclerviewBy can later scroll this category's inner list.
            recyclerViews[position] = holder.templateList;
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        if (items == null) return 0;
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        TextView categoryName;
        RecyclerView templateList;
        MaterialButton viewAll;

        ViewHolder(View itemView) {
            super(itemView);
            categoryName = itemView.findViewById(R.id.categoryName);
            viewAll = itemView.findViewById(R.id.viewAll);
            templateList = itemView.findViewById(R.id.templateList);
            // A span count of 2 with horizontal orientation lays the templates out in two rows
            // that scroll sideways.
            GridLayoutManager manager = new GridLayoutManager(context, 2, LinearLayoutManager.HORIZONTAL, false);
            templateList.setLayoutManager(manager);
            viewAll.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if (pos < 0) return;
            // Sends the tapped row's category together with this adapter's current size.
            callback.viewAll(getItem(pos), size);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public void scrollRecyclerviewBy(int rowPos, int scroll) {
        // Positions outside the array and rows never bound are ignored. scroll is a horizontal
        // distance in pixels, so positive values move toward later templates.
        if (rowPos >= recyclerViews.length || rowPos < 0) return;
        RecyclerView recyclerView = recyclerViews[rowPos];
        if(recyclerView==null) return;
        recyclerView.smoothScrollBy(scroll, 0);
    }

    public TemplateCategory getItem(int id) {
        return items.get(id);
    }

    private TemplateAdapter getAdapter(int pos) {
        // Returns null for a position outside the cache, which leaves that row's list without an
        // adapter. Otherwise the adapter is created on first request and kept until setItems runs
        // again.
        if (pos >= adapters.length || pos < 0) return null;
        if (adapters[pos] == null) {
            adapters[pos] = new TemplateAdapter(context, items.get(pos).templates, size);
            // The listener drops the view and position and forwards only the template to the
            // callback.
            adapters[pos].setClickListener(new TemplateAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int position, Template template) {
                    callback.openDesignTemplate(template);
                }

                @Override
                public void onItemLongClick(View view, int position, Template template) {
                    callback.onDesignLongClick(template);
                }
            });
        }
        return adapters[pos];
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, TemplateCategory template);

        void onItemLongClick(View view, int position, TemplateCategory template);
    }

    public interface Callback {
        void openDesignTemplate(Template template);

        void onDesignLongClick(Template template);

        void viewAll(TemplateCategory category, int size);
    }
}
