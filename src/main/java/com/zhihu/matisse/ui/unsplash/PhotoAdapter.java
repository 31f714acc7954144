/*
 * Shows UnsplashPhoto items in a RecyclerView, each row with the user name and a thumbnail loaded
 * by Glide, and passes taps to a ClickListener with the item and its position. setPhotos replaces
 * the list, clear empties it and addPhotos extends it. Each is followed by the matching change
 * notification, so the view stays in step with getItemCount.
 */
package com.zhihu.matisse.ui.unsplash;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.zhihu.matisse.R;
import com.zhihu.matisse.entity.UnsplashPhoto;

import java.util.ArrayList;
import java.util.List;

public class PhotoAdapter extends RecyclerView.Adapter<PhotoAdapter.PhotoViewHolder> {

    private ClickListener clickListener;

    public PhotoAdapter(Context context, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
    }

    /**
     * setPhotos stores the caller's list itself rather than a copy, so later addPhotos and clear
     * calls change that same list.
     */
    List<UnsplashPhoto> photos = new ArrayList<>();
    Context context;

    public void clear(){
        photos.clear();
        notifyDataSetChanged();
    }
    public void setPhotos(List<UnsplashPhoto> photos){
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Notifies only the appended range so existing rows are not rebound: 20 items plus 10 new ones
     * reports positions 20 to 29.
     */
    public void addPhotos(List<UnsplashPhoto> newPhotos){
        int last = photos.size();
        photos.addAll(newPhotos);
        notifyItemRangeInserted(last, newPhotos.size());
    }


    @Override
    public int getItemCount() {
        return photos.size();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_unsplash_photo, parent, false);

        return new PhotoViewHolder(view);
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        // Items whose thumbUrl is null or empty get their image cleared; the user name is always set.
        holder.userName.setText(photos.get(position).userName);
        if(photos.get(position).thumbUrl != null && photos.get(position).thumbUrl.length() > 0)
        {
            Glide.with(context).load(photos.get(position).thumbUrl).into(holder.photo);
        }
        else
        {
            // Clearing the Glide request on a recycled holder stops a load started for an earlier
            // item from filling this row later.
            Glide.with(context).clear(holder.photo);
            holder.photo.setImageDrawable(null);
        }
    }

    class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView photo;
        TextView userName;

        private PhotoViewHolder(View itemView) {
            super(itemView);
            photo = itemView.findViewById(R.id.photo);
            itemView.setOnClickListener(this);
            userName = itemView.findViewById(R.id.username);
        }

        @Override
        public void onClick(View v) {
            // getAdapterPosition returns NO_POSITION (-1) while the item is being removed or the
            // adapter is mid-update. The check makes such taps return before they index the list.
            int position = getAdapterPosition(); // gets item position
            if (position < 0) {
                return;
            }
            clickListener.onItemClick(photos.get(position), position, v);
        }
    }

    public interface ClickListener {
        void onItemClick(UnsplashPhoto photo, int position, View v);
    }
}
