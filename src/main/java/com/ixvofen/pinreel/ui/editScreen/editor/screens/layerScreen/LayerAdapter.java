/*
 * Binds a Design's element list to RecyclerView rows, one row per element, each with a preview
 * image and a title. The adapter keeps a reference to the Design rather than a copy of its list,
 * so rows read design.elements at bind time and again at tap time. setItems swaps that reference
 * and rebinds every row. Row taps and delete-button taps turn the holder's current adapter
 * position back into its element and pass both to the single ItemClickListener, if one is set.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.layerScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.DesignElement;
import com.ixvofen.pinreel.properties.TextProperty;

public class LayerAdapter extends RecyclerView.Adapter<LayerAdapter.ViewHolder> {

    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private Design design;
    View.OnClickListener editClickListener;
    Context context;

    public void setItems(Design design) {
        this.design = design;
        // notifyDataSetChanged rebinds every row, so removals made directly on design.elements
        // become visible after this call.
        notifyDataSetChanged();
    }

    // context is passed into the constructor
    public LayerAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    // inflates the row layout from xml when needed
    @Override
    public LayerAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.editor_layer_item, parent, false);
        return new LayerAdapter.ViewHolder(view);
    }

    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final LayerAdapter.ViewHolder holder, final int position) {
        DesignElement element = design.elements.get(position);
        // Previews are loaded as GIFs through Glide into the row image, replacing any earlier
        // request on a recycled row.
        Glide.with(context).asGif().load(element.element.prevImgUrl).into(holder.img);
        holder.title.setText(element.element.name);

        // The element name is the default title; when the first property is a TextProperty, its
        // text replaces the name, so text layers show their content.
        if(element.properties.length>0){
            //If it's a text element show the text instead
            if(element.properties[0] instanceof TextProperty){
               holder.title.setText(((TextProperty) element.properties[0]).getText());
            }
        }

    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Returns 0 until setItems supplies a Design with a list, so the adapter can be attached
        // to the RecyclerView before any data arrives.
        if (this.design != null && this.design.elements != null) {
            return this.design.elements.size();
        }
        return 0;
    }


    /**
     * The argument is used directly as an index into design.elements, so an out-of-range value
     * throws.
     */
    public DesignElement getItem(int id) {
        return design.elements.get(id);
    }

    // stores and recycles views as they are scrolled off screen
    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        ImageView img;
        TextView title;
        ImageView delete;

        ViewHolder(View itemView) {
            super(itemView);
            img = itemView.findViewById(R.id.image);
            title = itemView.findViewById(R.id.title);
            itemView.setOnClickListener(this);
            delete = itemView.findViewById(R.id.deleteBtn);
            // Both delete and row taps do nothing when no listener is set. The element is looked
            // up at tap time from the holder's current position.
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mClickListener != null)
                        mClickListener.onDelete(getAdapterPosition(), design.elements.get(getAdapterPosition()));
                }
            });
        }

        @Override
        public void onClick(View view) {
            if (mClickListener != null)
                mClickListener.onItemClick(view, getAdapterPosition(), design.elements.get(getAdapterPosition()));
        }
    }

    // allows clicks events to be caught
    public void setClickListener(LayerAdapter.ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the owner implements this to respond to click events
    public interface ItemClickListener {
        void onItemClick(View view, int position, final DesignElement element);

        void onDelete(int position, final DesignElement element);
    }

    public void setEditClickListener(View.OnClickListener editClickListener) {
        this.editClickListener = editClickListener;
    }

    /**
     * Linear search by element id. When nothing matches, 0 is returned, the same result as a match
     * at the first position.
     */
    public int idToPos(long id) {
        for (int i = 0; i < design.elements.size(); i++) {
            if (design.elements.get(i).id == id) {
                return i;
            }
        }
        return 0;
    }

}
