/*
 * Lists events, each row with its name, formatted date and a horizontal RecyclerView of templates,
 * followed by one footer row. setItems resizes two per-position arrays. adapters caches one
 * EventTemplateAdapter per event, created on first bind by getAdapter and reused afterwards, and
 * recyclerViews records the inner list bound for each position. Template taps, long presses and
 * view-all actions from the row button and the inner adapter all go to the Callback given to the
 * constructor, and the footer calls openInstagram.
 */
package com.ixvofen.pinreel.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Event;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.Format;
import com.ixvofen.pinreel.helpers.Mem;

import java.util.ArrayList;
import java.util.List;

public class EventAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type values: getItemViewType returns FOOTER for the last position and EVENT for the
     * rest.
     */
    protected static int FOOTER = 1;
    protected static int EVENT = 0;

    private List<Event> items = new ArrayList<>();
    /**
     * Indexed by event position and sized to the event count in setItems; entries stay null until
     * their row is first bound.
     */
    private EventTemplateAdapter[] adapters;
    private RecyclerView[] recyclerViews;
    boolean hasSmallRam = false;
    /**
     * Starts at 1 and is not changed in this class; it is passed both to each new
     * EventTemplateAdapter and to Callback.viewAll.
     */
    int size = 1;

    private LayoutInflater mInflater;
    private EventAdapter.ItemClickListener mClickListener;
    Context context;
    Callback callback;

    public interface Callback {
        public void openDesignTemplate(Template template);

        public void viewAll(Event event, int size);

        public void openInstagram();

        public void onDesignLongClick(Template template);
    }

    public EventAdapter(Context context, Callback callback) {
        hasSmallRam = Mem.hasSmallRam(context);
        mInflater = LayoutInflater.from(context);
        this.context = context;
        this.callback = callback;

    }

    /**
     * Keeps the caller's list and recreates both arrays at its size, so adapters cached for the
     * previous list are dropped and rebuilt on the next bind; items must not be null because its
     * size is read.
     */
    public void setItems(List<Event> items) {
        this.items = items;
        recyclerViews = new RecyclerView[this.items.size()];
        adapters = new EventTemplateAdapter[this.items.size()];
        notifyDataSetChanged();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == EVENT) {
            View view = mInflater.inflate(R.layout.item_event, parent, false);
            return new EventViewHolder(view);
        } else {
            View view = mInflater.inflate(R.layout.item_template_footer, parent, false);
            return new FooterViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        if (viewHolder instanceof EventViewHolder) {
            EventViewHolder viewHolder1 = (EventViewHolder) viewHolder;
            // A null event leaves this row unbound, and no inner adapter is created for it.
            if (items.get(position) != null) {
                viewHolder1.eventName.setText(items.get(position).name);
                viewHolder1.date.setText(Format.formatDay(items.get(position).date));

                Mem.logMemory();
                // Reuses the cached adapter when there is one, so scrolling back to a row does not
                // rebuild its template list.
                EventTemplateAdapter adapter = getAdapter(position);
                viewHolder1.templateList.setAdapter(adapter);
                recyclerViews[position] = viewHolder1.templateList;
            }
        } else {
            FooterViewHolder viewHolder1 = (FooterViewHolder) viewHolder;
        }
    }

    @Override
    public int getItemCount() {
        // A null list gives 0 rows, with no footer.
        if (items == null) return 0;
        return items.size() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        // With 4 events, getItemCount is 5, so positions 0 to 3 are events and position 4 is the
        // footer.
        if (position == getItemCount() - 1) {
            return FOOTER;
        } else {
            return EVENT;
        }
    }

    public Event getItem(int id) {
        return items.get(id);
    }

    public class EventViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        TextView eventName;
        TextView date;
        MaterialButton viewAll;
        RecyclerView templateList;

        EventViewHolder(View itemView) {
            super(itemView);
            eventName = itemView.findViewById(R.id.eventName);
            date = itemView.findViewById(R.id.date);

            viewAll = itemView.findViewById(R.id.viewAll);
            templateList = itemView.findViewById(R.id.templateList);
            //setup layout of templates
            LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
            templateList.setLayoutManager(layoutManager);

            viewAll.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Drops the tap if the holder has no current position, then reports the event at that
            // position together with size.
            int pos = getAdapterPosition();
            if (pos < 0) return;
            callback.viewAll(getItem(pos), size);
        }

        @Override
        public boolean onLongClick(View view) {
            return false;
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {


        /**
         * Both a tap and a long press open Instagram; the long press returns true so the event
         * counts as handled.
         */
        FooterViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            callback.openInstagram();
        }

        @Override
        public boolean onLongClick(View view) {
            callback.openInstagram();
            return true;
        }
    }

    private EventTemplateAdapter getAdapter(final int position) {
        // An out-of-range position returns null, and onBindViewHolder passes that null on to
        // setAdapter.
        if (position >= adapters.length || position < 0) return null;
        if (adapters[position] == null) {
            //no adapter exists at this position, create adapter
            adapters[position] = new EventTemplateAdapter(context, items.get(position).templates, this.size, position);
            adapters[position].setClickListener(new EventTemplateAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View view, int itemsIndex, Template t) {
                    callback.openDesignTemplate(t);
                }

                @Override
                public void onItemLongClick(View view, int itemsIndex, Template t) {
                    callback.onDesignLongClick(t);
                }

                @Override
                public void onViewAll(int itemsIndex) {
                    callback.viewAll(getItem(itemsIndex), size);
                }
            });
        }
        return adapters[position];
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int pos, TemplateCategory TemplateCategory);

        void onItemLongClick(View view, int pos, TemplateCategory TemplateCategory);
    }

}
