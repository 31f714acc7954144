/*
 * Binds element previews into a grid and reports taps on a preview to ClickListener with the
 * element and its position. The list is replaced by setElements on a new query and grown by
 * addElements for later pages. Each bind loads prevImgUrl through Glide, as a GIF when the URL
 * ends in "gif", at a size scaled by device memory, and sets the draft, new and premium badges.
 * Recycled holders have their Glide request cleared.
 */
package com.ixvofen.pinreel.ui.editScreen.addElements;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.load.resource.gif.GifDrawable;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class ElementAdapter extends RecyclerView.Adapter<ElementAdapter.ElementAdapterViewHolder> {


    private ClickListener clickListener;
    Context context;
    /**
     * setElements stores the caller's list itself, so addElements afterwards appends into that
     * same list object.
     */
    List<Element> elements = new ArrayList<>();

    /**
     * Computed once at construction; picks the 0.4 or 0.8 size multiplier in onBindViewHolder.
     */
    boolean hasSmallRam = false;

    public ElementAdapter(Context context, ClickListener clickListener) {
        this.hasSmallRam = Mem.hasSmallRam(context);
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public ElementAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        Context context = parent.getContext();
        int layoutIdForListItem = R.layout.item_element;

        LayoutInflater inflater = LayoutInflater.from(context);
        boolean shouldAttachToParentImmediately = false;

        View view = inflater.inflate(layoutIdForListItem, parent, shouldAttachToParentImmediately);


        return new ElementAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ElementAdapter.ElementAdapterViewHolder holder, final int position) {
        // When Utils.isContextValid reports false nothing is bound, so the holder keeps whatever
        // it showed before.
        if (!Utils.isContextValid(context))
            return;
        // The draft and new badges are set only inside this check; for a null or empty prevImgUrl
        // the holder keeps its earlier image and those two badges.
        if (elements.get(position).prevImgUrl != null) {
            if (elements.get(position).prevImgUrl.length() > 0) {

                Log.v("Glide", "onBindView " + position);

                // endsWith is case sensitive, so a URL ending in "GIF" goes through the plain
                // drawable branch.
                if (elements.get(position).prevImgUrl.endsWith("gif")) {
                    // skipMemoryCache(true) keeps previews out of Glide's memory cache, so
                    // scrolling back reloads them from disk or network.
                    RequestBuilder<GifDrawable> b = Glide.with(context)
                            .asGif()
                            .load(elements.get(position).prevImgUrl)
                            .apply(new RequestOptions().skipMemoryCache(true));

                    if (hasSmallRam) {
                        // sizeMultiplier scales the target size: with 0.4 a 300 px wide preview is
                        // decoded at about 120 px.
                        b.sizeMultiplier(.4f);
                    } else {
                        b.sizeMultiplier(.8f);

                    }
                    b.into(holder.elementPreview);

                } else {
                    RequestBuilder<Drawable> b = Glide.with(context)
                            .load(elements.get(position).prevImgUrl)
                            .apply(new RequestOptions().skipMemoryCache(true));

                    if (hasSmallRam) {
                        b.sizeMultiplier(.4f);
                    } else {
                        b.sizeMultiplier(.8f);
                    }
                    b.into(holder.elementPreview);
                }
                if (elements.get(position).draft) {
                    holder.draft.setVisibility(View.VISIBLE);
                } else {
                    holder.draft.setVisibility(View.GONE);

                }
                if (elements.get(position).newItem) {
                    holder.newItem.setVisibility(View.VISIBLE);
                } else {
                    holder.newItem.setVisibility(View.GONE);

                }
            }

        }
        // Checked for every element, URL or not: the badge shows only for premium elements when
        // the user is not premium.
        if (elements.get(position).premium && !UserService.isPremium(context)) {
            holder.premium.setVisibility(View.VISIBLE);
        } else {
            holder.premium.setVisibility(View.GONE);

        }
    }

    @Override
    public void onViewRecycled(ElementAdapterViewHolder holder) {
        if (!Utils.isContextValid(context))
            return;
        // Clearing cancels any pending load for the recycled view and frees its image before the
        // holder is reused.
        Glide.with(context).clear(holder.elementPreview);
        Log.v("Glide", "conViewRecycled");

        super.onViewRecycled(holder);
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    public void setElements(List<Element> elements) {
        this.elements = elements;
        notifyDataSetChanged();
    }

    public void addElements(List<Element> elements) {
        // The old size is read before addAll, so the inserted range starts there: 200 existing
        // plus 50 new notifies positions 200 to 249.
        int lastPos = this.elements.size();
        this.elements.addAll(elements);
        notifyItemRangeInserted(lastPos, elements.size());
    }

    public void destroy() {
    }

    public interface ClickListener {
        void onItemClick(Element e, int position, View v);
    }

    class ElementAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        private ImageView elementPreview;
        LinearLayout premium;
        LinearLayout newItem;
        LinearLayout draft;


        private ElementAdapterViewHolder(View itemView) {
            super(itemView);

            elementPreview = itemView.findViewById(R.id.element_preview);

            // Only the preview image takes clicks, not the badge layouts.
            elementPreview.setOnClickListener(this);
            premium = itemView.findViewById(R.id.premium);
            newItem = itemView.findViewById(R.id.newItem);
            draft = itemView.findViewById(R.id.draft);

        }


        @Override
        public void onClick(View v) {
            int adapterPosition = getAdapterPosition(); // get position of this element
            // getAdapterPosition is -1 (NO_POSITION) while the holder is not tied to a position,
            // such as during a pending list update; such taps are dropped.
            if (adapterPosition < 0) return;
            clickListener.onItemClick(
                    elements.get(adapterPosition),
                    adapterPosition, v);

        }
    }
}
