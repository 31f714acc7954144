/*
 * Screen for creating or editing a five-color palette. It starts from a palette passed in as a
 * JSON extra, or from five preset colors, and keeps one slot selected at a time. The color picker
 * with its hue bar, the preset grid and the hex field all edit that slot, writing both the swatch
 * background and palette.colors. Save stores the palette through PaletteService and closes the
 * screen when that succeeds.
 */
package com.ixvofen.pinreel.ui.paletteCreator;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.helpers.ColorHelper;
import com.ixvofen.pinreel.helpers.KeyboardUtils;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.PaletteService;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorAdapter;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.colorEdit.ColorScreenPagerAdapter;

import org.json.JSONException;
import org.json.JSONObject;

public class PaletteActivity extends AppCompatActivity {
    /**
     * Intent extra key for the palette JSON string; whether it is present decides between editing
     * and creating in onCreate.
     */
    static final String PARAM_PALETTE = "palette";

    Activity activity;
    PrefDao prefDao;
    ConstraintLayout base;
    Toolbar toolbar;
    PaletteService paletteService;
    Analytics analytics;

    /**
     * Swatches and their selection markers; indices 0 to 4 line up with palette.colors.
     */
    RelativeLayout[] colors = new RelativeLayout[5];
    RelativeLayout[] colorSelect = new RelativeLayout[5];
    /**
     * Slot that the picker, grid and hex field write to; changed only through selectPaletteColor.
     */
    int selectedColorIndex = 0;
    RecyclerView colorRecyclerview;
    ColorAdapter colorAdapter;
    LinearLayoutManager colorLayoutManager;
    EditText hexColorInput;

    MaterialButton saveBtn;
    EditText titleEdit;
    TextView setColor;

    /**
     * Launches without the palette extra, so onCreate builds a default palette.
     */
    public static void newActivityForResult(Activity activity, int responseCode) {
        Intent intent = new Intent(activity, PaletteActivity.class);
        activity.startActivityForResult(intent, responseCode);
    }

    public static void openActivityForResult(Activity activity, Palette palette, int responseCode) {
        Intent intent = new Intent(activity, PaletteActivity.class);
        // The palette travels as a JSON string and is rebuilt with Palette.fromJSON in onCreate.
        intent.putExtra(PARAM_PALETTE, palette.toJSONObject().toString());
        activity.startActivityForResult(intent, responseCode);
    }

    ColorScreenPagerAdapter.ColorSelectListener colorSelectListener;

