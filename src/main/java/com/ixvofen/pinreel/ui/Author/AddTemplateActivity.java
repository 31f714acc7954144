/*
 * Lets an author build a new template from a form holding a name, keywords, a category, a premium
 * flag and, for each design size, one of their own designs. onCreate wires the views, then two
 * asynchronous loads fill the form: the user's designs become one spinner per size through
 * refreshSpinners, and the categories fill the category spinner. save reads the form back into a
 * single Template instance. It refuses to send while either load is missing or a chosen design
 * lacks a preview. Otherwise it hands the template to TemplateService and closes the screen on
 * success.
 */
package com.ixvofen.pinreel.ui.Author;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputLayout;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.FontManager;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.DesignRepository;
import com.ixvofen.pinreel.repositories.TemplateRepository;
import com.ixvofen.pinreel.services.TemplateService;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.InfoDialog;

import java.util.List;

public class AddTemplateActivity extends AppCompatActivity {
    Toolbar toolbar;
    Context context;
    Activity activity;
    /**
     * One slot per entry of Config.DESIGN_SIZES; the slots stay null until refreshSpinners runs,
     * and save checks for that before reading them.
     */
    Spinner[] designSpinner = new Spinner[Config.DESIGN_SIZES.length];
    LinearLayout designLayout;
    TextInputLayout nameLayout, keywordsLayout;
    TemplateService templateService;
    TemplateRepository templateRepository;
    DesignRepository designRepository;
    Template template;
    String[] designSizeNames;
    CheckBox premiumCheckBox;
    MaterialButton saveBtn;
    Spinner catagorySpinner;
    /**
     * Kept so the category spinner's selected position can be mapped back to a category; it stays
     * null until the category load succeeds.
     */
    List<TemplateCategory> categories;
    UserService userService;

    public static void openActivity(Context context) {
        Intent intent = new Intent(context, AddTemplateActivity.class);
        context.startActivity(intent);
    }

    public static void openActivityForResult(Activity activity, int code) {
        Intent intent = new Intent(activity, AddTemplateActivity.class);
        activity.startActivityForResult(intent, code);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_template);
        context = this;
        activity = this;
        FontManager.init(getApplicationContext());

        userService = new UserService(context.getApplicationContext());

        //lock orientation to portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // One Template is reused across save attempts; each attempt overwrites its fields, so
        // values left by a rejected attempt are replaced once a full pass runs.
        template = new Template();

        toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow acts like the Back button instead of navigating to a parent
        // screen.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        nameLayout = findViewById(R.id.name);
        keywordsLayout = findViewById(R.id.keywords);
        saveBtn = findViewById(R.id.save_btn);
        designLayout = findViewById(R.id.designLayout);
        premiumCheckBox = findViewById(R.id.premium);
        catagorySpinner = findViewById(R.id.category);

        saveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });

        templateService = new TemplateService(context);
        templateRepository = new TemplateRepository(getApplication());
        //load own designs
        designRepository = new DesignRepository(getApplication());
        designRepository.getMyDesigns(false, new OnDoneListener<Resource<List<Design>>>() {
            @Override
            public void onSuccess(Resource<List<Design>> resource) {
                // Without data there is nothing to offer, so the spinners are never created and
                // save keeps reporting that designs are not loaded.
                if (resource.data == null) {
                    return;
                }
                refreshSpinners(resource.data);

            }
        });

        // refreshSpinners labels spinner i with designSizeNames[i], so this array needs at least
        // one entry per design size.
        designSizeNames = activity.getResources().getStringArray(R.array.design_sizes);

        //load catagories
        templateRepository.getCategories(false, new OnDoneListener<Resource<List<TemplateCategory>>>() {
            @Override
            public void onSuccess(Resource<List<TemplateCategory>> resource) {
                if (resource == null || resource.data == null) {
                    return;
                }
                categories = resource.data;

                // Names are copied in list order, so spinner position i corresponds to
                // categories.get(i), which save relies on when it picks the category id.
                String[] categoryNames = new String[categories.size()];
                for (int i = 0; i < categories.size(); i++) {
                    categoryNames[i] = categories.get(i).name;
                }
                ArrayAdapter<String> adapter = new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, categoryNames);
                adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
                catagorySpinner.setAdapter(adapter);
            }
        });
    }

    /**
     * Rebuilds the design section with one label per design size, showing the size name followed
     * by width x height, and a spinner under it; every spinner shares one adapter over the same
     * list.
     */
    private void refreshSpinners(List<Design> designs) {
        designLayout.removeAllViews();
        // A null is inserted at index 0 of the passed list itself, so position 0 of each spinner
        // is the None Selected entry; for designs [A, B] the list becomes [null, A, B] and
        // position 2 selects B.
        designs.add(0, null);
        DesignSpinnerAdapter designSpinnerAdapter = new DesignSpinnerAdapter(context, R.layout.item_design_spinner, designs);
        for (int i = 0; i < Config.DESIGN_SIZES.length; i++) {
            TextView textView = new TextView(context);
            textView.setText(designSizeNames[i] + " (" + Config.DESIGN_SIZES_WIDTH[i] + "x" + Config.DESIGN_SIZES_HEIGHT[i] + ")");
            designLayout.addView(textView);
            designSpinner[i] = new Spinner(context);
            designSpinner[i].setAdapter(designSpinnerAdapter);
            designLayout.addView(designSpinner[i]);
        }
    }

    /**
     * Copies the form into the template and sends it. The button is disabled while it is sent so
     * repeated taps cannot start a second insert.
     */
    public void save() {
        template.name = nameLayout.getEditText().getText().toString();
        template.keywords = keywordsLayout.getEditText().getText().toString();
        //assign category
        if (categories == null || catagorySpinner.getSelectedItemPosition() < 0) {
            Toast.makeText(context, "Categories are not loaded yet.", Toast.LENGTH_LONG).show();
            return;
        }
        template.categoryId = categories.get(catagorySpinner.getSelectedItemPosition()).id;

        //assign designIds
        for (int i = 0; i < Config.DESIGN_SIZES.length; i++) {
            if (designSpinner[i] == null) {
                Toast.makeText(context, "Designs are not loaded yet.", Toast.LENGTH_LONG).show();
                return;
            }
            // Position 0 is the placeholder entry, meaning no design is assigned for this size.
            if (designSpinner[i].getSelectedItemPosition() == 0) {
                template.designId[i] = null;
            } else {

                // A design is accepted only when its PNG, MP4 and HD MP4 preview URLs are all set;
                // the first missing one stops the save with a dialog, and the button is still
                // enabled because it is disabled only further down.
                if (((Design) designSpinner[i].getSelectedItem()).prevPngUrl == null) {
                    InfoDialog.show(context, "Design has no preview Png. Try saving it again.");
                    return;
                }
                if (((Design) designSpinner[i].getSelectedItem()).prevMp4Url == null) {
                    InfoDialog.show(context, "Design has no preview Mp4 video. Try saving it again.");
                    return;
                }
                if (((Design) designSpinner[i].getSelectedItem()).prevMp4HdUrl == null) {
                    InfoDialog.show(context, "Design has no preview Mp4 video. Try saving it again.");
                    return;
                }


                template.designId[i] = ((Design) designSpinner[i].getSelectedItem()).id;
            }
        }

        template.premium = premiumCheckBox.isChecked();
        // Every template added from this screen starts as a draft.
        template.draft = true;

        Log.v("spinner", catagorySpinner.getSelectedItemPosition() + "");
        Toast.makeText(context, "Adding template... might take 10seconds", Toast.LENGTH_LONG).show();
        saveBtn.setEnabled(false);
        templateService.insertTemplate(template, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long id) {
                Toast.makeText(context, R.string.template_added, Toast.LENGTH_LONG).show();
                finish();
            }

            @Override
            public void onFailure(String error) {
                // The button is re-enabled only on failure so the user can correct the form and
                // retry; on success the screen finishes instead.
                saveBtn.setEnabled(true);
                Toast.makeText(context, error, Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }
}
