/*
 * Holds the items picked in multi-selection mode, in pick order, and shows each one as a thumbnail
 * in the activity's horizontal strip. addItem and the other mutators change the list and send the
 * matching RecyclerView notification. Tapping a thumbnail removes that item and then calls the
 * ClickListener. The photos list is public and is read directly when the activity builds its
 * result.
 */
package com.zhihu.matisse.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.zhihu.matisse.R;
import com.zhihu.matisse.entity.SelectedItem;

import java.util.ArrayList;
import java.util.List;

public class SelectedAdapter extends RecyclerView.Adapter<SelectedAdapter.PhotoViewHolder> {

    Context context;
    /**
     * setItems swaps in the caller's list rather than copying it, so later changes by either side
     * are shared.
     */
    public List<SelectedItem> photos = new ArrayList<>();
    private ClickListener clickListener;

    public SelectedAdapter(Context context, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_selected, parent, false);
        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, final int position) {
        // The thumbnail source is chosen in priority order: gallery URI, then Unsplash thumb, then
        // Coverr thumb. Gallery images are decoded as a bitmap and sized to 150x150.
        if (photos.get(position).galleryItem != null) {
            Glide.with(context)
                    .asBitmap()
                    .load(photos.get(position).galleryItem)
                    .apply(new RequestOptions().override(150, 150).centerCrop())
                    .into(holder.photo);
        } else if (photos.get(position).unsplashPhoto != null && photos.get(position).unsplashPhoto.thumbUrl != null) {
            Glide.with(context)
                    .load(photos.get(position).unsplashPhoto.thumbUrl)
                    .centerCrop()
                    .into(holder.photo);
        } else if (photos.get(position).coverrVideo != null && photos.get(position).coverrVideo.thumbUrl != null) {
            Glide.with(context)
                    .load(photos.get(position).coverrVideo.thumbUrl)
                    .centerCrop()
                    .into(holder.photo);
        }

    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    public void setItems(List<SelectedItem> items) {
        photos = items;
        notifyDataSetChanged();
    }

    public void addItems(List<SelectedItem> items) {
        // The old size is the index where the inserted range begins. For example, adding 2 items
        // to 3 notifies positions 3 and 4.
        int size = photos.size();
        photos.addAll(items);
        notifyItemRangeInserted(size, items.size());
    }

    public void addItem(SelectedItem item) {
        int size = photos.size();
        photos.add(item);
        notifyItemInserted(size);
    }

    public void clear() {
        photos.clear();
        notifyDataSetChanged();
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView photo;

        private PhotoViewHolder(View v) {
            super(v);
            photo = v.findViewById(R.id.media_thumbnail);
            v.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition is -1 while the holder is not bound to a current position, so a
            // tap in that window is ignored.
            int pos = getAdapterPosition();
            if (pos < 0) {
                return;
            }

            // After removal, pos refers to the item that followed the removed one. The listener
            // receives the old index, not an item.
            photos.remove(pos);
            notifyDataSetChanged();
            clickListener.onItemClick(pos);
        }
    }


    public interface ClickListener {
        void onItemClick(int position);
    }
}
