/*
 * Shows the author's designs in a spinner, each row with a thumbnail loaded by Glide from the
 * design's preview PNG and a label made of its name and size key. Position 0 is reserved for a
 * None Selected row and its item is never read, which matches the null placeholder the caller puts
 * at the head of the list. Both the closed view and the drop-down rows inflate a fresh layout on
 * every call, without reusing convertView.
 */
package com.ixvofen.pinreel.ui.Author;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;

import java.util.List;

public class DesignSpinnerAdapter extends ArrayAdapter<Design> {
    private final Context mContext;
    private final LayoutInflater mInflater;
    private final int mResource;

    /**
     * This is the same list given to the superclass, so positions here line up with the adapter's
     * items.
     */
    private List<Design> designs;

    public DesignSpinnerAdapter(Context context, int resource, List<Design> designs) {
        super(context, resource, designs);

        mContext = context;
        mInflater = LayoutInflater.from(context);
        mResource = resource;
        this.designs = designs;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        final View view = mInflater.inflate(mResource, parent, false);
        if (position == 0) {
            TextView name;
            name = view.findViewById(R.id.name);
            name.setText("None Selected");
            ImageView icon = view.findViewById(R.id.icon);
            return view;
        }


        // Out-of-range positions get the bare inflated layout with nothing filled in.
        if (position < 0 || position >= designs.size()) {

            return view;
        }


        TextView name;
        name = view.findViewById(R.id.name);
        if (designs.get(position).name.length() == 0) {
            // An empty name is shown as the untitled string instead. getSize is used as 1-based,
            // so a design of size 2 is labelled with DESIGN_SIZES_KEY[1]. The name must be
            // non-null, since its length is read.
            name.setText(mContext.getString(R.string.untitled) + "-" + Config.DESIGN_SIZES_KEY[designs.get(position).getSize() - 1]);
        } else {
            name.setText(designs.get(position).name + "-" + Config.DESIGN_SIZES_KEY[designs.get(position).getSize() - 1]);
        }
        ImageView icon = view.findViewById(R.id.icon);
        Glide.with(mContext)
                .asBitmap()
                .load(designs.get(position).prevPngUrl)
                .into(icon);


        return view;
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return createItemView(position, convertView, parent);
    }

    /**
     * Builds a drop-down row the same way getView does, but always with item_design_spinner
     * whatever layout the constructor received, and without the range check.
     */
    private View createItemView(int position, View convertView, ViewGroup parent) {
        final View view = mInflater.inflate(R.layout.item_design_spinner, parent, false);
        if (position == 0) {
            TextView name;
            name = view.findViewById(R.id.name);
            name.setText("None Selected");
            ImageView icon = view.findViewById(R.id.icon);
            return view;
        }
        TextView name;
        name = view.findViewById(R.id.name);
        if (designs.get(position).name.length() == 0) {
            name.setText(mContext.getString(R.string.untitled) + "-" + Config.DESIGN_SIZES_KEY[designs.get(position).getSize() - 1]);
        } else {
            name.setText(designs.get(position).name + "-" + Config.DESIGN_SIZES_KEY[designs.get(position).getSize() - 1]);
        }
        ImageView icon = view.findViewById(R.id.icon);
        Glide.with(mContext)
                .asBitmap()
                .load(designs.get(position).prevPngUrl)
                .into(icon);


        return view;
    }

}
