/*
 * Feeds a RecyclerView of premium feature pages. Row count, titles, preview image URLs and video
 * URLs come from parallel arrays in PremiumDetails, all indexed by adapter position. Each bound
 * row gets its title and a Glide-loaded preview. Unless the app reports slow internet, the row's
 * video is also registered with the shared ExoplayerPlaybackHelper under the key "recy" and the
 * row's position. Recycling a row passes the same key and position to the helper's recycle. Row
 * clicks are forwarded to an optional ItemClickListener.
 */
package com.ixvofen.pinreel.ui.premium;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Application;
import com.ixvofen.pinreel.PremiumDetails;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.ExoplayerPlaybackHelper;

public class PremiumCaruselAdapter extends RecyclerView.Adapter<PremiumCaruselAdapter.ViewHolder> {
    private int selected=0;
    Context context;
    /**
     * When true, every row created gets a title size of 14, in sp, the default unit of
     * setTextSize.
     */
    boolean isScreenSmall=false;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    /**
     * Shared player helper. Positions serve as its item ids, so set and recycle must be called
     * with matching positions.
     */
    ExoplayerPlaybackHelper exoplayerPlaybackHelper;

    // data is passed into the constructor
    public PremiumCaruselAdapter(Context context,ExoplayerPlaybackHelper exoplayerPlaybackHelper, boolean isScreenSmall) {
        this.exoplayerPlaybackHelper=exoplayerPlaybackHelper;
        this.mInflater = LayoutInflater.from(context);
        this.context=context;
        this.isScreenSmall=isScreenSmall;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_premium, parent, false);
        return new ViewHolder(view);
    }

    // binds the title, preview image and video to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The preview and video arrays must be at least as long as PREMIUM_PAGE_TITLES, because
        // getItemCount uses that length and position indexes all three arrays.
        holder.text.setText(PremiumDetails.PREMIUM_PAGE_TITLES[position]);
        if(context!=null) {
            // The image is skipped when context is null. sizeMultiplier 0.80 makes Glide load the
            // preview at 80% of the target size, fitted inside the view.
            Glide.with(context.getApplicationContext()).load(PremiumDetails.PREMIUM_PAGE_PREV_URL[position]).fitCenter().sizeMultiplier(0.80f).into(holder.img);
        }
        // On slow connections only the static preview is shown, and no video is registered for
        // this position.
        if (!Application.getInstance().isSlowInternet()) {
            Uri link = Uri.parse(PremiumDetails.PREMIUM_PAGE_VIDEO_URL[position]);
            exoplayerPlaybackHelper.set("recy", position, link, holder.videoView, holder.img);
        }
}

    // releases the row's video playback when the view is recycled
    @Override
    public void onViewRecycled(ViewHolder viewHolder) {
        super.onViewRecycled(viewHolder);
        // The position is read first so the helper can release the entry that onBindViewHolder
        // registered for that same position.
        int position = viewHolder.getAbsoluteAdapterPosition();
        // Position can be -1 when the holder is no longer bound
        if (position < 0) {
            return;
        }
        if(viewHolder instanceof ViewHolder){
            exoplayerPlaybackHelper.recycle("recy",position);
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Only the titles array defines the row count.
        return PremiumDetails.PREMIUM_PAGE_TITLES.length;
    }


    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;
        ImageView img;

        SurfaceView videoView;
        ViewHolder(View itemView) {
            super(itemView);
            text =itemView.findViewById(R.id.text);
            img =itemView.findViewById(R.id.img);
            videoView =itemView.findViewById(R.id.videoView);
            itemView.setOnClickListener(this);
            if(isScreenSmall){
                text.setTextSize(14);
            }
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // Position can be -1 when the holder is no longer bound
            if (position < 0) {
                return;
            }
            // When no listener has been set, clicks are dropped.
            if (mClickListener != null) mClickListener.onItemClick(view, position);
        }
    }
    /**
     * Stores the position and rebinds every row. Each visible row therefore runs onBindViewHolder
     * again and re-registers its video with the helper.
     */
    public void select(int position){
        selected=position;
        notifyDataSetChanged();
    }


    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // receives item click events
    public interface ItemClickListener {
        void onItemClick(View view, int position);
    }

    /**
     * Full rebind: every visible row goes through onBindViewHolder again, which also calls the
     * helper's set again when internet is not slow.
     */
    public void refreshAll() {
      notifyDataSetChanged();
    }
}