    ColorPickerView colorSelector;
    HuePickerView hueSelector;
    Palette palette;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_palette);
        activity = this;
        // Initialised before ColorHelper.getColors is used for the grid and the default palette.
        ColorHelper.init(getApplicationContext());
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.edit_palette));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        paletteService = new PaletteService(activity);

        analytics = new Analytics(activity);
        prefDao = new PrefDao(activity);

        base = findViewById(R.id.base);

        colors[0] = findViewById(R.id.color1);
        colors[1] = findViewById(R.id.color2);
        colors[2] = findViewById(R.id.color3);
        colors[3] = findViewById(R.id.color4);
        colors[4] = findViewById(R.id.color5);

        colorSelect[0] = findViewById(R.id.color1_select);
        colorSelect[1] = findViewById(R.id.color2_select);
        colorSelect[2] = findViewById(R.id.color3_select);
        colorSelect[3] = findViewById(R.id.color4_select);
        colorSelect[4] = findViewById(R.id.color5_select);

        for (int i = 0; i < 5; i++) {
            // The tag carries the slot index so the click handler can read it back from the view.
            colors[i].setTag(i);
            colors[i].setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int index = (int) v.getTag();
                    selectPaletteColor(index);
                }
            });
        }

        colorSelector = findViewById(R.id.colorSelector);
        colorSelector.setCallback(new ColorPickerView.Callback() {
            @Override
            public void onColorSelected(int color, String hexColor, boolean fromUser) {
                // Updates from code, such as syncing the picker in selectPaletteColor, are ignored
                // so they do not write the slot back. Dragging the square or the hue bar and
                // typing a hex code arrive with fromUser true. palette is assigned further down in
                // onCreate, so no such event may arrive before then.
                if (!fromUser) return;
                Log.v("col", "color " + hexColor);
                colors[selectedColorIndex].setBackgroundColor(color);
                palette.colors[selectedColorIndex] = color;
            }
        });
        hueSelector = findViewById(R.id.hueSelector);
        colorSelector.setHuePicker(hueSelector);

        colorRecyclerview = findViewById(R.id.colorList);
        // Preset colors in a vertical grid of nine columns.
        colorLayoutManager = new GridLayoutManager(activity, 9, GridLayoutManager.VERTICAL, false);
        colorRecyclerview.setLayoutManager(colorLayoutManager);
        colorAdapter = new ColorAdapter(activity, ColorHelper.getColors(), false);
        colorRecyclerview.setAdapter(colorAdapter);
        colorAdapter.setClickListener(new ColorAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                Integer color = ColorHelper.getColors().get(position);
                // The slot is written directly; the picker is then synced with fromUser false, so
                // its callback does not write it a second time.
                colors[selectedColorIndex].setBackgroundColor(color);
                palette.colors[selectedColorIndex] = color;
                if (palette.colors[selectedColorIndex] != null)
                    colorSelector.setColor(palette.colors[selectedColorIndex], false);
            }
        });

        //keyboard
        hexColorInput = findViewById(R.id.hexColor);
        colorSelector.setHexInput(hexColorInput);
        KeyboardUtils.addKeyboardToggleListener(PaletteActivity.this, new KeyboardUtils.SoftKeyboardToggleListener() {
            @Override
            public void onToggleSoftKeyboard(boolean isVisible) {
                // While the soft keyboard is shown, the grid, the picker and the setColor label
                // are hidden; they return when it closes. setColor is assigned below, so this
                // listener relies on the keyboard not toggling before onCreate finishes.
                if (isVisible) {
                    colorRecyclerview.setVisibility(View.GONE);
                    colorSelector.setVisibility(View.GONE);
                    setColor.setVisibility(View.GONE);
                } else {
                    colorRecyclerview.setVisibility(View.VISIBLE);
                    colorSelector.setVisibility(View.VISIBLE);
                    setColor.setVisibility(View.VISIBLE);
                }
            }
        });
        KeyboardUtils.hideKeyboardOnClick(base, activity);

        saveBtn = findViewById(R.id.save_btn);
        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Takes the name from the title field at save time; the screen closes only on
                // success and stays open on failure.
                palette.name = titleEdit.getText().toString();
                paletteService.saveMyPalette(palette, new OnEventListener<Long>() {
                    @Override
                    public void onSuccess(Long object) {
                        finish();
                    }

                    @Override
                    public void onFailure(String message) {

                    }
                });

            }
        });
        titleEdit = findViewById(R.id.titleEdit);
        setColor = findViewById(R.id.setColor);


        if (getIntent().hasExtra(PARAM_PALETTE)) {
            String jsonStr = getIntent().getStringExtra(PARAM_PALETTE);
            Log.v("json", "pal: " + jsonStr);
            try {
                palette = new Palette();
                // If parsing throws, the stack trace is printed and the swatches, title and
                // selection are not refreshed.
                palette.fromJSON(new JSONObject(jsonStr));
                refreshPalette();
                selectPaletteColor(0);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            palette = new Palette();
            // A new palette takes preset entries 1 to 5, skipping entry 0, so the preset list
            // needs at least six colors.
            palette.colors[0] = ColorHelper.getColors().get(1);
            palette.colors[1] = ColorHelper.getColors().get(2);
            palette.colors[2] = ColorHelper.getColors().get(3);
            palette.colors[3] = ColorHelper.getColors().get(4);
            palette.colors[4] = ColorHelper.getColors().get(5);
            refreshPalette();
            selectPaletteColor(0);
        }


    }

    private void refreshPalette() {
        for (int i = 0; i < 5; i++) {
            // Each entry is unboxed for setBackgroundColor, so all five must be non-null here; the
            // title is only replaced when the palette has a name.
            colors[i].setBackgroundColor(palette.colors[i]);
        }
        if (palette.name != null)
            titleEdit.setText(palette.name);
    }

    /**
     * Hides every marker, then shows the chosen one; the picker is synced with fromUser false so
     * its callback leaves the slot alone, and an empty slot leaves the picker on its previous
     * color.
     */
    private void selectPaletteColor(int index) {
        selectedColorIndex = index;
        for (int i = 0; i < 5; i++) {
            colorSelect[i].setVisibility(View.GONE);
        }
        colorSelect[selectedColorIndex].setVisibility(View.VISIBLE);
        if (palette.colors[selectedColorIndex] != null)
            colorSelector.setColor(palette.colors[selectedColorIndex], false);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

    }


}
