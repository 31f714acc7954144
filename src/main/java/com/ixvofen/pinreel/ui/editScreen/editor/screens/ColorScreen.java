/*
 * Colour-picking editor screen built on a tabbed pager. It sends each chosen colour to a
 * ColorProperty or to a Callback, depending on which constructor was used. Every pick, whether a
 * base colour, a shade, a palette colour or a colour from the picker dialog, goes to whichever
 * target is present and is also stored as the pager adapter's custom colour. On inflate, the
 * starting colour is passed to setCurrentSelectedColor, and its result decides which page opens
 * first. Activity results are forwarded to the pager adapter, which inflate creates.
 */
package com.ixvofen.pinreel.ui.editScreen.editor.screens;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.helpers.WrapContentHeightViewPager;
import com.ixvofen.pinreel.properties.ColorProperty;
import com.ixvofen.pinreel.ui.ColorPickerDialog;

public class ColorScreen extends EditorScreen {

    ColorProperty colorProperty;
    Callback callback;
    int defaultColor;

    public ColorScreen(ColorProperty colorProperty) {
        this.colorProperty = colorProperty;
        maximiseViewPortSize = true;
    }

    /**
     * In callback mode no property is written, and the starting selection comes from defaultColor.
     */
    public ColorScreen(Callback callback, int defaultColor) {
        this.callback = callback;
        this.defaultColor = defaultColor;
        maximiseViewPortSize = true;
    }

    @Override
    public View inflate() {
        View view = LayoutInflater.from(activity).inflate(R.layout.editor_color, null);
        viewPager = view.findViewById(R.id.view_pager);
        colorPagerAdapter = new ColorScreenPagerAdapter(activity, new ColorScreenPagerAdapter.ColorSelectListener() {
            @Override
            public void onColorSelected(int position, int color) {
                if(colorProperty!=null)colorProperty.setColor(color);
                if(callback!=null) callback.onColorChanged(color);
                // Only a base-colour pick moves the pager to its second page; shade and palette
                // picks leave the page as it is.
                viewPager.setCurrentItem(1);
                colorPagerAdapter.setCustomColor(color);
            }

            @Override
            public void onShadeSelected(int position, int color) {
                if(colorProperty!=null)colorProperty.setColor(color);
                if(callback!=null) callback.onColorChanged(color);
                colorPagerAdapter.setCustomColor(color);
            }

            @Override
            public void onPaletteColorSelected(long paletteId, int position,  int color) {
                if(colorProperty!=null)colorProperty.setColor(color);
                if(callback!=null) callback.onColorChanged(color);
                colorPagerAdapter.setCustomColor(color);
            }

            @Override
            public void onCustomSelected(int color) {
                // The dialog reports back later through its callback. Cancelling leaves the colour
                // unchanged, because onCancel does nothing.
                new ColorPickerDialog(activity, color, new ColorPickerDialog.Callback() {
                    @Override
                    public void onSelectColor(int color, Object color_id) {
                        if(colorProperty!=null)colorProperty.setColor(color);
                        if(callback!=null) callback.onColorChanged(color);
                        colorPagerAdapter.setCustomColor(color);
                    }

                    @Override
                    public void onCancel(Object color_id) {

                    }
                }, null).show();
            }

        });
        viewPager.setAdapter(colorPagerAdapter);
        tabLayout = view.findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        // Callback mode takes priority. With neither a callback nor a property, 0 is passed as the
        // starting colour.
        int selectedColor;
        if(callback != null) selectedColor = defaultColor;
        else selectedColor = colorProperty!=null ? colorProperty.color: 0;

        // The boolean result of setCurrentSelectedColor decides between opening page 1 and staying
        // on page 0.
        if (colorPagerAdapter.setCurrentSelectedColor(selectedColor)) { // open last selected screen
            viewPager.setCurrentItem(1);
        }

        //Done btn
        doneBtn = view.findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                back();
            }
        });

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Relies on inflate having run, since that is where colorPagerAdapter is created.
        colorPagerAdapter.onActivityResult(requestCode, resultCode, data);
    }

    ColorScreenPagerAdapter colorPagerAdapter;
    TabLayout tabLayout;
    WrapContentHeightViewPager viewPager;
    MaterialButton doneBtn;

    /**
     * Lets a caller receive every colour change without supplying a ColorProperty.
     */
    public interface Callback {
        void onColorChanged(int newColor);
    }
}
