/*
 * Feeds a RecyclerView with EditBtn items, inflating one editor_edit_btn_item row per button and
 * filling in its name, optional state label, icon, premium badge and disabled overlay. Taps are
 * caught by each row's view holder. It looks up the item at its current adapter position and
 * passes it to the single registered ItemClickListener, unless the item is disabled. setBtns
 * replaces the whole list and redraws every row, while update redraws one row after its EditBtn
 * fields have changed.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.elementScreen;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

public class EditButtonAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private List<EditBtn> items;
    private LayoutInflater mInflater;
    private ItemClickListener mClickListener;
    private  int selected=1;
    /**
     * Used to reach the application context for the premium check during binding.
     */
    Activity activity;
    public EditButtonAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.activity=activity;

    }

    /**
     * Keeps the given list itself rather than a copy, so later edits to that list show on screen
     * only after a notify call such as update.
     */
    public void setBtns(List<EditBtn> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    /**
     * Rebinds a single row, for use after changing that button's state, isDisabled or other fields
     * in place.
     */
    public void update(int pos){
        notifyItemChanged(pos);

    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent , int viewType) {
        // Inflates with the parent but attachToRoot false, so the row gets layout params from the
        // RecyclerView without being added to it twice.
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            return new NormalViewHolder(inflater.inflate(R.layout.editor_edit_btn_item , parent , false));
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        NormalViewHolder normalViewHolder =((NormalViewHolder) holder);
        normalViewHolder.name.setText(items.get(position).name);
        // A null state hides the label with GONE, so it takes no space and the name stays aligned.
        if(items.get(position).state==null){
            normalViewHolder.state.setVisibility(View.GONE);
        }else {
            normalViewHolder.state.setVisibility(View.VISIBLE);
            normalViewHolder.state.setText(items.get(position).state);
        }
        normalViewHolder.icon.setImageResource(items.get(position).imgRes);

       // Rows are recycled, so the badge is reset to hidden before deciding; without this, a row
       // that once held a premium item would keep its badge. The badge shows only when the button
       // is premium and UserService reports that the user is not.
       normalViewHolder.premium.setVisibility(View.GONE);
        if(items.get(position).isPremium){
            if(UserService.isPremium(activity.getApplicationContext())) {
                normalViewHolder.premium.setVisibility(View.GONE);
            }else {
                normalViewHolder.premium.setVisibility(View.VISIBLE);
            }
        }

        // Set both ways for the same recycling reason, so a reused row never keeps a stale
        // disabled overlay.
        if(items.get(position).isDisabled){
            normalViewHolder.overlay.setVisibility(View.VISIBLE);
        }else {
            normalViewHolder.overlay.setVisibility(View.GONE);
        }


    }


    @Override
    public int getItemViewType(int position) {
        return 0;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }


    public EditBtn getItem(int position) {
        return items.get(position);
    }

    /**
     * Only one listener is kept; a later call replaces the earlier one, and a null listener makes
     * taps do nothing.
     */
    public void setClickListener(ItemClickListener itemClickListener) {
        mClickListener = itemClickListener;
    }

    public interface ItemClickListener {
        void onItemClick(int position, EditBtn btn);
    }


    public class NormalViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener{
        TextView name,state;
        ImageView premium,icon;
        View overlay;
        NormalViewHolder(View itemView) {
            super(itemView);

            name=itemView.findViewById(R.id.text);
            state=itemView.findViewById(R.id.state);
            premium=itemView.findViewById(R.id.premium);
            icon=itemView.findViewById(R.id.icon);

            // Overlay starts hidden until binding decides, and the whole row is made the tap
            // target.
            overlay=itemView.findViewById(R.id.overlay);overlay.setVisibility(View.GONE);

            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // getAdapterPosition returns a negative value (RecyclerView.NO_POSITION) while the row
            // is detached or its data is changing, so the tap is dropped instead of indexing the
            // list.
            int pos=getAdapterPosition();
            if(pos<0){return;}
            // Disabled buttons swallow taps here, matching the overlay drawn in onBindViewHolder.
            if(items.get(pos).isDisabled){return;}
            if (mClickListener != null) {
                mClickListener.onItemClick(pos,getItem(pos));
            }
        }
    }


}
