/*
 * Binds template search results into a grid for the design size given with the items. Each cell
 * gets that size's aspect ratio from Config, a half-size preview loaded by Glide with a
 * cross-fade, and draft and premium badges. On devices that Mem reports as low on RAM, it keeps
 * loaded bitmaps out of Glide's memory cache. Taps are turned into the item at that adapter
 * position and passed to the registered listener.
 */
package com.ixvofen.pinreel.ui.mainScreen.search;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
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
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.ExoplayerPlaybackHelper;

import java.util.List;

public class TemplateSearchAdapter extends RecyclerView.Adapter<TemplateSearchAdapter.ViewHolder> {


    Context context;
    /**
     * 1-based design size set by setItems, and used as index size - 1 into the Config size arrays.
     */
    int size = 0;

    int animateFromPos = 0;
    int animateToPos = 100;
    boolean hasSmallRam = false;
    private List<Template> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    final Handler handler = new Handler(Looper.getMainLooper());

    // data is passed into the constructor
    public TemplateSearchAdapter(Context context) {
        // The RAM check runs once here; every later bind reuses the stored result.
        hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public TemplateSearchAdapter(Context context, ExoplayerPlaybackHelper playbackHelper) {
        hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }


    public void setItems(List<Template> items, int size) {
        this.items = items;
        this.size = size;
        notifyDataSetChanged();
    }

    // inflates the cell layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_template_search, parent, false);
        return new ViewHolder(view);
    }

    // binds the data to the views in each cell
    @Override
    public void onBindViewHolder(ViewHolder holder, int i) {

        ConstraintSet constraintSet = new ConstraintSet();
        constraintSet.clone(holder.back);
        // "H," makes the height follow the width using the size's width:height pair; size 2, for
        // example, reads DESIGN_SIZES_WIDTH[1] and DESIGN_SIZES_HEIGHT[1]. This needs setItems
        // with a size of at least 1 first; binding cannot happen before that, because getItemCount
        // returns 0 while items is null.
        constraintSet.setDimensionRatio(holder.img.getId(), "H," + Config.DESIGN_SIZES_WIDTH[size - 1] + ":" + Config.DESIGN_SIZES_HEIGHT[size - 1]);
        constraintSet.applyTo(holder.back);


        if (items.get(i).getDesign() != null) {

            RequestBuilder<Bitmap> request = Glide.with(context)
                    .asBitmap().fitCenter().load(items.get(i).getDesign().prevPngUrl)
                    .sizeMultiplier(0.5f)
                    .transition(BitmapTransitionOptions.withCrossFade(500));
            if (hasSmallRam) {
                // Small-RAM devices keep these bitmaps out of Glide's memory cache, so they are
                // fetched again when rebound.
                request.skipMemoryCache(true);
            }
            request.into(holder.img);
        } else {
            // Clearing cancels any pending load into this recycled view and removes the image left
            // over from a previous item.
            Glide.with(context).clear(holder.img);
        }

        if (items.get(i).draft) {
            holder.draft.setVisibility(View.VISIBLE);
        } else {
            holder.draft.setVisibility(View.GONE);
        }
        // The premium badge shows only when the template is premium and the user is not.
        if (items.get(i).premium && !UserService.isPremium(context)) {
            holder.premium.setVisibility(View.VISIBLE);
        } else {
            holder.premium.setVisibility(View.GONE);
        }
    }


    @Override
    public int getItemCount() {
        // Covers the time before the first setItems call.
        if (items == null)
            return 0;
        return items.size();
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        ConstraintLayout back;
        LinearLayout draft;
        LinearLayout premium;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            itemView.setOnClickListener(this);
            back = itemView.findViewById(R.id.back);
            draft = itemView.findViewById(R.id.draft);
            premium = itemView.findViewById(R.id.premium);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or the
            // data is being reset, and such taps are ignored.
            if (position < 0)
                return;
            if (mClickListener != null)
                mClickListener.onItemClick(view, position, getItem(position));
        }
    }

    // convenience method for getting data at click position
    public Template getItem(int id) {
        return items.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Template item);
    }

    public void animateOnly(int from, int to) {
    }

}
