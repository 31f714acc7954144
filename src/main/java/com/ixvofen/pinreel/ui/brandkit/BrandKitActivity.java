/*
 * Shows the user's saved palettes in a vertical list and routes taps to creating, editing or
 * deleting them. onCreate wires the toolbar, the BrandPaletteAdapter and the done button, then
 * calls refreshMyPalettes, which fetches palettes from PaletteRepository and hands them to the
 * adapter. Creating and editing are gated on UserService.isPremium and otherwise show a premium
 * dialog; both launch PaletteActivity with request code 501, and onActivityResult reloads the list
 * when that code comes back. Deleting goes through PaletteService and reloads the list once the
 * deletion succeeds.
 */
package com.ixvofen.pinreel.ui.brandkit;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.afollestad.materialdialogs.MaterialDialog;
import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Palette;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.PaletteRepository;
import com.ixvofen.pinreel.services.PaletteService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.dialogs.PalettePremiumDialog;
import com.ixvofen.pinreel.ui.paletteCreator.PaletteActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import java.util.List;

public class BrandKitActivity extends AppCompatActivity {

    //Tooblar
    Toolbar toolbar;

    //Views
    RecyclerView paletteList;
    MaterialButton doneBtn;

    //Adpaters
    BrandPaletteAdapter paletteAdapter;
    LinearLayoutManager linearLayoutManager;

    //Repositories
    PaletteRepository paletteRepository;
    PaletteService paletteService;
    /**
     * Holds this activity so the anonymous listeners and premium checks can use it as a Context;
     * it is set near the start of onCreate, before any method that reads it can run.
     */
    Activity activity;

    /**
     * Starts this screen from any Context; no extras are put on the intent, so the activity reads
     * no input.
     */
    public static void open(Context context) {
        context.startActivity(new Intent(context, BrandKitActivity.class));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_brand_kit);
        activity=this;
        //Init Repositories
        paletteRepository = PaletteRepository.getInstance(getApplication());
        // Used here only by deletePalette; built after activity is assigned because it receives
        // it.
        paletteService = new PaletteService(activity);
        //Inti Toolbar
        toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle(getString(R.string.brand_kit));
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        paletteList =findViewById(R.id.paletteList);
        paletteAdapter = new BrandPaletteAdapter(BrandKitActivity.this);
        // Swatch taps edit the palette, the options icon opens the palette menu, and the trailing
        // add row starts a new palette. onItemClick is left empty because the adapter calls
        // onPaletteTap right after it for the same tap.
        paletteAdapter.setClickListener(new BrandPaletteAdapter.ItemClickListener() {
            @Override
            public void onPaletteTap(int index, Palette palette) {
                editPalette(palette);
            }

            @Override
            public void onPaletteOptionsClick(int index, Palette palette) {
                showMyPaletteMenu(palette);
            }

            @Override
            public void onNewPalette() {
                Log.v("new","new Palette");
                openPalette();
            }

            @Override
            public void onItemClick(View view, int position, int index, int color) {

            }
        });
        paletteList.setAdapter(paletteAdapter);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        paletteList.setLayoutManager(linearLayoutManager);

        doneBtn=findViewById(R.id.doneBtn);
        doneBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //Load palettes
        refreshMyPalettes(true);
    }

    /**
     * forceNew is handed to the repository. Only onSuccess is handled, and data.data goes straight
     * to the adapter, which ignores a null list but still redraws, so a null result keeps the
     * palettes already shown.
     */
    public void refreshMyPalettes(boolean forceNew){
        paletteRepository.getMyPalettes(forceNew, new OnDoneListener<Resource<List<Palette>>>() {
            @Override
            public void onSuccess(Resource<List<Palette>> data) {
                paletteAdapter.setPalettes(data.data);
            }
        });
    }
    /**
     * Non-premium users get the premium dialog and nothing is launched; premium users start
     * PaletteActivity with request code 501, the code onActivityResult matches to reload the list.
     */
    public void openPalette() {
        //check if premium
        if (UserService.isPremium(activity.getApplicationContext()) == false) {
            //user not premiun, show premiun dialog
            showPremiumPaletteDialog();
            return;
        }
        PaletteActivity.newActivityForResult(activity,501);
    }
    /**
     * Uses the same premium gate as openPalette, but passes the palette so PaletteActivity opens
     * it for editing under the same request code 501.
     */
    public void editPalette(Palette palette) {
        //check if premium
        if (UserService.isPremium(activity.getApplicationContext()) == false) {
            //user not premiun, show premiun dialog
            showPremiumPaletteDialog();
            return;
        }
        PaletteActivity.openActivityForResult(activity,palette,501);
    }
    /**
     * Choosing to go premium opens PremiumActivity; cancelling does nothing, so the user simply
     * stays on this screen.
     */
    public void showPremiumPaletteDialog() {
        new PalettePremiumDialog(activity, new PalettePremiumDialog.Callback() {
            @Override
            public void onGoPremium(Object caller) {
                PremiumActivity.openActivity(activity, 5);
            }

            @Override
            public void onCancel(Object caller) {

            }
        }, "").show();
    }
    /**
     * Builds a list dialog titled with the palette's name. The selection index decides the action:
     * 0 edits, which is still premium-gated through editPalette, 1 deletes by palette.id, and any
     * other index is ignored.
     */
    public void showMyPaletteMenu(Palette palette){
        if(activity==null)return;
        new MaterialDialog.Builder(activity).backgroundColor(ContextCompat.getColor(activity, R.color.colorMainPrimary)).title(palette.name)
                .items(R.array.mypalette_menu)
                .itemsCallback(new MaterialDialog.ListCallback() {
                    @Override
                    public void onSelection(MaterialDialog dialog, View view, int which, CharSequence text) {
                        if (which == 0) {
                            //edit
                            editPalette(palette);
                        } else if (which == 1) {
                            //delete
                            deletePalette(palette.id);
                        }
                    }
                }).show();
    }
    /**
     * On success the list is reloaded with forceNew true so the deleted palette disappears; a
     * failure is ignored and the list stays as it was.
     */
    public void deletePalette(long id){
        paletteService.deleteMyPalette(id, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long data) {
                refreshMyPalettes(true);
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so returning from PaletteActivity in any way, including
        // pressing back, triggers a fresh fetch.
        if (requestCode==501) {
            refreshMyPalettes(true);
        }
    }
}
