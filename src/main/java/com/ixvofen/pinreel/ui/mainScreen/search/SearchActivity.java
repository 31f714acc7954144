/*
 * A search screen that shows either a two-column grid of templates with a size picker, or a grid
 * of categories. It reads an optional design size and search text from the launching intent, and
 * keeps the size and the query in a SearchScreenViewModel. Typing a query and pressing the
 * keyboard's search action or the search button calls viewModel.search, and picking a size calls
 * setSelectedSize, which reruns the last query. Results come back through one callback, which
 * fills the matching list and hides the other. The size list uses 0-based positions, while the
 * view model stores 1-based sizes.
 */
package com.ixvofen.pinreel.ui.mainScreen.search;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.app.ActivityOptionsCompat;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.pinreel.helpers.KeyboardUtils;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.mainScreen.category.CategoryActivity;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.DesignSizeAdapter;

import java.util.List;

public class SearchActivity extends AppCompatActivity {
    public static final String KEY_SIZE = "key_size";
    public static final String KEY_SEARCH = "key_search";
    EditText search;
    ImageView searchBtn;
    ConstraintLayout noResultsLayout;
    RecyclerView categoryRecyclerView;
    RecyclerView sizeRecyclerView;
    RecyclerView templateRecyclerView;
    TemplateSearchAdapter adapter;
    Activity activity;
    SearchScreenViewModel viewModel;
    LottieAnimationView noResults;
    DesignSizeAdapter designSizeAdapter;
    TextView categoryTitle;
    ImageView backBtn;

