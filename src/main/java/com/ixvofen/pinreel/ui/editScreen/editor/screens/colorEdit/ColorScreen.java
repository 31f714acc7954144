/*
 * Editor screen that picks a color for one of three targets: a ColorProperty, a
 * ColorGroupSubProperty, or a plain Callback with its own starting color. inflate builds a
 * ColorScreenPagerAdapter whose listener does three things with each picked color: it writes the
 * color to whichever target is non-null, calls onSelectedElementEdited, and mirrors the color into
 * the adapter's custom slot. The starting color decides the opening tab, and a preset match opens
 * the shade page. A custom pick opens a nested CustomColorScreen whose callback repeats the same
 * steps. Activity results are forwarded to the pager adapter so palette lists can reload.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.helpers.WrapContentHeightViewPager;
import com.ixvofen.pinreel.properties.ColorGroupSubProperty;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.EditorScreen;

public class ColorScreen extends EditorScreen {
    ColorProperty colorProperty;
    ColorGroupSubProperty colorGroupSubProperty;

    WrapContentHeightViewPager viewPager;
    TabLayout tabLayout;
    ColorScreenPagerAdapter pagerAdapter;
    MaterialButton doneBtn;
    Callback callback;
    int defaultColor;

    /**
     * Each constructor sets one target plus the same layout flags for the editor host: no
     * timeline, small back button, expanded menu.
     */
    public ColorScreen(ColorProperty colorProperty) {
        super();
        this.colorProperty = colorProperty;
        hideTimeline = true;
        showSmallBackBtn = true;
        expandMenu = true;
        showBackBtn = false;
    }

    public ColorScreen(ColorGroupSubProperty colorGroupSubProperty) {
        super();
        this.colorGroupSubProperty = colorGroupSubProperty;
        hideTimeline = true;
        showSmallBackBtn = true;
        expandMenu = true;
        showBackBtn = false;
    }

    /**
     * The stored defaultColor is read only when this callback constructor was used; the other
     * targets supply their own current color.
     */
    public ColorScreen(Callback callback, int defaultColor) {
        super();
        this.callback = callback;
        this.defaultColor = defaultColor;
        hideTimeline = true;
        showSmallBackBtn = true;
        expandMenu = true;
        showBackBtn = false;
    }



    @Override
    public String getTitle(Context context) {
        return context.getString(R.string.edit_color);
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_color, null);

        viewPager = view.findViewById(R.id.view_pager);
        ConstraintLayout.LayoutParams layoutParams = (ConstraintLayout.LayoutParams) viewPager.getLayoutParams();
        // Pager height is half the screen width by integer math; for example, 1080 px wide gives
        // 540 px.
        layoutParams.height = Utils.getScreenWidth(activity) * 3 / 6;
        viewPager.setLayoutParams(layoutParams);

        pagerAdapter = new ColorScreenPagerAdapter(activity, new ColorScreenPagerAdapter.ColorSelectListener() {
            @Override
            public void onCustomSelected(int color) {
                // Opens a nested screen seeded with the current custom color; its edits go to the
                // same targets as the preset picks below.
                openScreen(new CustomColorScreen(new CustomColorScreen.Callback() {
                    @Override
                    public void onColorChanged(int newColor) {
                        if (colorProperty != null) {
                            colorProperty.setColor(newColor);
                        }
                        if (colorGroupSubProperty != null) {
                            colorGroupSubProperty.setColor(newColor);
                        }
                        if (callback != null) {
                            callback.onColorChanged(newColor);
                        }
                        // Runs after the target has the new value, so whatever the host does on
                        // edit sees the updated color.
                        onSelectedElementEdited();
                        pagerAdapter.setCustomColor(newColor);
                    }

                }, color));
            }

            @Override
            public void onColorSelected(int pos, int color) {
                if (colorProperty != null) {
                    colorProperty.setColor(color);
                }
                if (colorGroupSubProperty != null) {
                    colorGroupSubProperty.setColor(color);
                }
                if (callback != null) {
                    callback.onColorChanged(color);
                }
                onSelectedElementEdited();
                // Tab 1 is the shade page, which the adapter filled with this color's shades just
                // before calling this listener.
                viewPager.setCurrentItem(1);
                // Every pick path ends here, so the colors grid's custom slot always shows the
                // last applied color and becomes the selected item.
                pagerAdapter.setCustomColor(color);
            }

            @Override
            public void onShadeSelected(int pos, int color) {
                if (colorProperty != null) {
                    colorProperty.setColor(color);
                }
                if (colorGroupSubProperty != null) {
                    colorGroupSubProperty.setColor(color);
                }
                if (callback != null) {
                    callback.onColorChanged(color);
                }
                onSelectedElementEdited();
                pagerAdapter.setCustomColor(color);
            }

            @Override
            public void onPaletteColorSelected(long palleteId, int pos, int color) {
                if (colorProperty != null) {
                    colorProperty.setColor(color);
                }
                if (colorGroupSubProperty != null) {
                    colorGroupSubProperty.setColor(color);
                }
                if (callback != null) {
                    callback.onColorChanged(color);
                }
                onSelectedElementEdited();
                pagerAdapter.setCustomColor(color);
            }
        });
        viewPager.setAdapter(pagerAdapter);

        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);
        // This local shadows the field. Priority is callback, then colorProperty, then
        // colorGroupSubProperty, falling back to 0.
        int defaultColor;
        if (callback != null) {
            defaultColor = this.defaultColor;
        } else if (colorProperty != null) {
            defaultColor = colorProperty.color;
        } else if (colorGroupSubProperty != null) {
            defaultColor = colorGroupSubProperty.color;
        } else {
            defaultColor = 0;
        }
        // True only when the color matches a preset shade, in which case the shade page is shown;
        // otherwise the color lands in the custom slot and the colors tab stays open.
        if (pagerAdapter.setCurrentSelectedColor(defaultColor)) {
            viewPager.setCurrentItem(1);
        }


        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Forwarded so the adapter can reload My palettes after the palette editor returns.
        pagerAdapter.onActivityResult(requestCode, resultCode, data);
    }


    public interface Callback {
        void onColorChanged(int newColor);
    }

}
