/*
 * Shows the entries of the design_sizes string array as a list, drawing one selected row in the
 * secondary colour and the rest in a muted colour. A row tap is passed by adapter position to the
 * registered ItemClickListener. The adapter never changes the selection on a tap, so the caller
 * must call select() to move the highlight.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreenOld.templatesScreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;

public class DesignSizeAdapter extends RecyclerView.Adapter<DesignSizeAdapter.ViewHolder> {

    private String[] items;
    private LayoutInflater mInflater;
    Context context;
    /**
     * Index of the highlighted row, starting at the first item; a value outside the list
     * highlights no row.
     */
    private int selected=0;

    public DesignSizeAdapter(Context context) {
        this.mInflater = LayoutInflater.from(context);
        items = context.getResources().getStringArray(R.array.design_sizes);
        this.context=context;
    }

    @NonNull
    @Override
    public DesignSizeAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.item_design_size, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(DesignSizeAdapter.ViewHolder holder, int position) {
        holder.text.setText(items[position]);
        // Both branches set a colour because row views are recycled, so a reused view would
        // otherwise keep an earlier highlight.
        if(selected==position){
            holder.text.setTextColor(ContextCompat.getColor(context,R.color.colorSecondary));
        }else{
            holder.text.setTextColor(ContextCompat.getColor(context,R.color.textOnPrimaryMediumMain));
        }
    }


    @Override
    public int getItemCount() {
        return items.length;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView text;

        ViewHolder(View itemView) {
            super(itemView);
            text = itemView.findViewById(R.id.text);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position=getAdapterPosition();
            // getAdapterPosition is negative when the holder has no current position, for example
            // while it is being removed, so such taps are dropped.
            if(position<0)return;
            if (mClickListener != null) mClickListener.onItemClick(view, position);
        }
    }

    public String getItem(int id) {
        return items[id];
    }

    public void select(int pos){
        selected=pos;
        // Rebinds every row, which clears the old highlight and draws the new one in a single
        // pass.
        notifyDataSetChanged();
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    private ItemClickListener mClickListener;

    public interface ItemClickListener {
        public void onItemClick(View view, int position);
    }

}
