/*
 * Builds a four-page color picker for a ViewPager: base colors with a leading custom slot, shades
 * of the chosen base color, shared palettes and the user's own palettes. The constructor creates
 * each page view and its RecyclerView once, and the pager is handed those same views on demand, so
 * their scroll and selection state survive page changes. Taps become calls on the supplied
 * ColorSelectListener, and the base-color page drives the shade page through the shared
 * selectedColor index. Palette edits go through PaletteService, and the my-palettes list is then
 * reloaded from PaletteRepository with a forced refresh.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;

import com.afollestad.materialdialogs.MaterialDialog;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.ColorShade;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.helpers.ColorHelper;
import com.ixvofen.pinreel.helpers.Share;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.PaletteRepository;
import com.ixvofen.pinreel.services.PaletteService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.dialogs.PremiumDialog;
import com.ixvofen.pinreel.ui.paletteCreator.PaletteActivity;

import java.util.ArrayList;
import java.util.List;

public class ColorScreenPagerAdapter extends PagerAdapter {
    /**
     * Receives every color, shade, custom and palette pick made on any page.
     */
    ColorSelectListener colorSelectListener;
    /**
     * Only its colorIndex is read here. It decides which shade list the shade page shows and which
     * list shade taps index into.
     */
    ColorShade selectedColor = new ColorShade();
    private Activity activity;

    PaletteRepository paletteRepository;
    PaletteService paletteService;
    /**
     * Shown in the custom slot of the base-color grid. It starts as the theme's secondary color
     * until setCustomColor replaces it.
     */
    private int customColor;

    View colorView;
    RecyclerView colorRecyclerview;
    LinearLayoutManager colorLayoutManager;
    ColorAdapter colorAdapter;

    View shadeView;
    RecyclerView shadeRecyclerview;
    LinearLayoutManager shadeLayoutManager;
    ColorAdapter shadeAdapter;

    View paletteView;
    RecyclerView paletteRecyclerview;
    LinearLayoutManager paletteLayoutManager;
    PaletteAdapter paletteAdapter;

    View myPaletteView;
    RecyclerView myPaletteRecyclerview;
    LinearLayoutManager myPaletteLayoutManager;
    MyPaletteAdapter myPaletteAdapter;


    public ColorScreenPagerAdapter(Activity activity, ColorSelectListener colorSelectListener) {
        this.activity = activity;
        this.colorSelectListener = colorSelectListener;
        paletteRepository = PaletteRepository.getInstance(activity.getApplication());
        paletteService = new PaletteService(activity);
        customColor = ContextCompat.getColor(activity, R.color.colorSecondary);

        //Slide 0
        LayoutInflater inflater = LayoutInflater.from(activity);

        colorView = inflater.inflate(R.layout.slide_color_pallete, null);
        colorRecyclerview = colorView.findViewById(R.id.colorList);
        colorLayoutManager = new GridLayoutManager(activity, 6, GridLayoutManager.VERTICAL, false);
        colorRecyclerview.setLayoutManager(colorLayoutManager);
        // The adapter is told to reserve a custom slot, so grid position 0 is the custom color and
        // position n is base color n - 1.
        colorAdapter = new ColorAdapter(activity, ColorHelper.getColors(), true);
        colorAdapter.setCustomColor(customColor);
        colorRecyclerview.setAdapter(colorAdapter);
        colorAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                if (position == 0) {//Custom
                    colorSelectListener.onCustomSelected(customColor);
                } else {
                    // For example, tapping position 3 sets colorIndex to 2, loads the shades of
                    // color 2 and reports position 3 with the color at index 2.
                    selectedColor.colorIndex = position - 1;
                    // The shades are swapped in before the listener runs and before the selection
                    // resets to the first shade, so the shade page always matches the new base
                    // color.
                    shadeAdapter.setColors(ColorHelper.getShades(selectedColor.colorIndex));
                    colorSelectListener.onColorSelected(position, ColorHelper.getColors().get(selectedColor.colorIndex));
                    shadeAdapter.setSelected(0);
                }
            }
        });

        //Slide 1
        shadeView = inflater.inflate(R.layout.slide_color_pallete, null);
        shadeRecyclerview = shadeView.findViewById(R.id.colorList);
        shadeLayoutManager = new GridLayoutManager(activity, 6, GridLayoutManager.VERTICAL, false);
        shadeRecyclerview.setLayoutManager(shadeLayoutManager);
        // Created without a custom slot, so shade positions index straight into the shade list. It
        // starts with the shades of base color 0.
        shadeAdapter = new ColorAdapter(activity, new ArrayList<Integer>(), false);
        shadeAdapter.setColors(ColorHelper.getShades(0));
        shadeRecyclerview.setAdapter(shadeAdapter);
        shadeAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Drops negative positions, which would fail the shade list lookup.
                if (position < 0) return;
                // Looks the shade up again through selectedColor.colorIndex, so that index must
                // match the list last given to shadeAdapter.
                colorSelectListener.onShadeSelected(position, ColorHelper.getShades(selectedColor.colorIndex).get(position));
                shadeAdapter.setSelected(position);
            }
        });


        //Tab 3
        paletteView = inflater.inflate(R.layout.slide_color_pallete_palettes, null);
        paletteRecyclerview = paletteView.findViewById(R.id.colorList);
        paletteLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        paletteRecyclerview.setLayoutManager(paletteLayoutManager);
        paletteAdapter = new PaletteAdapter(activity);
        paletteRecyclerview.setAdapter(paletteAdapter);
        //Load palettes
        paletteRepository.getPalettes(false, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> palettes) {
                paletteAdapter.setPalettes(palettes.data);
            }
        });
        paletteAdapter.setClickListener(new PaletteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int paletteId, int colorIndex, int shadeIndex) {
                colorSelectListener.onPaletteColorSelected(paletteId, colorIndex, shadeIndex);
            }

            @Override
            public void onPaletteOptionsClick(int pos, Palette palette) {//Open menu for given palette
                showPaletteMenu(palette);
            }
        });

        //Tab 4
        myPaletteView = inflater.inflate(R.layout.slide_color_pallete_my_palettes, null);
        myPaletteRecyclerview = myPaletteView.findViewById(R.id.colorList);
        myPaletteLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        myPaletteRecyclerview.setLayoutManager(myPaletteLayoutManager);
        myPaletteAdapter = new MyPaletteAdapter(activity);
        myPaletteRecyclerview.setAdapter(myPaletteAdapter);
        // The first load of the user's palettes is not forced; later reloads after edits pass
        // true.
        refreshMyPalettes(false);
        myPaletteAdapter.setClickListener(new MyPaletteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int paletteId, int colorIndex, int shadeIndex) {
                colorSelectListener.onPaletteColorSelected(paletteId, colorIndex, shadeIndex);
            }

            @Override
            public void onPaletteOptionsClick(int pos, Palette palette) {//Open menu for given palette
                showMyPaletteMenu(palette);
            }

            @Override
            public void onNewPalette() {
                Log.v("new", "new Palette");
                openPalette();
            }
        });
    }

    /**
     * Reloads the user's palettes into the last page, passing forceRefresh through to the
     * repository. It is called with true after each insert, delete or return from the palette
     * editor.
     */
    public void refreshMyPalettes(boolean forceRefresh) {
        //Load palettes
        paletteRepository.getMyPalettes(forceRefresh, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> palettes) {
                myPaletteAdapter.setPalettes(palettes.data);
            }
        });
    }

    /**
     * Non-premium users get the premium dialog and the editor is not opened. Premium users start
     * PaletteActivity with request code 501, the same code onActivityResult checks for.
     */
    public void openPalette() {

        if (!UserService.isPremium(activity.getApplicationContext())) {
            new PremiumDialog(activity, 5).show();
            return;
        }
        PaletteActivity.newActivityForResult(activity, 501);
    }

    /**
     * Uses the same premium gate as openPalette, but opens the editor on an existing palette with
     * the same 501 request code.
     */
    public void editPalette(Palette palette) {

        if (!UserService.isPremium(activity.getApplicationContext())) {
            new PremiumDialog(activity, 5).show();
            return;
        }
        PaletteActivity.openActivityForResult(activity, palette, 501);
    }

    /**
     * Removes one of the user's palettes by id. The list is reloaded only on success; on failure
     * nothing changes.
     */
    public void deletePalette(long id) {
        paletteService.deleteMyPalette(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                refreshMyPalettes(true);
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    /**
     * Copies a shared palette into the user's palettes and reloads that list on success.
     */
    public void addToMyPallettes(Palette palette) {
        paletteService.insertMyPalette(palette, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                refreshMyPalettes(true);
            }

            @Override
            public void onFailure(String errorMessage) {

            }
        });
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.v("colors", "instantiateItem");
        if (position == 0) {
            container.addView(colorView);
            return colorView;
        } else if (position == 1) {//Shades
            container.addView(shadeView);
            return shadeView;
        } else if (position == 2) {//Palettes
            container.addView(paletteView);
            return paletteView;
        } else if (position == 3) {//My Palettes
            container.addView(myPaletteView);
            return myPaletteView;
        }
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only detaches the view. The adapter keeps its reference, so the page can be added again
        // later with its state intact.
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The identity check works because instantiateItem returns the page view itself as the key
        // object.
        return object == view;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {//Colors
            return activity.getString(R.string.colors);
        } else if (position == 1) {//Shades
            return activity.getString(R.string.set_shade);
        } else if (position == 2) {//Saved Palettes
            return activity.getString(R.string.palette);
        } else if (position == 3) {//My Palettes
            return activity.getString(R.string.my_palette);
        }
        // Fallback title for any position beyond the four pages.
        return activity.getString(R.string.set_color);
    }

    @Override
    public int getCount() {
        return 4;
    }

    /**
     * Stores the new custom color, shows it in the custom slot and marks that slot as selected in
     * the base-color grid.
     */
    public void setCustomColor(int customColor) {
        this.customColor = customColor;
        colorAdapter.setCustomColor(customColor);
        colorAdapter.setSelectedCustom();
    }

    /**
     * Tries to map a color onto a known base color and shade. It returns true on a match and
     * otherwise treats the color as custom and returns false. On a match the shade page shows that
     * color's shades with its shade highlighted, and selectedColor is replaced so later shade taps
     * read the right list. The base-color grid's own selection is left unchanged.
     */
    public boolean setCurrentSelectedColor(int color) {
        ColorShade colorShade = ColorHelper.getColorShade(color);
        if (colorShade == null) {//This color is custom
            Log.v("colors", "color:" + color + " custom");
            setCustomColor(color);
            return false;
        }
        Log.v("colors", "color:" + color + " colorShade matched:" + colorShade.colorIndex);
        shadeAdapter.setSelected(colorShade.shadeIndex);
        shadeAdapter.setColors(ColorHelper.getShades(colorShade.colorIndex));
        selectedColor = colorShade;
        return true;
    }


    /**
     * Menu for a shared palette. The first item copies it into the user's palettes; the second
     * opens a share dialog with a link built from the palette's slug and its name.
     */
    public void showPaletteMenu(final Palette palette) {
        // Returns without showing anything when there is no activity to build the dialog on.
        if (activity == null) return;
        new MaterialDialog.Builder(activity)
                .backgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .title(palette.name)
                .items(R.array.palette_menu)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {//Add to my palette
                            addToMyPallettes(palette);
                        } else if (which == 1) {//share
                            Share.openShareDialog(activity, "https://palettes.example/color-palettes/" + palette.slug, palette.name, R.string.share_color_palette);
                        }
                    }
                }).show();
    }

    /**
     * Menu for one of the user's palettes. The first item opens it in the editor, subject to the
     * premium check; the second deletes it by id.
     */
    public void showMyPaletteMenu(final Palette palette) {
        if (activity == null) return;
        new MaterialDialog.Builder(activity)
                .backgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .title(palette.name)
                .items(R.array.mypalette_menu)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {//edit palette
                            editPalette(palette);
                        } else if (which == 1) {//delete
                            deletePalette(palette.id);
                        }
                    }
                }).show();
    }

    /**
     * Must be forwarded from the hosting activity. Any result for request code 501 reloads the
     * user's palettes, whatever the resultCode, so changes made in the editor show up.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 501) {//User is back from palette editor, update the palette list
            //Load palettes
            refreshMyPalettes(true);
        }
    }

    /**
     * Implemented by the host to apply picks. onColorSelected gets the grid position, which is one
     * more than the base color index, and onShadeSelected gets the shade index within the current
     * base color.
     */
    public interface ColorSelectListener {
        void onColorSelected(int pos, int color);

        void onShadeSelected(int pos, int shade);

        void onCustomSelected(int color);

        void onPaletteColorSelected(long paletteId, int paletteIndex, int colorIndex);
    }
}
