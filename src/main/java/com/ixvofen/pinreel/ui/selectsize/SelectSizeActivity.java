/*
 * Lets the user pick the size of a new design, either as a preset from a horizontal list or as a
 * custom width and height from a dialog. The adapter's selected number carries the choice. Tapping
 * a row sets it to the row plus one and hides the custom label. An accepted custom size shows the
 * label, stores the size and sets the number to 0. The next button passes that number and the
 * stored custom size to EditActivity.newDesign and closes this screen.
 */
package com.ixvofen.pinreel.ui.selectsize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.editScreen.editor.screens.SizeEditDialog;

public class SelectSizeActivity extends AppCompatActivity {
    Activity activity;
    Toolbar toolbar;
    RecyclerView recyclerView;
    DesignSizeAdapter designSizeAdapter;
    LinearLayoutManager linearLayoutManager;
    MaterialButton customBtn,nextBtn;
    TextView customSize;
    public static void open(Context context) {
        Intent intent = new Intent(context, SelectSizeActivity.class);
        context.startActivity(intent);
    }

    /**
     * These hold the last accepted custom size. They start at 0 and are not cleared when a preset
     * is picked later, so they are passed along with every preset choice too.
     */
    int customWidth,customHeight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_size);
        activity = this;
        //toolbar
         toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


         recyclerView = findViewById(R.id.size_list);
        // set up the RecyclerView
        designSizeAdapter = new DesignSizeAdapter(this);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Converts the zero-based row to the adapter's one-based preset number.
                designSizeAdapter.select(position + 1);
                customSize.setVisibility(View.GONE);
            }
        });
        recyclerView.setAdapter(designSizeAdapter);
         linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);


        customBtn=findViewById(R.id.customBtn);
        customBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               openCustomDialog();
            }
        });

        customSize=findViewById(R.id.customSize);
        // The label stays hidden until a custom size passes the check, since preset 1 is selected
        // at start.
        customSize.setVisibility(View.GONE);

        nextBtn=findViewById(R.id.nextBtn);
        nextBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A selected value of 0 means the custom size in customWidth and customHeight is
                // used. The call to finish closes this screen after the editor is started.
                EditActivity.newDesign(activity, designSizeAdapter.getSelected(),customWidth,customHeight);
                finish();
            }
        });

    }

    public void  openCustomDialog(){
        SizeEditDialog sizeEditDialog=new SizeEditDialog(activity, new SizeEditDialog.Callback() {
            @Override
            public void onSet(int width, int height) {
                // Only a size accepted by Design.isCustomSizeGood is stored. Otherwise an info
                // dialog is shown, and the previous selection and custom size stay as they were.
                if(Design.isCustomSizeGood(width,height)){
                    customSize.setVisibility(View.VISIBLE);
                    customSize.setText(width+"x"+height);
                    customWidth=width;
                    customHeight=height;
                    // A value of 0 removes the highlight from every preset row, since rows match
                    // only values from 1 upward.
                    designSizeAdapter.select(0);
                }else{
                    InfoDialog.show(activity, R.string.size_out_of_range_title, R.string.size_out_of_range, true);
                }
            }
        },1080,1080,true);
        sizeEditDialog.show();
    }
}
