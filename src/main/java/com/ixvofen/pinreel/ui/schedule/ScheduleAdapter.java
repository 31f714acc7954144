/*
 * Displays schedules as rows, each showing a preview image and a formatted date-time, and forwards
 * taps, long presses and menu-button taps to a single ItemClickListener. setItems replaces the
 * whole list and redraws every row; a null list counts as zero rows. Every handler reads the row's
 * adapter position at the moment of the click and ignores negative values. Negative positions
 * occur while a row is being removed or just after the data is reset.
 */
package com.ixvofen.pinreel.ui.schedule;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Schedule;

import java.util.List;

public class ScheduleAdapter extends RecyclerView.Adapter<ScheduleAdapter.ViewHolder> {

    private List<Schedule> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemClickListener itemLongClickListener;
    Context context;

    ScheduleAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    // inflates the schedule row layout
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_schedule, parent, false);
        return new ViewHolder(view);
    }

    // binds the preview image and post date to each row
    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Each bind starts a new image request for the row's current item, so a reused row shows
        // the right preview instead of the one it showed before.
        Glide.with(context).load(items.get(position).postPreviewUrl).into(holder.img);
        holder.datetxt.setText(Utils.formatDateTime(items.get(position).postDate,context));
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Allows setItems(null), which the activity can pass when a load returns no data.
        return items == null ? 0 : items.size();
    }

    public Schedule getItem(int position) {
        return items.get(position);
    }

    /*Interfaces*/
    public interface ItemClickListener {
        void onItemClick(View view, int position, Schedule item);
        void onItemLongClick(View view, int position, Schedule item);
        void onMenu(int position, Schedule item);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        ImageView img;
        TextView datetxt;
        LinearLayout menuBtn;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.postImg);
            menuBtn = itemView.findViewById(R.id.menuBtn);
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time rather than captured during bind, because
                    // rows can move or be rebound between bind and click.
                    int position = getAdapterPosition();
                    if (position < 0) return;
                    if (mClickListener != null)
                        mClickListener.onMenu(position, getItem(position));
                }
            });
            itemView.setOnClickListener(this);
            // Returning false leaves the long press unconsumed, so the view can still treat the
            // release as a normal click.
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    if (position < 0) return false;
                    if (mClickListener != null)
                        mClickListener.onItemLongClick(v, position, getItem(position));
                    return false;
                }

            });
            // Looked up after the listeners are attached. onBindViewHolder fills it with the
            // post's date and time.
            datetxt = itemView.findViewById(R.id.date);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            if (position < 0) return;
            if (mClickListener != null)
                mClickListener.onItemClick(view, position, getItem(position));
        }
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    /**
     * Keeps the caller's list reference rather than a copy, and rebinds every row. In this screen
     * the list comes straight from the view model's load result.
     */
    public void setItems(List<Schedule> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView (RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }
}
