/*
 * Shows a list of templates as preview tiles, each with draft, premium and new markers. The
 * constructor reads the memory check once. Binding then uses Glide to load either a still bitmap
 * or an animated GIF preview, skipping Glide's memory cache either way. Each ViewHolder sizes its
 * image from the shared size value when it is created. Taps and long presses are turned into
 * adapter positions and passed, with the item, to the registered ItemClickListener.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreenOld.templatesScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.MathHelper;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

//Templates adapter
public class TemplateAdapter extends RecyclerView.Adapter<TemplateAdapter.ViewHolder> {
    /**
     * Set once in the constructor from Mem.hasSmallRam; when true, previews load from prevPngUrl
     * as still bitmaps instead of animated GIFs from prevImgUrl.
     */
    boolean hasSmallRam = false;
    private List<Template> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    Context context;
    /**
     * Used as an index into Config.DESIGN_SIZES_HEIGHT and Config.DESIGN_SIZES_WIDTH, so it must
     * be a valid index of both arrays.
     */
    int size = 0;

    public TemplateAdapter(Context context, List<Template> items, int size) {
        hasSmallRam = Mem.hasSmallRam(context);
        this.mInflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;
        this.size = size;
    }

    // inflates the row layout from xml when needed
    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_template, parent, false);
        return new ViewHolder(view);
    }

    // binds the preview image and indicators of each item
    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        // Items without a design start no image load, so any earlier load into img is cleared.
        if (items.get(position).getDesign() == null) {
            Glide.with(context).clear(holder.img);
        } else {
            // Both branches call skipMemoryCache(true), so previews are neither read from nor
            // stored in Glide's in-memory cache between binds.
            if (hasSmallRam) {
                Glide.with(context).asBitmap()
                        .load(items.get(position).getDesign().prevPngUrl)
                        .skipMemoryCache(true)
                        .into(holder.img);
            } else {
                // The GIF decoded from R.drawable.loading is shown as a thumbnail until the
                // preview at prevImgUrl has loaded.
                Glide.with(context).asGif().thumbnail(Glide.with(context).asGif().load(R.drawable.loading))
                        .load(items.get(position).getDesign().prevImgUrl)
                        .skipMemoryCache(true)
                        .into(holder.img);
            }
        }
        //draft indicator
        if (items.get(position).draft)
            holder.draft.setVisibility(View.VISIBLE);
        else
            holder.draft.setVisibility(View.GONE);

        //premium indicator
        if (items.get(position).getDesign() != null && items.get(position).getDesign().isPremium && !UserService.isPremium(context))
            holder.premium.setVisibility(View.VISIBLE);
        else
            holder.premium.setVisibility(View.GONE);
        // Every marker is set to either VISIBLE or GONE because holders are reused; a marker left
        // untouched would keep showing the previous item's state.
        if (items.get(position).newItem)
            holder.newItem.setVisibility(View.VISIBLE);
        else
            holder.newItem.setVisibility(View.GONE);

    }

    // total number of rows
    @Override
    public int getItemCount() {
        return items.size();
    }


    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnLongClickListener {
        ConstraintLayout back;
        ImageView img;
        LinearLayout draft, newItem, premium;
        ImageView placeholder;

        /**
         * Runs once per inflated holder, so the image size chosen here from size stays fixed while
         * the holder is rebound to other items.
         */
        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            back = itemView.findViewById(R.id.back);
            itemView.setOnClickListener(this);
            itemView.setOnLongClickListener(this);
            draft = itemView.findViewById(R.id.draft);
            newItem = itemView.findViewById(R.id.newItem);
            premium = itemView.findViewById(R.id.premium);
            // Clones the constraints of back, overrides only the image's width and height, then
            // applies them back. The design size in dp is converted to pixels and divided by 8 for
            // sizes 4 and 5, by 7 for size 3 and by 6.8 for any other size. The cast drops the
            // fraction, so a dimension that converts to 1400 px gives 175 px at size 5, 200 px at
            // size 3 and 205 px at size 0.
            ConstraintSet set = new ConstraintSet();
            set.clone(back);
            if (size == 5) {
                set.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context) / 8f));
                set.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context) / 8f));
            } else if (size == 4) {
                set.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context) / 8f));
                set.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context) / 8f));
            } else if (size == 3) {
                set.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context) / 7f));
                set.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context) / 7f));
            } else {
                set.constrainHeight(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_HEIGHT[size], context) / 6.8f));
                set.constrainWidth(img.getId(), (int) (MathHelper.convertDpToPixel(Config.DESIGN_SIZES_WIDTH[size], context) / 6.8f));
            }
            set.applyTo(back);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns a negative value when the holder has no current position,
            // for example after its item was removed, so the tap is ignored.
            int pos = getAdapterPosition();
            if (pos < 0) return;
            if (mClickListener != null) mClickListener.onItemClick(view, pos, getItem(pos));
        }

        @Override
        public boolean onLongClick(View view) {
            int pos = getAdapterPosition();
            // With no position the long press is reported as not consumed, so the view handles it
            // as usual.
            if (pos < 0) return false;
            if (mClickListener != null)
                mClickListener.onItemLongClick(view, pos, getItem(pos));
            // Consumed, so the regular click does not follow on release.
            return true;
        }
    }

    // convenience method for getting data at click position
    public Template getItem(int id) {
        // Throws IndexOutOfBoundsException for an id outside the list; the holders here pass only
        // positions they have already checked.
        return items.get(id);
    }

    // allows clicks events to be caught
    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // parent activity will implement this method to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, Template template);

        void onItemLongClick(View view, int position, Template template);
    }
}
