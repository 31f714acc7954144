/*
 * Binds a list of Collection entities to cards in a category screen. Each card shows the
 * collection image plus draft, premium and new badges. The activity supplies the list with
 * setItems and receives taps and long presses through Callback. Each holder turns its current
 * adapter position back into a Collection with getItem before calling out. Every row uses the same
 * layout and view type.
 */
package com.ixvofen.pinreel.ui.mainScreen.collections;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

/**
 * Adapter to display a list of collections (in a category screen)
 */
public class CategoryCollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    //Type of views
    protected static int VIEW_ALL = 0;
    /**
     * getItemViewType returns this value for every position.
     */
    protected static int NORMAL_ITEM = 1;
    //Data
    private List<Collection> items;
    private LayoutInflater mInflater;
    //Callback
    private Callback callback;
    Context context;

    public CategoryCollectionAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    /**
     * Keeps the caller's list itself rather than a copy, then redraws all rows. Later changes to
     * that list show only after another notify call.
     */
    public void setItems(List<Collection> templates) {
        this.items = templates;
        notifyDataSetChanged();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img, placeholder;
        ConstraintLayout back;
        LinearLayout draft, premium, newItem;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            back = itemView.findViewById(R.id.back);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            draft = itemView.findViewById(R.id.draft);
            newItem = itemView.findViewById(R.id.newItem);
            premium = itemView.findViewById(R.id.premium);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is negative (RecyclerView.NO_POSITION) when the holder is no
            // longer bound, for example during removal, so such taps are ignored.
            int clickPosition = getAdapterPosition();
            if (clickPosition < 0) {
                return;
            }
            if (callback != null) {
                callback.onItemClick(clickPosition, getItem(clickPosition));
            }
        }

        @Override
        public boolean onLongClick(View view) {
            int clickPosition = getAdapterPosition();
            if (clickPosition < 0) {
                return false;
            }
            if (callback != null) {
                callback.onItemLongClick(clickPosition, getItem(clickPosition));
            }
            // Returning false leaves the long press unconsumed, so the view may also deliver a
            // normal click afterwards.
            return false;
        }
    }

    // inflates the cell layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null;
        // create a new view
        View view = mInflater.inflate(R.layout.item_collection_in_category, parent, false);
        // viewType is ignored because every row uses the same layout.
        vh = new ViewHolder(view);
        return vh;
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        // Each badge is set to VISIBLE or GONE on every bind because holders are recycled. Without
        // the else branches, a badge from a row bound earlier would stay visible.
        ViewHolder normalHolder = (ViewHolder) holder;
        // Loads a bitmap at half the view's target size (for example, 400 px becomes 200 px). It
        // skips Glide's memory cache, so rebinding a row fetches the image again.
        Glide.with(context)
                .asBitmap()
                .load(items.get(position).imgUrl)
                .skipMemoryCache(true)
                .sizeMultiplier(0.5f)
                .into(normalHolder.img);
//Draft?
        if (items.get(position).draft) {
            normalHolder.draft.setVisibility(View.VISIBLE);
        } else {
            normalHolder.draft.setVisibility(View.GONE);
        }
//premium
        if (items.get(position).premium&&!UserService.isPremium(context)) {
            // The premium badge appears only when the collection is premium and UserService
            // reports that the user is not.
            normalHolder.premium.setVisibility(View.VISIBLE);
        } else {
            normalHolder.premium.setVisibility(View.GONE);
        }
//newItem
        if (items.get(position).newItem) {
            normalHolder.newItem.setVisibility(View.VISIBLE);
        } else {
            normalHolder.newItem.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemViewType(int position) {
        return NORMAL_ITEM;
    }

    // total number of cells
    @Override
    public int getItemCount() {
        // Until setItems is called the list is null and the adapter reports no rows.
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    // convenience method for getting data at click position
    public Collection getItem(int id) {
        // Used by the holders' click handlers with their current adapter position.
        return items.get(id);
    }

    // allows clicks events to be caught
    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    // parent activity will implement this method to respond to click events
    public interface Callback {
        void onItemClick(int pos, Collection item);

        void onItemLongClick(int pos, Collection item);
    }

}
