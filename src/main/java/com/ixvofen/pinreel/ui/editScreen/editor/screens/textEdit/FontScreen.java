/*
 * Editor screen for choosing the font of one text property. It shows FontAdapter in a three-column
 * grid, then highlights and scrolls to the property's current font. On each tap it writes the
 * chosen name into the TextProperty, reports the edit to the editor, and then moves the highlight.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.textEdit;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.properties.TextProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class FontScreen extends EditorScreen {

    TextProperty textProperty;

    MaterialButton doneBtn;
    FontAdapter adapter;
    /**
     * Holds a GridLayoutManager, which is a subclass of LinearLayoutManager.
     */
    LinearLayoutManager gridLayoutManager;
    LinearSnapHelper snapHelper;

    public FontScreen(TextProperty textProperty) {
        this.textProperty = textProperty;
        this.hideTimeline=true;
        this.showSmallBackBtn=true;
        this.showBackBtn=false;
        this.expandMenu=true;
    }

    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.select_font);
    }

    @Override
    public View inflate() {

        View view = LayoutInflater.from(activity)
                .inflate(R.layout.editor_font, null);
        RecyclerView recyclerView=view.findViewById(R.id.fontList);

        adapter = new FontAdapter(activity);
        adapter.setClickListener(new FontAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The property is changed before onSelectedElementEdited is called, so the editor
                // sees the new font when it reacts.
                textProperty.fontName=adapter.getItem(position);
                onSelectedElementEdited();
                adapter.setSelected(position);
            }
        });
        recyclerView.setAdapter(adapter);
        gridLayoutManager = new GridLayoutManager(activity, 3);
        recyclerView.setLayoutManager(gridLayoutManager);

        // An unknown current font name resolves to position 0, so the grid then highlights and
        // scrolls to the first font.
        adapter.selectFontName(textProperty.fontName);
        recyclerView.smoothScrollToPosition(adapter.fontNameToPos(textProperty.fontName));

        return view;
    }
}
