/*
 * Shows one collection of templates: a header with the collection's image, name, description and
 * premium/new badges, a horizontal row of design sizes, and a grid of the collection's templates.
 * onCreate copies the size and collection id from the Intent into CollectionViewModel, registers a
 * callback and asks the view model to load the collection. Each loaded Collection comes back
 * through refreshCollection, which fills the header and passes the templates to refreshTemplates.
 * Picking a size in the size row stores it in the view model, which reloads the same collection at
 * that size. Tapping a template opens its preview.
 */
package com.ixvofen.pinreel.ui.mainScreen.collection;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.Utils;
import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.TemplateSearchAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.DesignSizeAdapter;

import java.util.List;

/**
 * Activity to display & manage a collection of templates
 */
public class CollectionActivity extends AppCompatActivity {
    //Intent Keys
    public static final String KEY_SIZE = "key_size";
    public static final String KEY_COLLECTION = "key_collection";
    //Activity
    Activity activity;
    //Toolbar
    Toolbar toolbar;
    //Adapters
    TemplateSearchAdapter adapter;
    DesignSizeAdapter designSizeAdapter;
    //Views
    RecyclerView sizeRecyclerView;
    RecyclerView templateRecyclerView;
    /**
     * Kept as a field so refreshTemplates can change its span count each time templates arrive for
     * a size.
     */
    GridLayoutManager layoutManager;
    ImageView featureImg;
    TextView titleView, descView;
    LinearLayout newItem, premium;
    ConstraintLayout noResultsLayout;
    //ViewModel
    CollectionViewModel viewModel;
    //Analytics
    Analytics analytics;


    /**
     * Open CollectionActivity activity
     */
    public static void openActivity(Activity from, int size, long collectionId) {
        // The size is 1-based, because the collection screen's size row maps size 1 to its first
        // entry. The collection id is required: without it onCreate closes the activity.
        Intent intent = new Intent(from, CollectionActivity.class);
        intent.putExtra(KEY_SIZE, size);
        intent.putExtra(KEY_COLLECTION, collectionId);
        from.startActivity(intent);
    }

    // Load our XML layout resource as the content view
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection);
        //Force Portrait
        this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //Init ViewModel
        viewModel = ViewModelProviders.of(this).get(CollectionViewModel.class);
        //Init Analytics
        analytics = new Analytics(this);
        // Kept as a field so the anonymous listeners below, and later refreshes, can use the
        // activity as a Context.
        activity = this;
        //Adapter
        sizeRecyclerView = findViewById(R.id.sizeList);
        templateRecyclerView = findViewById(R.id.templateList);
        //Toolbar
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
        //find views
        featureImg = findViewById(R.id.featureImg);
        titleView = findViewById(R.id.title);
        descView = findViewById(R.id.desc);
        newItem = findViewById(R.id.newItem);
        premium = findViewById(R.id.premium);
        noResultsLayout = findViewById(R.id.noResults);

        //-- Initialize templates RecyclerView
        adapter = new TemplateSearchAdapter(activity);
        adapter.setClickListener(new TemplateSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Template template) {
                openDesign(template);
            }
        });
        templateRecyclerView.setAdapter(adapter);
        // Starts at 3 columns; refreshTemplates resets the span count whenever a template list is
        // delivered.
        layoutManager = new GridLayoutManager(activity, 3, GridLayoutManager.VERTICAL, false);
        templateRecyclerView.setLayoutManager(layoutManager);
        templateRecyclerView.setTag("0");

        //Find collection templates
        viewModel.setOnRefreshDasboard(new CollectionViewModel.Callback() {
            @Override
            public void onLoaded(Collection collection) {
                refreshCollection(collection);
            }
        });
        // Without KEY_SIZE the view model keeps its default size of 1.
        if (getIntent().hasExtra(KEY_SIZE)) {
            viewModel.selectedSize = getIntent().getIntExtra(KEY_SIZE, 0);
        }
        if (getIntent().hasExtra(KEY_COLLECTION)) {
            viewModel.collectionId = getIntent().getLongExtra(KEY_COLLECTION, 0);
            viewModel.getCollection(viewModel.collectionId);
        } else {
            // Without a collection id there is nothing to load, so the activity closes.
            finish();
        }

        //Select app design size
        initDesignRecyclerView(viewModel.selectedSize);

    }


    /**
     * Called from the view model callback. It returns without touching any view when
     * Utils.isContextValid(activity) is false, or when the service delivered a null collection.
     */
    public void refreshCollection(Collection collection) {
        if (!Utils.isContextValid(activity)) {
            return;
        }
        if (collection == null) {
            return;
        }
        Log.v("collection", "ing: " + collection.imgUrl);
        Glide.with(activity)
                .load(collection.imgUrl)
                .into(featureImg);
        titleView.setText(collection.name);
        descView.setText(collection.description);

        // The premium badge shows only for a premium collection when UserService reports that the
        // user is not premium. For a premium user it stays hidden.
        if (collection.premium && !UserService.isPremium(activity)) {
            premium.setVisibility(View.VISIBLE);
        } else {
            premium.setVisibility(View.GONE);
        }
        if (collection.newItem) {
            newItem.setVisibility(View.VISIBLE);
        } else {
            newItem.setVisibility(View.GONE);
        }
        // A null template list leaves the grid and the empty-state view as they were. An empty
        // list shows the empty state and still goes to refreshTemplates, which clears the grid.
        if (collection.templates != null) {
            if (collection.templates.size() == 0) {
                noResultsLayout.setVisibility(View.VISIBLE);
            } else {
                noResultsLayout.setVisibility(View.GONE);
            }
            refreshTemplates(collection.templates);
        }
    }

    public void refreshTemplates(List<Template> templateList) {
        Log.v("Animation", "refresh templates");
        // Sizes 1 and 2 use three columns and any other size uses two; for example, size 3 gives 2
        // columns. The same size is passed to setItems along with the list.
        if (viewModel.selectedSize == 2) {
            layoutManager.setSpanCount(3);
        } else if (viewModel.selectedSize == 1) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
        adapter.setItems(templateList, viewModel.selectedSize);
        // Jumps back to the top so a newly loaded list is not shown at the previous list's scroll
        // offset.
        templateRecyclerView.scrollToPosition(0);
    }


    /**
     * Builds the horizontal size row. selectedSize is 1-based while row positions are 0-based, so
     * size 1 maps to position 0. This holds both when preselecting here and when a tap calls
     * viewModel.setSelectedSize(position), which adds 1 back.
     */
    public void initDesignRecyclerView(int selectedSize) {

        designSizeAdapter = new DesignSizeAdapter(activity);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap scrolls to and highlights the tapped entry. It then triggers a reload of
                // the collection at the new size, which returns through refreshCollection.
                sizeRecyclerView.smoothScrollToPosition(position);

                designSizeAdapter.select(position);
                Log.v("Animation", "designSizeAdaptersetClickListener");
                viewModel.setSelectedSize(position);

            }
        });
        sizeRecyclerView.setAdapter(designSizeAdapter);
        LinearLayoutManager numbersLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        sizeRecyclerView.setLayoutManager(numbersLayoutManager);
        // Converts the 1-based size to a row position; for example, size 2 scrolls to and selects
        // position 1.
        sizeRecyclerView.scrollToPosition(selectedSize - 1);
        designSizeAdapter.select(selectedSize - 1);

    }

    /**
     * Open template preview (from RV click)
     */
    public void openDesign(Template template) {
        // Called from the template grid's click listener with the tapped Template.
        PreviewTemplateActivity.open(activity, template);
    }


}