    public static void openActivityWithAnim(Activity activity, int selectedSize, View cardView) {
        // The name "searchCard" pairs the caller's card with the view in this screen's layout that
        // carries the same transition name, so the card animates into the search bar.
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, cardView, "searchCard");
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_SIZE, selectedSize);
        activity.startActivity(intent, options.toBundle());
    }

    public static void openActivityWithAnim(Activity activity, int selectedSize, View cardView, String search) {
        ActivityOptionsCompat options = ActivityOptionsCompat.makeSceneTransitionAnimation(activity, cardView, "searchCard");
        Intent intent = new Intent(activity, SearchActivity.class);
        intent.putExtra(KEY_SIZE, selectedSize);
        intent.putExtra(KEY_SEARCH, search);
        activity.startActivity(intent, options.toBundle());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        //force portrait
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        // The view model is scoped to this activity, so it keeps its size, query and loaded
        // categories for as long as this screen lives.
        viewModel = ViewModelProviders.of(SearchActivity.this).get(SearchScreenViewModel.class);

        // The size extra is 1-based; the default 0 is never used because of the hasExtra check, so
        // without the extra the view model keeps its own start value of 1.
        if (getIntent().hasExtra(KEY_SIZE))
            viewModel.selectedSize = getIntent().getIntExtra(KEY_SIZE, 0);

        activity = this;
        sizeRecyclerView = findViewById(R.id.sizeList);
        templateRecyclerView = findViewById(R.id.templateList);
        categoryRecyclerView = findViewById(R.id.categoriesList);
        categoryTitle = findViewById(R.id.categoryTitle);

        //enable search
        search = findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action is consumed. Other editor actions return false so the
                // system handles them as usual.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    viewModel.search(search.getText().toString());
                    KeyboardUtils.hideKeyboard(activity);
                    return true;
                }
                return false;
            }
        });

        noResultsLayout = findViewById(R.id.noResults);

        noResults = findViewById(R.id.nothingfound_anim);

        adapter = new TemplateSearchAdapter(activity);
        adapter.setClickListener(new TemplateSearchAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Template item) {
                openDesign(item);
            }
        });
        templateRecyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2, RecyclerView.VERTICAL, false);
        templateRecyclerView.setLayoutManager(layoutManager);
        //pass the fully visible range to the adapter when scrolling stops
        EndlessRecyclerViewScrollListener endlessRecyclerViewScrollListener = new EndlessRecyclerViewScrollListener(layoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
            }

            @Override
            public void onScrollStateChange(RecyclerView view, int newState) {
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    // Both calls return RecyclerView.NO_POSITION (-1) when no item is fully
                    // visible, and that value is passed on as it is.
                    int firstVisibleItem = layoutManager.findFirstCompletelyVisibleItemPosition();
                    int lastVisibleItem = layoutManager.findLastCompletelyVisibleItemPosition();
                    SearchActivity.this.adapter.animateOnly(firstVisibleItem, lastVisibleItem);
                }
            }

            @Override
            public void onScroll(RecyclerView view, int dx, int dy) {

            }
        };
        templateRecyclerView.addOnScrollListener(endlessRecyclerViewScrollListener);

        backBtn = findViewById(R.id.back);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishing this way plays the shared-element transition in reverse, back onto the
                // caller's card.
                supportFinishAfterTransition();
            }
        });

        searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewModel.search(search.getText().toString());
                KeyboardUtils.hideKeyboard(activity);
            }
        });

        // The view model starts loading categories in its constructor, and that result reaches
        // this screen only if the callback is already set by then. A later empty search replays
        // the stored categories.
        viewModel.setOnRefreshDasboard(new SearchScreenViewModel.Callback() {
            @Override
            public void onLoaded(List<Template> templates, List<TemplateCategory> categories) {
                // Templates take priority: a non-null template list switches to the results view,
                // even when it is empty. Only when templates are null are categories shown, and
                // when both are null nothing changes.
                if (templates != null) {
                    // An empty result still goes through refreshTemplates, which clears the old
                    // grid, while the "nothing found" layout and its animation appear over it.
                    if (templates.size() == 0) {
                        noResultsLayout.setVisibility(View.VISIBLE);
                        noResults.playAnimation();
                    } else {
                        noResultsLayout.setVisibility(View.GONE);
                    }
                    refreshTemplates(templates);
                    templateRecyclerView.setVisibility(View.VISIBLE);
                    sizeRecyclerView.setVisibility(View.VISIBLE);
                    categoryRecyclerView.setVisibility(View.GONE);
                    categoryTitle.setVisibility(View.GONE);
                } else if (categories != null) {
                    refreshCategories(categories);
                    templateRecyclerView.setVisibility(View.GONE);
                    sizeRecyclerView.setVisibility(View.GONE);
                    categoryRecyclerView.setVisibility(View.VISIBLE);
                    noResultsLayout.setVisibility(View.GONE);
                    categoryTitle.setVisibility(View.VISIBLE);
                }
            }
        });

        //load design sizes
        initDesignRecyclerView(viewModel.selectedSize);

        // A search passed in by the caller runs at once. The text is also placed in the box so
        // that later size changes and edits start from it, and focus is cleared so the keyboard
        // does not reopen.
        if (getIntent().hasExtra(KEY_SEARCH)) {
            String searchText = getIntent().getStringExtra(KEY_SEARCH);
            search.setText(searchText);
            viewModel.search(searchText);
            KeyboardUtils.hideKeyboard(activity);
            search.clearFocus();
        }

    }


    /**
     * Builds a new adapter and a two-column layout manager on each call, so the previous category
     * list is replaced entirely.
     */
    public void refreshCategories(List<TemplateCategory> items) {
        CategoryAdapter adapter = new CategoryAdapter(activity, items);
        adapter.setClickListener(new CategoryAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, TemplateCategory item) {
                // The chosen category opens with the size currently held by the view model, for
                // example 3 if the third size is selected.
                CategoryActivity.openActivity(activity, viewModel.selectedSize, item.id, item.name);
            }
        });
        categoryRecyclerView.setAdapter(adapter);
        GridLayoutManager layoutManager = new GridLayoutManager(activity, 2);
        categoryRecyclerView.setLayoutManager(layoutManager);
    }

    /**
     * Passes the current size along with the items so each thumbnail uses that size's aspect
     * ratio.
     */
    public void refreshTemplates(List<Template> items) {
        Log.v("Animation", "refresh templates");
        adapter.setItems(items, viewModel.selectedSize);
        // Jumps back to the top so a new result set does not open at the old scroll offset.
        templateRecyclerView.scrollToPosition(0);
    }

    /**
     * selectedOption is the 1-based size from the view model. Size 3, for example, scrolls to and
     * highlights list position 2.
     */
    public void initDesignRecyclerView(int selectedOption) {
        designSizeAdapter = new DesignSizeAdapter(activity);
        designSizeAdapter.setClickListener(new DesignSizeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                sizeRecyclerView.smoothScrollToPosition(position);//center it when selected
                designSizeAdapter.select(position);
                // The view model adds 1 back to the position and reruns the last query with the
                // new size.
                viewModel.setSelectedSize(position);
            }
        });
        sizeRecyclerView.setAdapter(designSizeAdapter);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
        sizeRecyclerView.setLayoutManager(layoutManager);
        sizeRecyclerView.scrollToPosition(selectedOption - 1);
        designSizeAdapter.select(selectedOption - 1);
    }

    public void openDesign(Template item) {
        PreviewTemplateActivity.open(activity, item);
    }
}
