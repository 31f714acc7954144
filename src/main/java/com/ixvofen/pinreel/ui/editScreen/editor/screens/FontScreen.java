/*
 * Lets the user pick the font of one text property from a two-column grid of all fonts. On inflate
 * the current font is highlighted and scrolled into view. A tap writes the chosen name into the
 * property and leaves the screen.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.TextProperty;

public class FontScreen extends EditorScreen {
    TextProperty textProperty;
    LinearLayoutManager gridLayoutManager;
    FontAdapter adapter;
    LinearSnapHelper snapHelper;

    public FontScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        maximiseViewPortSize = true;
    }

    @Override
    public View inflate() {
        LayoutInflater inflater = LayoutInflater.from(activity);
        View view = inflater.inflate(R.layout.editor_font, null);
        RecyclerView fontList = (RecyclerView) view.findViewById(R.id.fontList);

        adapter = new FontAdapter(activity);
        adapter.setClickListener(new FontAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The property is updated in place before back() leaves the screen.
                textProperty.fontName = adapter.getItem(position);
                adapter.setSelected(position);
                back();
            }
        });
        fontList.setAdapter(adapter);
        // GridLayoutManager extends LinearLayoutManager, so it fits the field's type, and it lays
        // out two fonts per row.
        gridLayoutManager = new GridLayoutManager(activity, 2);
        fontList.setLayoutManager(gridLayoutManager);
        adapter.selectFontName(textProperty.fontName);
        // Uses the same lookup as selectFontName, so an unknown font scrolls to and highlights
        // position 0.
        int pos = adapter.fontNameToPos(textProperty.fontName);
        fontList.smoothScrollToPosition(pos);
        return view;
    }

}
