/*
 * Shows the templates that match one tag. It reads the tag name, the search string and a 1-based
 * size from its launch intent, asks TagViewModel to search, and fills a two-column grid through
 * TemplateSearchAdapter when the view model's callback fires. A horizontal size strip uses
 * DesignSizeAdapter, whose positions start at 0. The activity therefore subtracts 1 when it shows
 * the view model's size, and the view model adds 1 back when a size is tapped. A size tap re-runs
 * the search, and its result returns through the same callback; tapping a template opens its
 * preview.
 */
package com.ixvofen.pinreel.ui.mainScreen.tagScreen;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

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
import com.ixvofen.pinreel.entities.Tag;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.TemplateSearchAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.DesignSizeAdapter;

import java.util.List;

public class TagActivity extends AppCompatActivity {
    public static final String KEY_SIZE = "key_size";
    public static final String KEY_TAG_NAME = "key_tag_name";
    public static final String KEY_TAG_SEARCH = "key_tag_search";

    /**
     * Holds the search term and the 1-based selected size, and reports each search result through
     * the callback registered in onCreate.
     */
    TagViewModel viewModel;
    Analytics analytics;
    DesignSizeAdapter designSizeAdapter;
    TemplateSearchAdapter adapter;
    RecyclerView templateRecyclerView;
    RecyclerView sizeRecyclerView;
    ConstraintLayout noResultsLayout;
    LottieAnimationView noResults;
    Activity activity;
    Toolbar toolbar;
    TextView categoryTitle;


    /**
     * The tag name becomes the toolbar title and the analytics value, while the tag's search
     * string drives the query. selectedSize uses the same 1-based numbering as
     * TagViewModel.selectedSize, so passing 1 highlights the first entry of the size strip.
     */
    public static void openActivity(Activity activity, Tag tag, int selectedSize){
        Intent intent = new Intent(activity, TagActivity.class);
        intent.putExtra(KEY_SIZE, selectedSize);
        intent.putExtra(KEY_TAG_NAME, tag.getName());
        intent.putExtra(KEY_TAG_SEARCH, tag.getSearch());
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tag);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        viewModel = ViewModelProviders.of(this).get(TagViewModel.class);
        analytics = new Analytics(this);
        activity = this;
        sizeRecyclerView = findViewById(R.id.sizeList);
        templateRecyclerView = findViewById(R.id.templateList);
        categoryTitle = findViewById(R.id.categoryTitle);
        toolbar = findViewById(R.id.toolbar);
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

        //no result lottie animation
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
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        templateRecyclerView.setLayoutManager(layoutManager);
        // Of the overridden hooks, only the scroll-state hook does any work here.
        EndlessRecyclerViewScrollListener endlessScrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            }

            @Override
            public void onScrollStateChange(RecyclerView view, int newState) {
                //When scrolling stops, refresh
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both calls return RecyclerView.NO_POSITION (-1) when no row is fully
                    // visible, and that value is passed on unchanged.
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    // The range of fully visible grid positions is handed to the adapter once
                    // scrolling has settled, not on every scroll frame.
                    adapter.animateOnly(firstVisibleItem, lastVisibleItem);
                }
            }

            @Override
            public void onScroll(RecyclerView view, int dx, int dy) {
            }
        };

        templateRecyclerView.addOnScrollListener(endlessScrollListener);

        // The callback is registered before the search starts below. TagViewModel drops results
        // while its callback is null, so registering it later could lose the first result.
        viewModel.setOnRefreshDasboard(new TagViewModel.Callback() {
            @Override
            public void onLoaded(List<Template> templates) {
                // A null list comes only from an empty search term in the view model, and the
                // screen is then left as it is.
                if (templates == null)
                    return;

                // An empty list still goes to refreshTemplates, which clears the grid behind the
                // no-results animation.
                if (templates.size() == 0) {
                    //No results
                    noResultsLayout.setVisibility(View.VISIBLE);
                    noResults.playAnimation();
                } else {
                    noResultsLayout.setVisibility(View.GONE);
                }
                refreshTemplates(templates);
            }
        });

        // Without this extra, selectedSize keeps the view model's default of 1, which is the first
        // size in the strip.
        if (getIntent().hasExtra(KEY_SIZE)) {
            viewModel.selectedSize = getIntent().getIntExtra(KEY_SIZE, 0);
        }
        if (getIntent().hasExtra(KEY_TAG_NAME)) {
            toolbar.setTitle(getIntent().getStringExtra(KEY_TAG_NAME));
            analytics.viewTag(getIntent().getStringExtra(KEY_TAG_NAME));
        }

        // finish() only asks for the activity to close, so the strip setup below still runs in
        // this call.
        if (getIntent().hasExtra(KEY_TAG_SEARCH)) {
            viewModel.search(getIntent().getStringExtra(KEY_TAG_SEARCH));
        }else{
            finish();
        }
        // The strip is set up last so that it reflects the size that may have been read from the
        // intent above.
        initDesignRecyclerView(viewModel.selectedSize);
    }

    public void refreshTemplates(List<Template> templates){
        Log.v("Animation", "refresh templates");
        // The adapter receives the 1-based size together with the list, and the grid jumps back to
        // the top so a new result list starts from its first item.
        adapter.setItems(templates, viewModel.selectedSize);
        templateRecyclerView.scrollToPosition(0);
    }

    /**
     * selected is 1-based, so for example a size of 3 scrolls to and highlights strip position 2.
     */
    public void initDesignRecyclerView(int selected) {
        designSizeAdapter = new DesignSizeAdapter(activity);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A tap highlights the position at once and passes the 0-based position to the
                // view model. The view model turns it into a 1-based size and re-runs the current
                // search, and the grid refreshes when that result arrives.
                sizeRecyclerView.smoothScrollToPosition(position);
                designSizeAdapter.select(position);
                viewModel.setSelectedSize(position);
            }
        });
        sizeRecyclerView.setAdapter(designSizeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        sizeRecyclerView.setLayoutManager(layoutManager);
        //subtract 1 because index of recyclerview matches index in array
        sizeRecyclerView.scrollToPosition(selected - 1);
        //subtract 1 because index of recyclerview matches index in array
        designSizeAdapter.select(selected - 1);
    }

    public void openDesign(Template template) {
        PreviewTemplateActivity.open(activity, template);
    }
}
