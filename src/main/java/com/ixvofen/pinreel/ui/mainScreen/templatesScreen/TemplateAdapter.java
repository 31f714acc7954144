/*
 * Shows template previews in a RecyclerView, followed by one trailing view-all tile. Each template
 * tile is sized from the screen width and the design-size index and shows a still PNG through
 * Glide. Where possible it also hands an MP4 preview to the shared ExoplayerPlaybackHelper, keyed
 * by recId and position, and it toggles draft, premium and new badges. Clicks and long clicks on
 * templates report the position and Template, while the view-all tile reports categoryIndex.
 * Recycled template holders release their playback slot through the helper.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.content.Context;
import android.content.res.Resources;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SurfaceView;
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
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.pinreel.Application;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.ExoplayerPlaybackHelper;

import java.util.List;

public class TemplateAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Holds the views of one template tile and forwards taps to the adapter's listener, skipping
     * holders that are no longer bound (negative position).
     */
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ConstraintLayout back;
        SurfaceView videoView;
        ImageView img;
        ImageView placeholder;
        LinearLayout draft;
        LinearLayout newItem;
        LinearLayout premium;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            back = itemView.findViewById(R.id.back);
            videoView = itemView.findViewById(R.id.videoView);

            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);

            draft = itemView.findViewById(R.id.draft);
            newItem = itemView.findViewById(R.id.newItem);
            premium = itemView.findViewById(R.id.premium);
        }


        @Override
        public void onClick(View view) {
            int pos = getAdapterPosition();
            if(pos<0){
                return;
            }
            if (mClickListener != null) mClickListener.onItemClick(view, pos, getItem(pos));
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = getAdapterPosition();
            if(pos<0){
                return false;
            }
            if (mClickListener != null) mClickListener.onItemLongClick(view, pos, getItem(pos));
            // Returns true to consume the long press even when no listener is set, so no ordinary
            // click follows it.
            return true;
        }

    }

    private List<Template> items;
    ExoplayerPlaybackHelper exoplayerPlaybackHelper;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;

    /**
     * Key the playback helper uses together with the position; it stays null unless
     * setRecycleViewId is called before binding.
     */
    String recId;

    /**
     * Index into Config.DESIGN_SIZES_WIDTH and DESIGN_SIZES_HEIGHT; it picks both the tile's
     * aspect ratio and its share of the screen width.
     */
    int size = 0;
    int categoryIndex = 0;
    boolean hasSmallRam = false;
    boolean animate = false;
    boolean animatePreDelay = false;


    // data is passed into the constructor
    public TemplateAdapter(Context context, ExoplayerPlaybackHelper exoplayerPlaybackHelper, List<Template> items, int size, int categoryIndex) {
        this.exoplayerPlaybackHelper = exoplayerPlaybackHelper;
        // Evaluated once per adapter and reused for every preview load.
        hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.size = size;
        this.categoryIndex = categoryIndex;
    }

    public void setRecycleViewId(String recId) {
        this.recId = recId;
    }

    /**
     * The view-all tile uses type 0 and always sits at the last position; every other position is
     * NORMAL_ITEM.
     */
    protected static int NORMAL_ITEM = 1, VIEW_ALL = 0;

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == VIEW_ALL)
            return new ViewMoreViewHolder(mInflater.inflate(R.layout.item_templates_view_more, parent, false));
        else {
            View view = mInflater.inflate(R.layout.item_template, parent, false);
            return new ViewHolder(view);
        }
    }

    // binds the template preview and tags to each row
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (!(holder instanceof ViewMoreViewHolder)) {
            ViewHolder viewHolder = ((ViewHolder) holder);

            ConstraintSet set = new ConstraintSet();
            set.clone(viewHolder.back);

            // Index 2, 3 or 4 makes tiles half the screen wide, and any other index makes them 30
            // percent wide; height keeps the ratio of the entry at that index. On a
            // 1080-pixel-wide display the width is 540 or 324, and the height is that width times
            // DESIGN_SIZES_HEIGHT[size] / DESIGN_SIZES_WIDTH[size], truncated to int.
            if (size + 1 == 3 || size + 1 == 4 || size + 1 == 5) {
                set.constrainWidth(viewHolder.videoView.getId(), (int) ((float) Resources.getSystem().getDisplayMetrics().widthPixels * 0.5f));// 50% the screen width
                set.constrainHeight(viewHolder.videoView.getId(), (int) ((float) Resources.getSystem().getDisplayMetrics().widthPixels * 0.5f * (float) Config.DESIGN_SIZES_HEIGHT[size] / (float) Config.DESIGN_SIZES_WIDTH[size]));
            } else {
                set.constrainWidth(viewHolder.videoView.getId(), (int) ((float) Resources.getSystem().getDisplayMetrics().widthPixels * 0.30f));// 30% the screen width
                set.constrainHeight(viewHolder.videoView.getId(), (int) ((float) Resources.getSystem().getDisplayMetrics().widthPixels * 0.30f * (float) Config.DESIGN_SIZES_HEIGHT[size] / (float) Config.DESIGN_SIZES_WIDTH[size]));
            }

            // Cloning the current constraints keeps every other constraint of back intact, so only
            // the video view's width and height change.
            set.applyTo(viewHolder.back);

            if (items.get(position).getDesign() != null) {
                // A video preview is registered only when the connection is not flagged slow and
                // an MP4 URL exists; the PNG loads whenever a design is present.
                if (!Application.getInstance().isSlowInternet()) {
                    if (items.get(position).getDesign().prevMp4Url != null) {
                        Uri uri = Uri.parse(items.get(position).getDesign().prevMp4Url);
                        exoplayerPlaybackHelper.set(recId, position, uri, viewHolder.videoView, viewHolder.img);
                    }
                }
                // The still preview decodes as RGB_565, is center-cropped, fades in over 500 ms
                // and loads at half the target size, which lowers decoded bitmap memory.
                RequestBuilder loader = Glide.with(context).applyDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565)).load(items.get(position).getDesign().prevPngUrl).centerCrop();
                loader.transition(DrawableTransitionOptions.withCrossFade(500));
                loader.sizeMultiplier(0.5f);
                //only skip memory cache on low memory devices
                if (hasSmallRam) {
                    loader.skipMemoryCache(true);
                }
                loader.into(viewHolder.img);

            } else {
                // With no design, the holder's previous or pending image is cleared so that a
                // reused tile does not show another template.
                Glide.with(context).clear(viewHolder.img);
            }

            //draft tag
            if (items.get(position).draft) {
                // Each badge is set to visible or gone on every bind because holders are reused;
                // without both branches a badge would carry over to an unrelated template.
                viewHolder.draft.setVisibility(View.VISIBLE);
            } else {
                viewHolder.draft.setVisibility(View.GONE);
            }

            //premium tag
            if (items.get(position).premium && !UserService.isPremium(context)) {
                // The premium badge shows only for premium templates while the current user is not
                // premium.
                viewHolder.premium.setVisibility(View.VISIBLE);
            } else {
                viewHolder.premium.setVisibility(View.GONE);
            }

            //new tag
            if (items.get(position).newItem) {
                viewHolder.newItem.setVisibility(View.VISIBLE);
            } else {
                viewHolder.newItem.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // A holder whose item was already removed reports a negative position and is skipped. Only
        // template holders own a playback slot, so view-all holders are ignored.
        int pos = holder.getAbsoluteAdapterPosition();
        if (pos < 0) {
            return;
        }
        if (holder instanceof TemplateAdapter.ViewHolder) {
            TemplateAdapter.ViewHolder viewHolder = ((TemplateAdapter.ViewHolder) holder);
            exoplayerPlaybackHelper.recycle(recId, pos);
        }
    }

    @Override
    public int getItemViewType(int position) {
        //if the last item
        if (position == getItemCount() - 1) {
            // With five templates getItemCount is 6, so position 5 is the view-all tile and
            // positions 0 to 4 are templates; an empty list yields only the view-all tile.
            return VIEW_ALL;
        }
        return NORMAL_ITEM;
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // The extra one is the trailing view-all tile, which has no Template behind it, so getItem
        // must not be called with the last position.
        return items.size() + 1;
    }

    // convenience method for getting data at click position
    public Template getItem(int id) {
        return items.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(View view, int position, Template item);

        void onItemLongClick(View view, int position, Template item);

        void onViewAll(int categoryIndex);
    }

    /**
     * Both tap and long press report categoryIndex, fixed at construction, through onViewAll.
     */
    public class ViewMoreViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {

        ViewMoreViewHolder(View itemView) {
            super(itemView);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null) mClickListener.onViewAll(categoryIndex);
        }

        @Override
        public boolean onLongClick(View view) {
            if (mClickListener != null) mClickListener.onViewAll(categoryIndex);
            return true;
        }

    }
}
