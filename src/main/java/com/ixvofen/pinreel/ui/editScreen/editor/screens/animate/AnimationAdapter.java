/*
 * Adapts a list of animations for a horizontal RecyclerView, with an extra "none" row fixed at
 * adapter position 0. As a result, adapter position p shows items.get(p - 1). The selected field
 * holds an adapter position, and the selected row gets a primary border and a visible "set"
 * marker. A click on row 0 reports onNone. A click on the already-selected row reports onSet. Any
 * other row reports onItemClick, and the listener then decides the new selection through select or
 * selectNone.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.animate;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Animation;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

public class AnimationAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private List<Animation> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    /**
     * Holds the adapter position, not the item index; 0 means the "none" row is selected.
     */
    private int selected = 0;
    Activity activity;

    // data is passed into the constructor
    public AnimationAdapter(Activity context) {
        this.mInflater = LayoutInflater.from(context);
        this.activity = context;
    }

    /**
     * The list is kept by reference and every row is rebound.
     */
    public void setAnimations(List<Animation> transitions) {
        this.items = transitions;
        this.notifyDataSetChanged();
    }

    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        return new NormalViewHolder(inflater.inflate(R.layout.editor_animation_item, parent, false));
    }

    // binds the data to the TextView in each row
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
        if (selected == position) {
            normalViewHolder.border.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_line_primary));
            normalViewHolder.set.setVisibility(View.VISIBLE);
        } else {
            normalViewHolder.set.setVisibility(View.GONE);
            normalViewHolder.border.setBackground(ContextCompat.getDrawable(activity, R.drawable.border_line));
        }
        // The "none" row hides the "set" marker even when it is selected, overriding the branch
        // above.
        if (position == 0) {
            normalViewHolder.set.setVisibility(View.GONE);
            normalViewHolder.name.setText(R.string.filter_none);
            Glide.with(activity).load(R.drawable.ic_close_white_24dp).into(normalViewHolder.icon);
            normalViewHolder.premium.setVisibility(View.GONE);
        } else {
            // Shifts by one for the "none" row; for example, adapter position 3 shows
            // items.get(2).
            normalViewHolder.name.setText(items.get(position - 1).name);
            Glide.with(activity).load(items.get(position - 1).prevImgUrl).into(normalViewHolder.icon);
            // The premium badge is hidden first and shown again only for a premium item when
            // UserService reports the user as not premium. This matters because recycled holders
            // keep their old visibility.
            normalViewHolder.premium.setVisibility(View.GONE);
            if(items.get(position - 1).premium) {
                if(UserService.isPremium(activity.getApplicationContext())) {
                    normalViewHolder.premium.setVisibility(View.GONE);
                }else{
                    normalViewHolder.premium.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    // total number of rows
    @Override
    public int getItemCount() {
        // Before setAnimations is called there are no rows, not even "none". Once a list is set,
        // the count is its size plus one; an empty list gives a single row.
        if (items == null) {
            return 0;
        } else {
            return items.size() + 1;
        }
    }

    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    public class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView name;
        ImageView icon;
        ImageView premium;
        View border;
        ImageView set;

        NormalViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.text);
            premium = itemView.findViewById(R.id.premium);
            icon = itemView.findViewById(R.id.icon);
            border = itemView.findViewById(R.id.border);
            set = itemView.findViewById(R.id.set);
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            int position = getAdapterPosition();

            // getAdapterPosition is negative while the holder has no valid position, so such
            // clicks are dropped.
            if (position < 0) return;

            if (position == 0) {
                if (mClickListener != null) {
                    mClickListener.onNone();
                }
                return;
            }
            // A second tap on the already-selected row counts as "set" rather than a new choice.
            // The listener receives the item index, position - 1.
            if (position == selected) {
                if (mClickListener != null) {
                    mClickListener.onSet(position - 1, getItem(position - 1));
                }
            } else {
                if (mClickListener != null) {
                    mClickListener.onItemClick(position - 1, getItem(position - 1));
                }
            }
        }
    }

    // convenience method for getting data at click position
    public Animation getItem(int id) {
        return items.get(id);
    }

    public void setClickListener(ItemClickListener itemClickListener) {
        this.mClickListener = itemClickListener;
    }

    // the parent screen implements this to respond to click events
    public interface ItemClickListener {
        void onItemClick(int position, Animation transition);

        void onNone();

        void onSet(int position, Animation transition);
    }

    /**
     * Takes an item index and stores it as an adapter position: select(2) makes adapter position 3
     * selected.
     */
    public void select(int id) {
        this.selected = id + 1;
        notifyDataSetChanged();
    }

    public void selectNone() {
        this.selected = 0;
        notifyDataSetChanged();
    }

    /**
     * Searches linearly for the first animation whose id matches and selects it. It does not
     * notify, so the change shows only when a rebind is already pending, as in
     * SelectAnimationScreen.refresh right after setAnimations.
     */
    public void selectById(long id) {
        for (int i = 0; i < items.size(); i++) {
            if (items.get(i).id == id) {
                selected = i + 1;
                return;
            }
        }
        // No match falls back to the "none" row.
        selected = 0;
    }
}
