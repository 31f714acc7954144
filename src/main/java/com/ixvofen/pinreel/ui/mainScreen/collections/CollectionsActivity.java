/*
 * Lists the collections of one category in a single-column RecyclerView and opens a collection in
 * CollectionActivity when one is tapped. onCreate reads the size, category id and category name
 * from the Intent, registers a callback on CollectionsViewModel and asks it to load the category.
 * Results come back through that callback into refreshCollections. The size is not used for the
 * category load; it is only passed on to each collection opened from here. The category name
 * becomes the toolbar title and an analytics event.
 */
package com.ixvofen.pinreel.ui.mainScreen.collections;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.mainScreen.collection.CollectionActivity;

import java.util.List;

/**
 * Activity to display & manage a list of collections
 */
public class CollectionsActivity extends AppCompatActivity {
    //Intent Keys
    public static final String KEY_SIZE = "key_size";
    /**
     * Holds the category id as a long; without it onCreate closes the screen.
     */
    public static final String KEY_CATEGORY = "key_category";
    /**
     * Optional. When present, it sets the toolbar title and is reported to Analytics.
     */
    public static final String KEY_CATEGORY_NAME = "key_category_name";
    //Activity
    Activity activity;
    //Toolbar
    Toolbar toolbar;
    //Adapters
    CategoryCollectionAdapter adapter;
    //Views
    RecyclerView templateRecyclerView;
    GridLayoutManager layoutManager;
    ConstraintLayout noResultsLayout;
    LottieAnimationView noResults;
    //ViewModel
    CollectionsViewModel viewModel;
    //Analytics
    Analytics analytics;


    /**
     * Open CollectionsActivity activity
     */
    public static void openActivity(Activity from, int size, long categiryId, String categoryName) {
        // The size should be 1-based, as CollectionActivity expects, and categiryId is stored
        // under KEY_CATEGORY.
        Intent intent = new Intent(from, CollectionsActivity.class);
        intent.putExtra(KEY_SIZE, size);
        intent.putExtra(KEY_CATEGORY, categiryId);
        intent.putExtra(KEY_CATEGORY_NAME, categoryName);
        from.startActivity(intent);
    }

    // Load our XML layout resource as the content view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collections);
        //Force Portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Init ViewModel
        viewModel = ViewModelProviders.of(this).get(CollectionsViewModel.class);
        //Init Analytics
        analytics = new Analytics(this);
        // Kept as a field so the anonymous listeners below can use the activity as a Context.
        activity = this;
        //Adapter
        templateRecyclerView = findViewById(R.id.templateList);
        //Toolbar
        toolbar = findViewById(R.id.toolbar);
        // Cleared first so no default title shows; the category name replaces it later when the
        // Intent carries one.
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
        //find views
        noResultsLayout = findViewById(R.id.noResults);
        noResults = findViewById(R.id.nothingfound_anim);

        //-- Initialize collections RecyclerView
        adapter = new CategoryCollectionAdapter(activity);
        adapter.setCallback(new CategoryCollectionAdapter.Callback() {
            @Override
            public void onItemClick(int pos, Collection item) {
                // Opens the collection at the size this screen was opened with.
                CollectionActivity.openActivity(activity, viewModel.selectedSize, item.id);
            }

            @Override
            public void onItemLongClick(int pos, Collection item) {

            }
        });
        templateRecyclerView.setAdapter(adapter);
        // A span count of 1 makes the grid a single vertical column.
        layoutManager = new GridLayoutManager(activity, 1, GridLayoutManager.VERTICAL, false);
        templateRecyclerView.setLayoutManager(layoutManager);

        //Find collections
        viewModel.setOnRefreshDasboard(new CollectionsViewModel.Callback() {
            @Override
            public void onLoaded(List<Collection> collectionList) {
                if (collectionList != null) {
                    if (collectionList.size() == 0) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        noResults.playAnimation();
                    } else {
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    refreshCollections(collectionList);
                }
            }
        });
        // The category request does not carry selectedSize; the collections opened from here do.
        if (getIntent().hasExtra(KEY_SIZE)) {
            // Without KEY_SIZE the view model keeps its default size of 1.
            viewModel.selectedSize = getIntent().getIntExtra(KEY_SIZE, 0);
        }
        if (getIntent().hasExtra(KEY_CATEGORY_NAME)) {
            toolbar.setTitle(getIntent().getStringExtra(KEY_CATEGORY_NAME));
            analytics.viewCategory(getIntent().getStringExtra(KEY_CATEGORY_NAME));
        }
        if (getIntent().hasExtra(KEY_CATEGORY)) {
            viewModel.categoryId = getIntent().getLongExtra(KEY_CATEGORY, 0);
            viewModel.getCategory(viewModel.categoryId);
        } else {
            // With no category id there is nothing to load, so the screen closes. The title and
            // analytics event above may already have been set by then.
            finish();
        }
    }


    /**
     * Replaces the adapter's list with the loaded one and returns to the top of the list.
     */
    public void refreshCollections(List<Collection> templateList) {
        adapter.setItems(templateList);
        templateRecyclerView.scrollToPosition(0);
    }


    /**
     * Open template preview
     */
    public void openDesign(Template template) {
        PreviewTemplateActivity.open(activity, template);
    }


}
