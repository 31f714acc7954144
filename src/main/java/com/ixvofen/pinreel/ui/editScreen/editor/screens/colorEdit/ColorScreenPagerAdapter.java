/*
 * Supplies the four pages of the color picker pager: preset colors, shades of the chosen color,
 * shared palettes, and the user's own palettes. The constructor builds all four pages and their
 * RecyclerView adapters once, so instantiateItem and destroyItem only attach and detach those same
 * views, and page state survives swiping. Clicks become ColorSelectListener calls, and
 * selectedColor links the colors grid to the shade grid. Palette lists are loaded through
 * PaletteRepository, and palette changes go through PaletteService and then reload My palettes.
 * Creating or editing palettes requires premium status and returns through onActivityResult with
 * request code 501.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.app.Activity;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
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
import com.ixvofen.pinreel.ui.dialogs.PalettePremiumDialog;
import com.ixvofen.pinreel.ui.paletteCreator.PaletteActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import java.util.ArrayList;
import java.util.List;

public class ColorScreenPagerAdapter extends PagerAdapter {

    /**
     * Used as the context for inflating every page, starting activities and showing dialogs.
     */
    private Activity activity;
    ColorSelectListener colorSelectListener;
    /**
     * Color shown in the colors grid's custom slot; it starts as the theme's colorSecondary and is
     * replaced by setCustomColor.
     */
    private int customColor;
    /**
     * Color index and shade index of the preset last chosen; the shade click handler reads
     * colorIndex to find which shade list was clicked.
     */
    ColorShade selectedColor = new ColorShade();
    PaletteService paletteService;
    PaletteRepository paletteRepository;

    View colorPage;
    RecyclerView colorRecyclerview;
    LinearLayoutManager colorLayoutManager;
    ColorAdapter colorAdapter;

    View shadePage;
    RecyclerView shadeRecyclerview;
    LinearLayoutManager shadeLayoutManager;
    ColorAdapter shadeAdapter;

    View palettePage;
    RecyclerView paletteRecyclerview;
    LinearLayoutManager paletteLayoutManager;
    PaletteAdapter paletteAdapter;

    View myPalettePage;
    RecyclerView myPaletteRecyclerview;
    LinearLayoutManager myPaletteLayoutManager;
    MyPaletteAdapter myPaletteAdapter;

    public ColorScreenPagerAdapter(final Activity activity, ColorSelectListener colorSelectListener) {

        this.activity = activity;
        this.colorSelectListener = colorSelectListener;

        paletteRepository = PaletteRepository.getInstance(activity.getApplication());
        paletteService = new PaletteService(activity);
        customColor = ContextCompat.getColor(activity, R.color.colorSecondary);


        LayoutInflater layoutInflater = LayoutInflater.from(activity);

        colorPage = layoutInflater.inflate(R.layout.slide_color_pallete, null);
        colorRecyclerview = colorPage.findViewById(R.id.colorList);
        // Six columns per row, the same as the shade grid below.
        colorLayoutManager = new GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false);
        colorRecyclerview.setLayoutManager(colorLayoutManager);
        // showCustom is true, so adapter position 0 is the custom swatch and preset i sits at
        // position i+1.
        colorAdapter = new ColorAdapter(activity, ColorHelper.getColors(), true);
        colorAdapter.setCustomColor(customColor);
        colorRecyclerview.setAdapter(colorAdapter);
        colorAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                // Slot 0 reports the current custom color so the listener can open a custom editor
                // seeded with it.
                if (pos == 0) {
                    ColorScreenPagerAdapter.this.colorSelectListener.onCustomSelected(customColor);
                } else {
                    // Undo the custom-slot shift: position 4 becomes color index 3.
                    selectedColor.colorIndex = pos - 1;
                    // The shade list is swapped before the listener runs, so a listener that
                    // switches to the shade tab sees the new shades; shade 0 is then marked
                    // selected.
                    shadeAdapter.setColors(ColorHelper.getShades(selectedColor.colorIndex));
                    ColorScreenPagerAdapter.this.colorSelectListener.onColorSelected(pos, ColorHelper.getColors().get(selectedColor.colorIndex));
                    shadeAdapter.setSelected(0);
                }
            }
        });

        shadePage = layoutInflater.inflate(R.layout.slide_color_pallete, null);
        shadeRecyclerview = shadePage.findViewById(R.id.colorList);
        shadeLayoutManager = new GridLayoutManager(activity, 6, RecyclerView.VERTICAL, false);
        shadeRecyclerview.setLayoutManager(shadeLayoutManager);
        // No custom slot here, so shade positions map directly onto the list returned by
        // getShades.
        shadeAdapter = new ColorAdapter(activity, new ArrayList<Integer>(), false);
        // Holds the first color's shades until a color is clicked or setCurrentSelectedColor
        // matches one.
        shadeAdapter.setColors(ColorHelper.getShades(0));
        shadeRecyclerview.setAdapter(shadeAdapter);
        shadeAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int pos) {
                if (pos < 0) {
                    return;
                }
                // This lookup is correct only while selectedColor.colorIndex matches the list on
                // screen, which the color click handler and setCurrentSelectedColor keep in step.
                ColorScreenPagerAdapter.this.colorSelectListener.onShadeSelected(pos, ColorHelper.getShades(selectedColor.colorIndex).get(pos));
                shadeAdapter.setSelected(pos);
            }
        });

        palettePage = layoutInflater.inflate(R.layout.slide_color_pallete_palettes, null);
        paletteRecyclerview = palettePage.findViewById(R.id.colorList);
        paletteLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        paletteRecyclerview.setLayoutManager(paletteLayoutManager);
        paletteAdapter = new PaletteAdapter(activity);
        paletteRecyclerview.setAdapter(paletteAdapter);

        // The list stays as created until onSuccess hands data.data to the adapter.
        paletteRepository.getPalettes(false, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> data) {
                paletteAdapter.setPalettes(data.data);
            }
        });

        paletteAdapter.setClickListener(new PaletteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int paletteId, int pos, int color) {
                // Picks on both palette pages go to the same listener method with the palette id,
                // swatch position and color.
                ColorScreenPagerAdapter.this.colorSelectListener.onPaletteColorSelected(paletteId, pos, color);
            }

            @Override
            public void onPaletteOptionsClick(int pos, Palette palette) {
                showPaletteMenu(palette);
            }
        });

        myPalettePage = layoutInflater.inflate(R.layout.slide_color_pallete_my_palettes, null);
        myPaletteRecyclerview = myPalettePage.findViewById(R.id.colorList);
        myPaletteLayoutManager = new LinearLayoutManager(activity, RecyclerView.VERTICAL, false);
        myPaletteRecyclerview.setLayoutManager(myPaletteLayoutManager);
        myPaletteAdapter = new MyPaletteAdapter(activity);
        myPaletteRecyclerview.setAdapter(myPaletteAdapter);

        // The first load passes false; reloads after changes pass true.
        refreshMyPalettes(false);

        myPaletteAdapter.setClickListener(new MyPaletteAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int paletteId, int pos, int color) {
                ColorScreenPagerAdapter.this.colorSelectListener.onPaletteColorSelected(paletteId, pos, color);
            }

            @Override
            public void onPaletteOptionsClick(int pos, Palette palette) {
                showMyPaletteMenu(palette);
            }

            @Override
            public void onNewPalette() {
                Log.v("new", "new Palette");
                // The premium check happens inside openPalette.
                openPalette();
            }
        });
    }


    /**
     * Replaces the My palettes list with the repository result; it runs at construction and after
     * each add, delete or editor return.
     */
    public void refreshMyPalettes(boolean download) {
        paletteRepository.getMyPalettes(download, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> data) {
                myPaletteAdapter.setPalettes(data.data);
            }
        });
    }

    /**
     * Non-premium users get the upsell dialog instead of the editor; 501 is the request code
     * matched in onActivityResult.
     */
    public void openPalette() {
        if (!UserService.isPremium(activity.getApplicationContext())) {
            showPremiumPaletteDialog();
            return;
        }
        PaletteActivity.newActivityForResult(activity, 501);
    }

    /**
     * Same premium check and request code as openPalette, but opens the editor on an existing
     * palette.
     */
    public void editPalette(Palette palette) {
        if (!UserService.isPremium(activity.getApplicationContext())) {
            showPremiumPaletteDialog();
            return;
        }
        PaletteActivity.openActivityForResult(activity, palette, 501);
    }

    public void showPremiumPaletteDialog() {
        // Going premium opens the premium screen; cancelling does nothing.
        new PalettePremiumDialog(activity, new PalettePremiumDialog.Callback() {
            @Override
            public void onGoPremium(Object data) {
                PremiumActivity.openActivity(activity, 5);
            }

            @Override
            public void onCancel(Object data) {

            }
        }, "").show();
    }

    public void deletePalette(long id) {
        // On success, My palettes is reloaded with download true; on failure the list is left as
        // it was.
        paletteService.deleteMyPalette(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long object) {
                refreshMyPalettes(true);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    public void addToMyPallettes(Palette palette) {
        // Copies a shared palette into the user's own list, then reloads that list on success.
        paletteService.insertMyPalette(palette, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long object) {
                refreshMyPalettes(true);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }


    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Log.v("colors", "instantiateItem");
        // Returns the prebuilt page view itself as the page key, which isViewFromObject compares
        // by identity.
        if (position == 0) {
            container.addView(colorPage);
            return colorPage;
        } else if (position == 1) {
            container.addView(shadePage);
            return shadePage;
        } else if (position == 2) {
            container.addView(palettePage);
            return palettePage;
        } else if (position == 3) {
            container.addView(myPalettePage);
            return myPalettePage;
        }
        // Not reached by the pager, since getCount limits positions to 0 through 3.
        return null;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // Only detaches; the view stays in its field and is attached again by the next
        // instantiateItem.
        container.removeView((View) object);
    }


    @Override
    public int getCount() {
        return 4;
    }

    @Override
    public boolean isViewFromObject(View view, @NonNull Object object) {
        return object == view;
    }

    @Nullable
    @Override
    public CharSequence getPageTitle(int position) {
        if (position == 0) {
            return activity.getString(R.string.colors);
        } else if (position == 1) {
            return activity.getString(R.string.set_shade);
        } else if (position == 2) {
            return activity.getString(R.string.palette);
        } else if (position == 3) {
            return activity.getString(R.string.my_palette);
        } else {
            // Fallback title for positions beyond the four pages.
            return activity.getString(R.string.set_color);
        }
    }

    /**
     * Besides recoloring slot 0, this always moves the colors grid selection to the custom slot,
     * even when the color came from a preset or a palette.
     */
    public void setCustomColor(int color) {
        this.customColor = color;
        colorAdapter.setCustomColor(customColor);
        colorAdapter.setSelectedCustom();
    }


    /**
     * Returns true when the color is a preset shade, so the caller can open the shade tab.
     */
    public boolean setCurrentSelectedColor(int color) {
        ColorShade colorShade = ColorHelper.getColorShade(color);
        // A null result means no preset matched, so the color is shown as the custom color
        // instead.
        if (colorShade == null) {
            Log.v("colors", "color:" + color + " custom");
            setCustomColor(color);
            return false;
        }
        Log.v("colors", "color:" + color + " colorShade matched:" + colorShade.colorIndex);
        // The selection is set before the shade list is swapped, and both calls redraw the whole
        // shade grid; the colors grid selection is not changed here.
        shadeAdapter.setSelected(colorShade.shadeIndex);
        shadeAdapter.setColors(ColorHelper.getShades(colorShade.colorIndex));
        // Storing the match keeps later shade clicks reading from this same shade list.
        selectedColor = colorShade;
        return true;
    }

    /**
     * The positions passed are the clicked adapter positions; for onColorSelected that includes
     * the custom-slot shift.
     */
    public interface ColorSelectListener {
        void onColorSelected(int id, int color);

        void onShadeSelected(int id, int color);

        void onCustomSelected(int color);

        void onPaletteColorSelected(long paletteId, int shadeIndex, int color);
    }

    public void showPaletteMenu(final Palette palette) {
        if (activity == null) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .backgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .title(palette.name)
                .items(R.array.palette_menu)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int pos, CharSequence text) {
                        // Item order follows the palette_menu array: 0 copies the palette to My
                        // palettes, and 1 shares a link built from the palette slug; other
                        // positions do nothing.
                        switch (pos) {
                            case 0:
                                addToMyPallettes(palette);
                                break;
                            case 1:
                                String url = "https://palettes.example/color-palettes/" + palette.slug;
                                Share.openShareDialog(activity, url, palette.name, R.string.share_color_palette);
                                break;
                        }
                    }
                })
                .show();
    }

    public void showMyPaletteMenu(final Palette palette) {
        if (activity == null) {
            return;
        }
        new MaterialDialog.Builder(activity)
                .backgroundColor(ContextCompat.getColor(activity, R.color.colorPrimary))
                .title(palette.name)
                .items(R.array.mypalette_menu)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int pos, CharSequence text) {
                        // Follows the mypalette_menu array: 0 opens the editor, which requires
                        // premium, and 1 deletes the palette by id.
                        switch (pos) {
                            case 0:
                                editPalette(palette);
                                break;
                            case 1:
                                deletePalette(palette.id);
                                break;
                        }
                    }
                })
                .show();
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 501, used when launching the palette editor, triggers a reload;
        // resultCode and data are not checked.
        switch (requestCode) {
            case 501:
                refreshMyPalettes(true);
                break;
        }
    }

}
