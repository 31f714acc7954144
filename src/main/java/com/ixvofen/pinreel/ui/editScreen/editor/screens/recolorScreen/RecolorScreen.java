/*
 * Editor screen that lets the user pick a color palette for a design. inflate builds a horizontal
 * list backed by RecolorAdapter. It then asks the palette repository for both the general palettes
 * and the user's own palettes, and pushes each result into its own adapter list as it arrives. A
 * tap on a palette row is forwarded to the Callback given at construction.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.recolorScreen;

import android.view.LayoutInflater;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.PaletteRepository;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

import java.util.List;

public class RecolorScreen extends EditorScreen {


    Design design;
    RecolorScreen.Callback callback;
    PaletteRepository paletteRepository;


    RecyclerView recyclerView;
    RecolorAdapter adapter;
    LinearLayoutManager layoutManager;


    public interface Callback {
        void onRecolor(Palette palette);
    }

    /**
     * Sets the display flags inherited from EditorScreen for this screen, and stores the callback
     * that receives chosen palettes.
     */
    public RecolorScreen(Callback callback, Design design) {
        this.callback = callback;
        this.design = design;
        this.hideTimeline = false;
        this.showSmallBackBtn = false;
        this.expandMenu = false;
        this.showBackBtn = true;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity)
                .inflate(R.layout.editor_recolor, null);
        // The adapter must exist before the repository is queried, because both result callbacks
        // write into it.
        initDesignRecyclerView(view);
        paletteRepository=PaletteRepository.getInstance(activity.getApplication());
        refreshMyPalettes(false);
        return view;
    }

    /**
     * The flag is passed unchanged to both repository requests. The two requests are independent,
     * so their results can arrive in either order without affecting each other. A result with null
     * data leaves that adapter list unchanged.
     */
    public void refreshMyPalettes(boolean refresh) {
        paletteRepository.getPalettes(refresh, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> result) {
                adapter.setPalettes(result.data);
            }
        });
        paletteRepository.getMyPalettes(refresh, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> result) {
                adapter.setMyPalettes(result.data);
            }
        });
    }


    private void initDesignRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.list);
        adapter = new RecolorAdapter(activity);
        adapter.setClickListener(new RecolorAdapter.ItemClickListener() {
            @Override
            public void onPaletteTap(int position, Palette palette) {
                // The adapter position is ignored; only the tapped Palette is passed on.
                callback.onRecolor(palette);
            }
        });
        recyclerView.setAdapter(adapter);
        layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
    }

}
