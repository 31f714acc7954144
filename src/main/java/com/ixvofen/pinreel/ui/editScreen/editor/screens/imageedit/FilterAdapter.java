/*
 * Shows a "none" row followed by one row per filter of FilterPack, each with a label and a
 * filtered thumbnail of the element's image. Each bind labels the row, then filters the thumbnail
 * on the disk executor and hands the bitmap back on the main thread, where Glide loads it into the
 * row's icon. Row positions are shifted by one against FilterPack indices because of the leading
 * "none" row. A tap reports the raw adapter position to the listener set with setClickListener;
 * ImageFilterScreen stores that position as the image's filter.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.imageedit;

import android.app.Activity;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Filter;
import com.ixvofen.pinreel.FilterPack;
import com.ixvofen.pinreel.ImageProcessor;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.properties.ImageProperty;

public class FilterAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    ImageProperty imageProperty;
    Activity activity;


    private int selected = 1;


    // data is passed into the constructor
    public FilterAdapter(Activity activity, ImageProperty imageProperty) {
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
        this.imageProperty = imageProperty;
    }

    @Override
    public int getItemViewType(int position) {
        // There is only one view type, so onCreateViewHolder can ignore viewType, and the
        // NormalViewHolder cast in onBindViewHolder always holds.
        return 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new FilterAdapter.NormalViewHolder(inflater.inflate(R.layout.editor_image_filter_item, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder viewHolder, int position) {
        final NormalViewHolder holder = ((NormalViewHolder) viewHolder);
        // Position 0 is the extra "none" row. Any other position is shifted down by one into
        // FilterPack, so position 3 shows the name of getItem(2).
        if (position == 0) {
            holder.name.setText(R.string.filter_none);
        } else {
            holder.name.setText(getItem(position - 1).getName());
        }


        // The unshifted adapter position goes to processThumbFilter as the filter index. This is
        // the same number that a click on this row reports.
        refreshFilterAsync(position, new OnDoneListener<Bitmap>() {
            @Override
            public void onSuccess(Bitmap result) {
                Glide.with(activity).load(result).into(holder.icon);
            }
        });
    }

    private void refreshFilterAsync(final int filterIndex, final OnDoneListener<Bitmap> onDoneListener) {
        AppExecutors.xDisk(new Runnable() {
            @Override
            public void run() {
                // A new processor is built from the thumbnail for each bind, so rows that bind at
                // the same time never share one processor instance.
                final ImageProcessor imageProcessor = new ImageProcessor(imageProperty.getThumbImg());
                // Filtering runs here on the disk executor; only the listener is called on the main
                // thread, where it may touch views.
                final Bitmap filteredBitmap = imageProcessor.processThumbFilter(imageProperty, filterIndex);

                AppExecutors.xMain(new Runnable() {
                    @Override
                    public void run() {
                        onDoneListener.onSuccess(filteredBitmap);
                    }
                });

            }
        });
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView icon;

        NormalViewHolder(final View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.icon);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {

            // getAdapterPosition is negative (NO_POSITION) while the holder is detached or its
            // position is pending. Those clicks are dropped rather than reported as a bogus row.
            int position = getAdapterPosition();
            if (position < 0)
                return;
            // Clicks made before setClickListener is called are ignored.
            if (mClickListener != null) {
                mClickListener.onItemClick(position);
            }
        }


    }


    // total number of rows: the "none" row and one row per filter of the pack
    @Override
    public int getItemCount() {
        // The extra 1 is the "none" row at position 0, so a pack of 10 filters gives 11 rows.
        return FilterPack.getTotalFilters() + 1;
    }

    public Filter getItem(int index) {
        // The index is zero-based into FilterPack. Callers pass adapter position minus one.
        return FilterPack.getFilter(index);
    }


    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int id);
    }
}
