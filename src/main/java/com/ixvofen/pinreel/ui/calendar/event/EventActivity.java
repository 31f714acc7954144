/*
 * Shows the templates of one calendar event in a two-column grid under a horizontal strip of
 * design sizes. openActivity passes the size, event id and event name as extras. onCreate copies
 * the size into EventViewModel and asks it for the event, and the view model's callback feeds the
 * returned templates into refreshTemplates or shows the no-results animation. Picking another size
 * in the strip goes through EventViewModel.setSelectedSize, which requests the event again and
 * ends in the same callback. Without an event id extra the activity finishes.
 */
package com.ixvofen.pinreel.ui.calendar.event;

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
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.TemplateSearchAdapter;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.DesignSizeAdapter;

import java.util.List;

public class EventActivity extends AppCompatActivity {
    RecyclerView sizeRecyclerView, templateRecyclerView;
    Activity activity;
    DesignSizeAdapter designSizeAdapter;
    TemplateSearchAdapter adapter;
    Toolbar toolbar;
    EventViewModel viewModel;
    /**
     * Extra keys read in onCreate; KEY_SIZE carries the 1-based size, the same value
     * EventViewModel.selectedSize holds.
     */
    public static final String KEY_SIZE = "key_size", KEY_EVENT = "key_event", KEY_EVENT_NAME = "key_event_name";
    LottieAnimationView noResults;
    ConstraintLayout noResultsLayout;
    TextView categoryTitle;
    Analytics analytics;

    /**
     * The size goes in as an int and the event id as a long, matching getIntExtra and getLongExtra
     * in onCreate; a value put with another type would read back as the default 0.
     */
    public static void openActivity(Activity activity, int size, long eventId, String eventName) {
        Intent intent = new Intent(activity, EventActivity.class);
        intent.putExtra(KEY_SIZE, size);
        intent.putExtra(KEY_EVENT, eventId);
        intent.putExtra(KEY_EVENT_NAME, eventName);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_category);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        // The view model survives configuration changes, so a recreated activity gets the same
        // instance with its selectedSize and eventId.
        viewModel = ViewModelProviders.of(this).get(EventViewModel.class);// your view model
        analytics = new Analytics(this);
        activity = this;
        //-------------- Init UI
        // get the recycler view
        sizeRecyclerView = findViewById(R.id.sizeList);
        templateRecyclerView = findViewById(R.id.templateList);
        categoryTitle = findViewById(R.id.categoryTitle);
        // toolbar
        toolbar = findViewById(R.id.toolbar);
        // The title starts empty; the event name extra, when present, replaces it below.
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // The toolbar's up arrow behaves like the back button.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        noResultsLayout = findViewById(R.id.noResults);
        noResults = findViewById(R.id.nothingfound_anim);

        //------ Init data
        // We will use Adapters to populate the UI
        // Create new adapter for templates
        adapter = new TemplateSearchAdapter(activity);
        adapter.setClickListener(new TemplateSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Template item) {
                openDesign(item);
            }
        });
        // Assign the adapter to the recycler view
        templateRecyclerView.setAdapter(adapter);
        // Two columns, scrolling vertically.
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, LinearLayoutManager.VERTICAL, false);
        templateRecyclerView.setLayoutManager(layoutManager);
        // when the user stops scrolling, tell the adapter to animate only the fully visible items
        EndlessRecyclerViewScrollListener scrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {

            }

            @Override
            public void onScroll(RecyclerView view, int dx, int dy) {

            }

            @Override
            public void onScrollStateChange(RecyclerView view, int newState) {
                // State 0 is RecyclerView.SCROLL_STATE_IDLE. The first and last completely visible
                // positions bound the range handed to animateOnly, and both are -1 when no item is
                // fully visible.
                if (newState == 0) {
                    int start = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int last = layoutManager.findLastCompletelyVisibleItemPosition();
                    adapter.animateOnly(start, last);
                }
            }
        };
        templateRecyclerView.addOnScrollListener(scrollListener);
        // Runs from EventViewModel.getEvent's success path, both for the first load and after each
        // size change.
        viewModel.setOnRefreshDasboard(new EventViewModel.Callback() {
            @Override
            public void onLoaded(List<Template> templates) {
                // A null list is ignored and the grid keeps what it shows; an empty list shows the
                // no-results animation and is still passed on to refreshTemplates.
                if (templates != null) {
                    if (templates.size() == 0) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        noResults.playAnimation();
                    } else {
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    refreshTemplates(templates);
                }
            }
        });
        //-------------- Handling the intent parameters
        if (getIntent().hasExtra(KEY_SIZE)) {
            // Must be set before getEvent, which requests selectedSize.
            viewModel.selectedSize = getIntent().getIntExtra(KEY_SIZE, 0);
        }
        if (getIntent().hasExtra(KEY_EVENT_NAME)) {
            toolbar.setTitle(getIntent().getStringExtra(KEY_EVENT_NAME));
            analytics.viewEvent(getIntent().getStringExtra(KEY_EVENT_NAME));
        }
        // With the size already set, getEvent requests this event's templates for that size.
        if (getIntent().hasExtra(KEY_EVENT)) {
            viewModel.eventId = getIntent().getLongExtra(KEY_EVENT,0);
            viewModel.getEvent(viewModel.eventId );
        } else {
            finish();//something is missing
        }
        //------ init views
        initDesignRecyclerView(viewModel.selectedSize);
        // scroll to currently selected size
        sizeRecyclerView.smoothScrollToPosition(viewModel.selectedSize - 1);
        // Strip positions are 0-based while selectedSize is 1-based, so the default size 1 selects
        // position 0.
        designSizeAdapter.select(viewModel.selectedSize - 1);
    }

    /**
     * Passes the current size along with the list, then returns to the top so results for a newly
     * chosen size start at their first template.
     */
    public void refreshTemplates(List<Template> items) {
        Log.v("Animation","refresh templates");
        adapter.setItems(items, viewModel.selectedSize);
        templateRecyclerView.scrollToPosition(0);
    }

    ///////////////////////////////////////////////////////////
    //////////// ------ Design Size RecyclerView methods
    public void initDesignRecyclerView(int selectedSize) {
        // Create new adapter
        designSizeAdapter = new DesignSizeAdapter(activity);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // The strip scrolls to and highlights the tapped size at once. setSelectedSize
                // then turns the 0-based position into the 1-based size and refetches only when it
                // differs, so tapping the current size does nothing more.
                sizeRecyclerView.smoothScrollToPosition(position);
                designSizeAdapter.select(position);
                // set the selected size
                viewModel.setSelectedSize(position);
            }
        });
        // Assign the adapter to the recycler view
        sizeRecyclerView.setAdapter(designSizeAdapter);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);
        sizeRecyclerView.setLayoutManager(linearLayoutManager);
        // scroll to currently selected size
        sizeRecyclerView.scrollToPosition(selectedSize - 1);
        designSizeAdapter.select(selectedSize - 1);
    }

    ///////////////////////////////////////////////////////////
    //////////// ------ Interactions Codes
    public void openDesign(Template item) {
        // Opens the tapped template in PreviewTemplateActivity.
        PreviewTemplateActivity.open(activity, item);
    }


}
