/*
 * Shows the templates of one category in a grid, with a horizontal list of design sizes above it.
 * openActivity puts the size, category id and category name into the intent. onCreate registers a
 * callback on CategoryViewModel, copies those extras into the view model and asks it to load the
 * category. Each load result arrives in the callback, which toggles the empty-state animation and
 * passes the list to refreshTemplates. Tapping a size calls setSelectedSize on the view model,
 * which reloads and returns through the same callback, and tapping a template opens its preview.
 */
package com.ixvofen.pinreel.ui.mainScreen.category;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.TemplateSearchAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.DesignSizeAdapter;

import java.util.List;

public class CategoryActivity extends AppCompatActivity {
    Activity activity;
    RecyclerView sizeRecyclerView,templateRecyclerView;
    Toolbar toolbar;

    CategoryViewModel viewModel;
    TemplateSearchAdapter adapter;
    DesignSizeAdapter designSizeAdapter;
    GridLayoutManager layoutManager;
    Analytics analytics;

    ConstraintLayout noResultsLayout;
    LottieAnimationView noResults;
    //Intent keys
    public static final String KEY_CATEGORY="key_category";
    public static final String KEY_CATEGORY_NAME="key_category_name";
    public static final String KEY_SIZE="key_size";

    /**
     * size is the 1-based value that the view model and size list expect, so 1 selects the first
     * entry; the category id is required, because onCreate finishes the activity without it.
     */
    public static void openActivity(Activity activity,int size,long categoryId,String categoryName){
        Intent intent = new Intent(activity,CategoryActivity.class);
        intent.putExtra(KEY_SIZE,size);
        intent.putExtra(KEY_CATEGORY,categoryId);
        intent.putExtra(KEY_CATEGORY_NAME,categoryName);
        activity.startActivity(intent);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        viewModel = ViewModelProviders.of(this).get(CategoryViewModel.class);
        analytics=new Analytics(this);

        activity=this;

        sizeRecyclerView =findViewById(R.id.sizeList);
        templateRecyclerView =findViewById(R.id.templateList);

        toolbar= findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        noResultsLayout = findViewById(R.id.noResults);
        noResults = findViewById(R.id.nothingfound_anim);

        adapter = new TemplateSearchAdapter(activity);
        adapter.setClickListener(new TemplateSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Template template) {
                openDesign(template);
            }
        });
        templateRecyclerView.setAdapter(adapter);
        layoutManager = new GridLayoutManager(activity,2,RecyclerView.VERTICAL,false);
        templateRecyclerView.setLayoutManager(layoutManager);


        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

            }

            @Override
            public void onScrollStateChange(RecyclerView view, int newState) {
                // A state of 0 is RecyclerView's idle state, reached when scrolling settles. Only
                // items fully visible at that moment go to animateOnly: for example, positions 2
                // to 7 when a two-column grid shows three full rows.
                if (newState==0){
                    int firstVisibleRowPosition=layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleRowPosition=layoutManager.findLastCompletelyVisibleItemPosition();
                    adapter.animateOnly(firstVisibleRowPosition,lastVisibleRowPosition);
                }
            }

            @Override
            public void onScroll(RecyclerView view, int dx, int dy) {

            }
        };
        templateRecyclerView.addOnScrollListener(scrollListener);


        // The callback is registered before getCategory is called below, so the first result has
        // somewhere to go. A null list is ignored, and an empty one shows the no-results animation
        // and is still passed to refreshTemplates.
        viewModel.setOnRefreshDasboard(new CategoryViewModel.Callback() {
            @Override
            public void onLoaded(List<Template> templates) {
                if (templates!=null) {
                    if (templates.size()==0){
                        noResultsLayout.setVisibility(View.VISIBLE);
                        noResults.playAnimation();
                    }else{
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    refreshTemplates(templates);
                }

            }
        });

        // selectedSize must be set before getCategory, because the load request uses it; without
        // the extra it keeps the view model's current value.
        if (getIntent().hasExtra(KEY_SIZE)){
            viewModel.selectedSize=getIntent().getIntExtra(KEY_SIZE,0);
        }
        if (getIntent().hasExtra(KEY_CATEGORY_NAME)){
            toolbar.setTitle(getIntent().getStringExtra(KEY_CATEGORY_NAME));
            analytics.viewCategory(getIntent().getStringExtra(KEY_CATEGORY_NAME));
        }
        if (getIntent().hasExtra(KEY_CATEGORY)){
            viewModel.categoryId=getIntent().getLongExtra(KEY_CATEGORY,0);
            viewModel.getCategory(viewModel.categoryId);
        }else{
            // finish does not end onCreate, so the size list below is still set up before the
            // activity closes.
            finish();
        }
        initDesignRecyclerView(viewModel.selectedSize);
    }

    public void refreshTemplates(List<Template> templates){
        Log.v("Animation", "refresh templates");
        // Sizes 1 and 2 use three columns and any other size uses two, so selectedSize 3 gives a
        // two-column grid. The span is set before the items so the new list is laid out with the
        // matching column count, and the grid scrolls back to the top for each new result.
        if (viewModel.selectedSize == 2) {
            layoutManager.setSpanCount(3);
        } else if (viewModel.selectedSize == 1) {
            layoutManager.setSpanCount(3);
        } else {
            layoutManager.setSpanCount(2);
        }
        adapter.setItems(templates,viewModel.selectedSize);
        templateRecyclerView.scrollToPosition(0);
    }
    /**
     * currentSizeSelected is 1-based while adapter positions are 0-based, so size 1 scrolls to and
     * highlights position 0. A tap converts back through setSelectedSize, which adds one and
     * triggers a reload.
     */
    public void initDesignRecyclerView(int currentSizeSelected){
        designSizeAdapter = new DesignSizeAdapter(activity);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sizeRecyclerView.smoothScrollToPosition(position);
                designSizeAdapter.select(position);
                Log.v("Animation","designSizeAdaptersetClickListener");
                viewModel.setSelectedSize(position);

            }
        });
        sizeRecyclerView.setAdapter(designSizeAdapter);
        LinearLayoutManager sizeLayoutManager = new LinearLayoutManager(activity,LinearLayoutManager.HORIZONTAL,false);
        sizeRecyclerView.setLayoutManager(sizeLayoutManager);
        sizeRecyclerView.scrollToPosition(currentSizeSelected -1);
        designSizeAdapter.select(currentSizeSelected-1);
    }
    public void openDesign(Template template) {
        PreviewTemplateActivity.open(activity, template);
    }
}
