/*
 * Shows a list of Design previews in grid cells and loads each preview image with Glide. Taps,
 * long presses and menu-button taps on a cell all go to one ItemClickListener, which receives the
 * cell's adapter position and the Design at that position. setItems replaces the whole list and
 * rebinds every cell; until it is first called, the adapter reports zero items. ViewHolder is an
 * inner class, so its handlers read the adapter's current listener and list at the moment of the
 * click.
 */
package com.ixvofen.pinreel.ui.mainScreen.myDesignsScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.helpers.Mem;

import java.util.List;

public class DesignAdapter extends RecyclerView.Adapter<DesignAdapter.ViewHolder> {
    boolean hasSmallRam = false;
    /**
     * Stays null until setItems is called; getItemCount counts null as empty, so no bind or click
     * can reach the list before then.
     */
    private List<Design> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private ItemClickListener itemLongClickListener;
    Context context;

    // data is passed into the constructor
    DesignAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        hasSmallRam = Mem.hasSmallRam(context);
        this.context = context;
    }

    // inflates the cell layout from xml when needed
    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing false with the parent applies the parent's layout params without attaching the
        // cell, because RecyclerView attaches it itself.
        View view = mInflater.inflate(R.layout.item_design, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        Design design = items.get(position);

        // skipMemoryCache(true) keeps decoded previews out of Glide's in-memory cache, so each
        // bind reloads the image instead of reusing a bitmap held in memory.
        Glide.with(context)
                .load(design.prevPngUrl)
                .skipMemoryCache(true)
                .into(holder.img);

        // The premium badge is hidden on every bind, so a recycled cell never carries a visible
        // badge into a new position.
        holder.premium.setVisibility(View.GONE);
    }

    // total number of cells
    @Override
    public int getItemCount() {
        if (items == null)
            return 0;
        return items.size();
    }

    /**
     * Callers in ViewHolder pass a position from getAdapterPosition that has already been checked
     * to be non-negative.
     */
    public Design getItem(int position) {
        return items.get(position);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the owner implements this to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Design item);

        void onItemLongClick(View view, int position, Design item);

        void onMenu(int position, Design item);
    }

    /**
     * Keeps the caller's list by reference without copying it, then rebinds every cell instead of
     * applying a per-item diff.
     */
    public void setItems(List<Design> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        LinearLayout premium;
        LinearLayout menuBtn;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);

            menuBtn = itemView.findViewById(R.id.menuBtn);
            menuBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // getAdapterPosition returns -1 when the holder is unbound or its item was
                    // removed by a pending update, so the negative check drops taps on stale
                    // cells.
                    int position = getAdapterPosition();
                    // check if item still exists
                    if (position < 0) {
                        return;
                    }
                    if (mClickListener != null) {
                        mClickListener.onMenu(position, getItem(position));
                    }
                }
            });

            // A tap anywhere else on the cell is routed to this holder's onClick below.
            itemView.setOnClickListener(this);

            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = getAdapterPosition();
                    // check if item still exists
                    if (position < 0) {
                        // With no valid position, the press is left unconsumed.
                        return false;
                    }
                    if (mClickListener != null) {
                        mClickListener.onItemLongClick(v, position, getItem(position));
                    }
                    // Consumed, so releasing the press does not also open the design.
                    return true;
                }
            });


            premium = itemView.findViewById(R.id.premium);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();
            // check if item still exists
            if (position < 0) {
                return;
            }
            if (mClickListener != null) {
                mClickListener.onItemClick(view, position, getItem(position));
            }
        }
    }
}
