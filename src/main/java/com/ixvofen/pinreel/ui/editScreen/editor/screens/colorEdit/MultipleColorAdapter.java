/*
 * Lists an element's color-bearing properties as rows of color widgets. setBtns splits the
 * property list: plain ColorProperty entries are pooled into one trailing row, and every other
 * entry gets its own row in order. Each bind clears the recycled row and builds fresh widgets: one
 * ColorGroupSubWidget per colorMap value of a ColorGroupProperty, a single ColorWidget for a
 * TextProperty's color, or one ColorWidget per pooled color. The EditorWidget.Callback from
 * setClickListener is handed to every widget at bind time, so it must be set before rows bind.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.ColorGroupProperty;
import com.ixvofen.pinreel.properties.ColorGroupSubProperty;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.properties.Property;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.ColorGroupSubWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.ColorWidget;
import com.ixvofen.pinreel.ui.editScreen.editor.widgets.EditorWidget;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MultipleColorAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Non-ColorProperty entries, one row each, in the order setBtns received them.
     */
    private List<Property> items;
    /**
     * Plain ColorProperty entries shown together in the trailing row; null until setBtns runs, and
     * its null state decides whether that row exists.
     */
    private List<ColorProperty> otherColors;
    private LayoutInflater mInflater;
    private EditorWidget.Callback callback;
    private int selected = 1;

    Activity activity;

    public MultipleColorAdapter(Activity activity) {
        this.mInflater = LayoutInflater.from(activity);
        this.activity = activity;
    }

    /**
     * Rebuilds both lists from scratch on every call. Example: [group A, color c1, text t, color
     * c2] gives items [A, t] and otherColors [c1, c2], so three rows: A, t, then c1 and c2
     * together. Since otherColors is non-null afterwards, the trailing row exists even when it
     * holds no colors.
     */
    public void setBtns(List<Property> data) {
        otherColors = new ArrayList<>();
        items = new ArrayList<>();
        for (Property p : data) {
            if (p instanceof ColorProperty) {
                // plain color properties are shown together in the last row
                otherColors.add((ColorProperty) p);
                continue;
            }
            items.add(p);
        }

        notifyDataSetChanged();
    }


    // inflates the row layout from xml when needed
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());

        // Every row uses this one layout, so viewType is not consulted.
        View root = inflater.inflate(R.layout.editor_color_group_widget, parent, false);
        return new NormalViewHolder(root);
    }


    // binds the data to the views in each row
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ((NormalViewHolder) holder).colorHolder.removeAllViews();
        // The holder was just cleared because a recycled row still holds its previous widgets.
        // Positions past the end of items are the trailing pooled row: it gets an empty name and
        // one ColorWidget per pooled color, in list order.
        if (position >= items.size() && otherColors != null) {
            final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
            normalViewHolder.name.setText("");
            final EditorWidget[] widgets = new EditorWidget[otherColors.size()];
            int i = 0;
            for (ColorProperty b : otherColors) {
                widgets[i] = new ColorWidget(activity, callback, b);
                normalViewHolder.colorHolder.addView(widgets[i].inflate());
                i++;
            }
        } else {
            if (items.get(position) instanceof ColorGroupProperty) {

                final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                final ColorGroupProperty element = (ColorGroupProperty) items.get(position);
                normalViewHolder.name.setText(element.name);
                final EditorWidget[] widgets = new EditorWidget[element.colorMap.size()];
                int i = 0;
                // Widgets follow the map's iteration order, one ColorGroupSubWidget per value; the
                // keys are not used.
                Set set = element.colorMap.entrySet();
                Iterator iterator = set.iterator();
                while (iterator.hasNext()) {
                    Map.Entry me = (Map.Entry) iterator.next();
                    widgets[i] = new ColorGroupSubWidget(activity, callback, (ColorGroupSubProperty) me.getValue());
                    normalViewHolder.colorHolder.addView(widgets[i].inflate());
                    i++;
                }
            } else if (items.get(position) instanceof TextProperty) {
                final NormalViewHolder normalViewHolder = (NormalViewHolder) holder;
                final TextProperty element = (TextProperty) items.get(position);
                normalViewHolder.name.setText(element.getText());
                final EditorWidget[] widgets = new EditorWidget[1];
                widgets[0] = new ColorWidget(activity, callback, element.colorProperty);
                normalViewHolder.colorHolder.addView(widgets[0].inflate());

            }
        }


    }

    // total number of rows
    @Override
    public int getItemCount() {
        // One row per item plus the pooled row once setBtns has run; for example two items give 3.
        return items.size() + ((otherColors == null) ? 0 : 1);
    }

    // stores and recycles views as they are scrolled off screen
    public class NormalViewHolder extends RecyclerView.ViewHolder {
        TextView name;
        LinearLayout colorHolder;

        NormalViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.name);
            colorHolder = itemView.findViewById(R.id.colorHolder);
        }
    }


    @Override
    public int getItemViewType(int i) {
        return 0;
    }

    // convenience method for getting data at click position
    public Property getItem(int id) {
        // Indexes items only, so it is valid just for positions below items.size(); the trailing
        // pooled row has no entry here.
        return items.get(id);
    }

    // sets the callback passed to the color widgets
    public void setClickListener(EditorWidget.Callback callback) {
        // Widgets take the callback when their row is bound, so rows bound before this call keep
        // the earlier value.
        this.callback = callback;
    }

    public interface ItemClickListener {
        void onItemClick(int pos, ColorGroupProperty element);
    }


}
