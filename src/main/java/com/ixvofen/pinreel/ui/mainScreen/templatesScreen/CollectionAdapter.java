/*
 * Adapter for a list of collections that ends with one extra "view all" item. Each collection row
 * loads its image with Glide and shows or hides its draft, premium and new badges. Row clicks and
 * long clicks report the position and the Collection. The trailing item reports the categoryIndex
 * given at construction, so a listener shared by several lists can tell which category to open.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

public class CollectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    protected static int NORMAL_ITEM = 1;
    protected static int VIEW_ALL = 0;

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private List<Collection> items;
    int size = 0;
    Context context;
    /**
     * This value is returned unchanged by onViewAll.
     */
    int categoryIndex = 0;
    boolean hasSmallRam = false;
    boolean isSlowInternet = false;
    boolean animate = false;
    boolean animatePreDelay = false;

    // data is passed into the constructor
    public CollectionAdapter(Context context, List<Collection> items, int size, int categoryIndex) {
        this.hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        // The caller's list is kept by reference, so any change to it is shown only after the
        // adapter is notified.
        this.items = items;
        this.context = context;
        this.size = size;
        this.categoryIndex = categoryIndex;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ALL) {
            return new ViewMoreViewHolder(mInflater.inflate(R.layout.item_templates_view_more, parent, false));
        } else {
            return new ViewHolder(mInflater.inflate(R.layout.item_collection, parent, false));
        }
    }

    // binds the data to the view
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof ViewMoreViewHolder) {
            //do nothing
        } else {
            ViewHolder viewHolder = (ViewHolder) holder;
            
            // Each image is decoded as RGB_565, which uses 2 bytes per pixel instead of 4. It
            // bypasses Glide's memory cache, so every bind loads again from the disk cache or the
            // network, and it is requested at half the target size.
            Glide.with(context)
                    .applyDefaultRequestOptions(new RequestOptions()
                            .format(DecodeFormat.PREFER_RGB_565))
                    .load(items.get(position).imgUrl)
                    .skipMemoryCache(true)
                    .sizeMultiplier(0.5f)
                    .into(viewHolder.img);
            // Every badge is set in both branches because holders are reused, and a badge left
            // over from an earlier item would otherwise stay visible.
            if (items.get(position).draft) {
                viewHolder.draft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.draft.setVisibility(View.GONE);
            }
            // The premium badge appears only for premium collections when the current user is not
            // premium.
            if (items.get(position).premium && !UserService.isPremium(context)) {
                viewHolder.premium.setVisibility(View.VISIBLE);
            } else {
                viewHolder.premium.setVisibility(View.GONE);
            }
            if (items.get(position).newItem) {
                viewHolder.newItem.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newItem.setVisibility(View.GONE);
            }
        }

    }

    @Override
    public int getItemViewType(int position) {
        //Push View more button to end of list
        if (position == getItemCount() - 1) {
            return VIEW_ALL;
        } else {
            return NORMAL_ITEM;
        }
    }

    @Override
    public int getItemCount() {
        // The 1 added here is the trailing "view all" item.
        return items.size() + 1;
    }


    /**
     * The extra item comes last, so the adapter position of a collection row indexes items
     * directly, with no offset.
     */
    public Collection getItem(int id) {
        return items.get(id);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ImageView img;
        ImageView placeholder;
        ConstraintLayout back;
        LinearLayout draft;
        LinearLayout newItem;
        LinearLayout premium;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            back = itemView.findViewById(R.id.back);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            draft=itemView.findViewById(R.id.draft);
            newItem=itemView.findViewById(R.id.newItem);
            premium=itemView.findViewById(R.id.premium);

            // The image width is fixed once per holder to 80% of the screen width, so on a screen
            // 1080 pixels wide it is 864 pixels.
            ConstraintSet set = new ConstraintSet();
            set.clone(back);
            //set width of image to 0.8 of screen
            set.constrainWidth(img.getId(), (int) (0.8F * Resources.getSystem().getDisplayMetrics().widthPixels));
            set.applyTo(back);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            if(position<0)return;
            // ViewHolder is created only for non-last positions, so its position is a valid index
            // into items when the list has not changed since binding.
            if (mClickListener != null)
                mClickListener.onItemClick(view, position, getItem(position));
        }

        @Override
        public boolean onLongClick(View view) {
            int position=getAdapterPosition();
            // Positions of -1, which belong to holders without a current position, are ignored.
            if(position<0)return false;
            if (mClickListener != null)
                mClickListener.onItemLongClick(view, position, getItem(position));
            // The long click is not consumed, so Android also sends a normal click on release, and
            // onItemClick follows onItemLongClick.
            return false;
        }
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener,View.OnLongClickListener {
        ViewMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // No position is reported; the category this adapter was built with is enough to open
            // the full list.
            if (mClickListener != null) mClickListener.onViewAll(categoryIndex);
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) mClickListener.onViewAll(categoryIndex);
            // Consumed, so releasing the press does not report onViewAll a second time.
            return true;
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Collection collection);

        void onViewAll(int categoryIndex);

        /**
         * This is called from the long-press handler of collection rows only; a long press on
         * "view all" calls onViewAll instead.
         */
        void onItemLongClick(View view, int position, Collection collection);
    }

}
