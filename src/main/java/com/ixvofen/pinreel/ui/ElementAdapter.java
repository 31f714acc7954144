/*
 * Binds a list of Element objects to item views that show an animated preview and badges for the
 * draft, new and premium states, and reports taps through a ClickListener. setElements swaps in a
 * whole new list and redraws every row. A view holder reads the adapter's current list when
 * tapped, so the listener gets the element at the holder's current adapter position, not the one
 * it was first bound to.
 */
package com.ixvofen.pinreel.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class ElementAdapter extends RecyclerView.Adapter<ElementAdapter.ElementAdapterViewHolder> {
    /**
     * Starts empty, so getItemCount returns 0 until setElements is called; setElements stores the
     * caller's list reference as is, without copying it.
     */
    List<Element> elements = new ArrayList<>();
    private ClickListener clickListener;
    Context context;

    public ElementAdapter(Context context, ClickListener clickListener) {
        this.clickListener = clickListener;
        this.context = context;
    }

    @Override
    public ElementAdapterViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_element, parent, false);
        return new ElementAdapterViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ElementAdapterViewHolder holder, int position) {
        // The preview and the draft and new badges are set only when the element has a non-empty
        // preview URL; with a null or empty URL this bind does not update any of those three
        // views.
        if (elements.get(position).prevImgUrl != null && elements.get(position).prevImgUrl.length() > 0) {
            // Loads the preview as an animated GIF and bypasses Glide's memory cache, so a rebind
            // does not reuse an in-memory decoded copy.
            Glide.with(context)
                    .asGif()
                    .load(elements.get(position).prevImgUrl)
                    .apply(new RequestOptions().skipMemoryCache(true))
                    .into(holder.elementPreview);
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
        // Always evaluated, whatever the URL: premium=true with a non-premium user shows the
        // badge, and a premium user or a free element hides it.
        if (elements.get(position).premium && !UserService.isPremium(context)) {
            //Show the premium icon
            holder.premium.setVisibility(View.VISIBLE);
        } else {
            holder.premium.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return elements.size();
    }

    /**
     * notifyDataSetChanged rebinds every visible row; later edits to the passed list are not
     * reported to the RecyclerView unless another notify call follows.
     */
    public void setElements(List<Element> elements) {
        this.elements = elements;
        notifyDataSetChanged();
    }

    class ElementAdapterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        private ImageView elementPreview;
        private ImageView premium;
        LinearLayout newItem;
        LinearLayout draft;

        private ElementAdapterViewHolder(View view) {
            super(view);
            elementPreview = view.findViewById(R.id.element_preview);
            // The whole item view is the click target, with this holder as its listener.
            itemView.setOnClickListener(this);
            premium = view.findViewById(R.id.premium);
            newItem = view.findViewById(R.id.newItem);
            draft = view.findViewById(R.id.draft);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns a negative value (NO_POSITION) while the item is being
            // removed or is not yet laid out; such taps are dropped rather than indexing the list
            // with -1.
            int position = getAdapterPosition();
            if (position < 0) {
                return;
            }
            clickListener.onItemClick(elements.get(position), position, view);
        }
    }


    public interface ClickListener {
        void onItemClick(Element element, int position, View view);
    }
}
