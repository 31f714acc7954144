/*
 * Backs the stock-video grid: holds a list of CoverrVideo items, binds each row's duration text
 * and Glide-loaded thumbnail, and reports taps through ClickListener with the item and its
 * position. The fragment feeds it with clear for a new query and addVideos for each further page.
 */
package com.zhihu.matisse.ui.coverr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.R;
import com.zhihu.matisse.entity.CoverrVideo;

import java.util.ArrayList;
import java.util.List;

public class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.PhotoViewHolder> {
    List<CoverrVideo> videos = new ArrayList<>();
    private final VideoAdapter.ClickListener clickListener;
    Context context;

    public interface ClickListener {
        void onItemClick(CoverrVideo photo, int pos, View v);
    }

    public VideoAdapter(Context c, VideoAdapter.ClickListener listener) {
        clickListener = listener;
        this.context = c;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_coverr_video, parent, false);
        return new PhotoViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // Rows without a thumbnail URL get their image cleared; the duration is always set.
        holder.userName.setText(videos.get(position).getDuration());
        if (videos.get(position).thumbUrl != null &&
                videos.get(position).thumbUrl.length() > 0) {
            Glide.with(context).load(videos.get(position).thumbUrl).into(holder.photo);
        } else {
            // Holders are recycled, so without this clear a row with no thumbnail would keep the
            // image of the row it showed before.
            Glide.with(context).clear(holder.photo);
        }
    }

    @Override
    public int getItemCount() {
        return videos.size();
    }

    public void setPhotos(List<CoverrVideo> videos) {
        // Keeps the caller's list itself, so later addVideos or clear calls change that list.
        this.videos = videos;
        notifyDataSetChanged();
    }

    public void addVideos(List<CoverrVideo> videos) {
        // Appends at the end and notifies only the new range: with 20 shown and 20 added,
        // positions 20 to 39 are notified. An empty list notifies nothing.
        int pos = this.videos.size();
        this.videos.addAll(videos);
        this.notifyItemRangeInserted(pos, videos.size());
    }

    public void clear() {
        this.videos.clear();
        this.notifyDataSetChanged();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photo;

        /**
         * Shows the video duration, not a name.
         */
        TextView userName;

        private PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            itemView.setOnClickListener(this);
            userName = itemView.findViewById(R.id.username);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition is negative (NO_POSITION) while the holder is not bound to an
            // item, so such taps are dropped.
            final int pos = getAdapterPosition();
            if (pos < 0) {
                return;
            }
            clickListener.onItemClick(videos.get(pos), pos, v);
        }
    }
}
