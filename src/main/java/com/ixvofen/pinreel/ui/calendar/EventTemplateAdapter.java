/*
 * Feeds a RecyclerView with template previews followed by one trailing "view all" cell: the count
 * is the list size plus one, and getItemViewType marks the last position as VIEW_ALL, so
 * onCreateViewHolder inflates the view-more layout there and a sized template card everywhere
 * else. Binding loads each template's preview through Glide and toggles draft, premium and new
 * badges. The preview is a still bitmap on low-memory devices or when no animated URL exists, and
 * a GIF otherwise. Both holder types report taps to the one ItemClickListener set through
 * setClickListener; template cells pass the position and template, while the view-all cell passes
 * the categoryIndex given at construction.
 */
package com.ixvofen.pinreel.ui.calendar;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.MathHelper;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

public class EventTemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * View-type codes returned by getItemViewType and tested in onCreateViewHolder; the two values
     * must stay distinct.
     */
    protected static int VIEW_ALL = 0;
    protected static int NORMAL_ITEM = 1;
    private List<Template> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Shared by every ViewHolder and used as an index into Config.DESIGN_SIZES_HEIGHT and
     * DESIGN_SIZES_WIDTH, so it must be a valid index into both arrays.
     */
    int size = 0;
    /**
     * Handed back unchanged through onViewAll so the listener knows which category's view-all cell
     * was tapped.
     */
    int categoryIndex = 0;
    Context context;
    boolean hasSmallRam = false;

    // data is passed into the constructor
    public EventTemplateAdapter(Context context, List<Template> data, int size, int categoryIndex) {
        // Memory is checked once here; every later bind uses this flag to choose between static
        // and animated previews.
        this.hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, and getItemCount and onBindViewHolder read it
        // directly.
        this.items = data;
        this.context = context;
        this.size = size;
        this.categoryIndex = categoryIndex;
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh;
        if (viewType == VIEW_ALL) { // if view more button
            View view = mInflater.inflate(R.layout.item_templates_view_more, parent, false);
            vh = new ViewMoreViewHolder(view);
        } else { // if regular template item
            View view = mInflater.inflate(R.layout.item_template, parent, false);
            vh = new ViewHolder(view);
        }
        return vh;
    }

    // binds the data to the view as it is scrolled
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The view-all cell has no data to bind; its holder only carries click handling.
        if (!(holder instanceof ViewMoreViewHolder)) { // if regular template item
            // A template without a design clears the holder's image and returns before anything
            // is loaded or toggled on it.
            if(items.get(position).getDesign()==null){
                Glide.with(context).clear(((ViewHolder) holder).img);
                return;
            }
            ViewHolder viewHolder = ((ViewHolder) holder);
            // Load image
            if (items.get(position).getDesign() != null) {
                // Low-memory devices and templates without an animated preview get the PNG as a
                // single bitmap; skipMemoryCache(true) in both branches keeps decoded previews out
                // of Glide's in-memory cache.
                if (hasSmallRam || items.get(position).getDesign().prevImgUrl == null) {
                    Glide.with(context).asBitmap()
                            .load(items.get(position).getDesign().prevPngUrl)
                            .skipMemoryCache(true)
                            .into(viewHolder.img);
                } else {
                    // Otherwise the animated preview is loaded as a GIF, with the bundled loading
                    // animation shown as a thumbnail until it arrives.
                    Glide.with(context).asGif()
                            .thumbnail(Glide.with(context).asGif()
                                    .load(R.drawable.loading))
                            .load(items.get(position).getDesign().prevImgUrl)
                            .skipMemoryCache(true)
                            .into(viewHolder.img);
                }
            }
            // Draft indicator
            if (items.get(position).draft) {
                // Each badge sets its visibility in both branches because a recycled holder still
                // shows the previous item's badges.
                viewHolder.draft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.draft.setVisibility(View.GONE);
            }
            // Premium indicator
            if (items.get(position).premium && !UserService.isPremium(context)) {
                // Shown only when the template is premium and UserService reports the user as not
                // premium, so premium users never see this badge.
                viewHolder.premium.setVisibility(View.VISIBLE);
            } else {
                viewHolder.premium.setVisibility(View.GONE);
            }
            // New indicator
            if (items.get(position).newItem) {
                viewHolder.newItem.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newItem.setVisibility(View.GONE);
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One extra slot for the trailing view-all cell, so an empty list still gives a count of 1
        // and shows only that cell.
        return items.size() + 1;
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img, placeholder;
        ConstraintLayout back;
        LinearLayout draft, newItem, premium;

        /**
         * Looks up the card's views, registers this holder for both click kinds, then sizes img
         * once. The height and width come from Config for the adapter's size, go through
         * MathHelper.convertDpToPixel, and are divided by 8 for sizes 4 and 5, by 7 for size 3 and
         * by 10 otherwise. A converted width of 700 becomes 87 for size 4 or 5, 100 for size 3 and
         * 70 otherwise, since the cast to int truncates.
         */
        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            back = itemView.findViewById(R.id.back);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            draft = itemView.findViewById(R.id.draft);
            newItem = itemView.findViewById(R.id.newItem);
            premium = itemView.findViewById(R.id.premium);

            // constraint layout set new size
            ConstraintSet set = new ConstraintSet();
            set.clone(back);
            if (size == 5) {
                set.constrainHeight(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context)) / 8));
                set.constrainWidth(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context)) / 8));
            } else if (size == 4) {
                set.constrainHeight(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context)) / 8));
                set.constrainWidth(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context)) / 8));
            } else if (size == 3) {
                set.constrainHeight(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context)) / 7));
                set.constrainWidth(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context)) / 7));
            } else {
                set.constrainHeight(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context)) / 10));
                set.constrainWidth(img.getId(), (int) ((MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context)) / 10));
            }
            set.applyTo(back);
        }

        @Override
        public void onClick(View view) {
            int adapterPosition = getAdapterPosition();
            // getAdapterPosition is negative (RecyclerView.NO_POSITION) while the holder is being
            // removed or before layout, so the tap is dropped instead of reading items with a bad
            // index.
            if (adapterPosition < 0) {
                return;
            }
            // The position is always below items.size() here because the last slot uses
            // ViewMoreViewHolder, so getItem never receives the view-all index.
            if (mClickListener != null)
                mClickListener.onItemClick(view, adapterPosition, getItem(adapterPosition));
        }

        @Override
        public boolean onLongClick(View view) {
            int adapterPosition = getAdapterPosition();
            if (adapterPosition < 0) {
                return false;
            }
            if (mClickListener != null)
                mClickListener.onItemLongClick(view, adapterPosition, getItem(adapterPosition));
            // Returning false leaves the long press unconsumed, so the framework still runs
            // onClick when the finger lifts and both listener methods fire.
            return false;
        }
    }

    // returns the template at the given position
    public Template getItem(int id) {
        // id must be a template position below items.size(); the view-all slot has no entry in the
        // list.
        return items.get(id);
    }

    public class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        /**
         * Tap and long press on this cell both lead to onViewAll.
         */
        ViewMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onViewAll(categoryIndex);
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null)
                mClickListener.onViewAll(categoryIndex);
            // Consumed, so a long press does not also end in onClick and onViewAll fires once.
            return true;
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Only the last position is the view-all cell; with three templates the count is 4, so
        // position 3 is VIEW_ALL and positions 0 to 2 are NORMAL_ITEM.
        if (position == getItemCount() - 1) {
            return VIEW_ALL;
        } else {
            return NORMAL_ITEM;
        }
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        /**
         * Receives the adapter position and the template at it; onViewAll instead gets only the
         * categoryIndex passed to the constructor.
         */
        void onItemClick(View view, int position, Template item);

        void onItemLongClick(View view, int position, Template item);

        void onViewAll(int categoryIndex);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        // Passing null stops all callbacks, since every handler checks for a listener before
        // calling it.
        this.mClickListener = itemClickListener;
    }
}
