/*
 * Builds the main templates screen: a horizontal tag strip, a horizontal size header and a
 * two-column grid of template categories, with each tap opening another activity. Data comes from
 * TemplatesScreenViewModel through callbacks set in onCreateView. A refresh replaces the tags and
 * grid rows, paged loads append templates, and a footer appears once paging ends. The view model's
 * selectedSize is 1-based and goes into every navigation call, while the header adapter uses the
 * 0-based index. The video playback helper is reset on every refresh, resumed in onResume and
 * released in onPause.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.entities.MainScreenData;
import com.ixvofen.pinreel.entities.Promotion;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDataLoadingListener;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.ui.PreviewTemplate.PreviewTemplateActivity;
import com.ixvofen.pinreel.ui.dialogs.ListSheetDialog;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.mainScreen.category.CategoryActivity;
import com.ixvofen.pinreel.ui.mainScreen.collection.CollectionActivity;
import com.ixvofen.pinreel.ui.mainScreen.collections.CollectionsActivity;
import com.ixvofen.pinreel.ui.mainScreen.search.SearchActivity;
import com.ixvofen.pinreel.ui.mainScreen.tagScreen.TagActivity;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.ExoplayerPlaybackHelper;
import com.ixvofen.pinreel.ui.offer.OfferActivity;
import com.ixvofen.pinreel.ui.selectsize.SelectSizeActivity;

import java.util.ArrayList;
import java.util.List;

public class TemplatesFragment extends Fragment {

    int prevScroll = 0;

    TagAdapter tagAdapter;
    CategoryHeaderAdapter categoryHeaderAdapter;
    TemplateCategoryAdapter templateCategoryAdapter;
    RecyclerView categoryHeaderList, categoryList, tagList;
    Analytics analytics;
    TemplatesScreenViewModel viewModel;
    FrameLayout progressBar;
    Context context;
    ImageView giftIcon;
    ExoplayerPlaybackHelper exoplayerPlaybackHelper;
    EndlessRecyclerViewScrollListener scrollListener;
    SwipeRefreshLayout swipeContainer;
    CardView search;
    PrefDao prefDao;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        Log.v("exovid", "onCreateView");
        View root = inflater.inflate(R.layout.fragment_templates, container, false);
        // The layout is inflated first, but without a host activity the fragment returns no view
        // and wires nothing.
        if (getActivity() == null) return null;
        viewModel = ViewModelProviders.of(this).get(TemplatesScreenViewModel.class);
        this.analytics = new Analytics(getContext());
        this.context = getContext();

        this.exoplayerPlaybackHelper = new ExoplayerPlaybackHelper(context);

        tagList = root.findViewById(R.id.tagList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        tagList.setLayoutManager(layoutManager);
        tagAdapter = new TagAdapter(context);
        tagList.setAdapter(tagAdapter);
        tagAdapter.setClickListener(new TagAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // A position past the adapter's current items is ignored, so a tap delivered after
                // the list shrank opens nothing.
                if (position >= tagAdapter.getItemCount()) return;
                TagActivity.openActivity(getActivity(), tagAdapter.getItem(position), viewModel.selectedSize);
            }
        });

        categoryHeaderList = root.findViewById(R.id.categoryHeaderList);
        LinearLayoutManager categoryHeaderLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        categoryHeaderList.setLayoutManager(categoryHeaderLayoutManager);
        categoryHeaderAdapter = new CategoryHeaderAdapter(context);
        categoryHeaderList.setAdapter(categoryHeaderAdapter);
        categoryHeaderAdapter.setClickListener(new CategoryHeaderAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {
                // Position 0 is the new-design entry, which opens size selection. Every other
                // position is shifted down by one, so tapping position 3 gives categoryNumber 2
                // and, through setSelectedSize, selectedSize 3.
                if (position == 0) {
                    SelectSizeActivity.open(getContext());
                    analytics.logNewDesign();
                } else {
                    int categoryNumber = position - 1;
                    if (categoryNumber < 0 || categoryNumber >= categoryHeaderAdapter.getItemCount())
                        return;
                    // Tapping the size that is already selected does nothing: with selectedSize 3,
                    // categoryNumber 2 returns here and no reload is started.
                    if (categoryNumber == viewModel.selectedSize - 1) return;
                    categoryHeaderAdapter.select(categoryNumber);
                    viewModel.setSelectedSize(categoryNumber);
                }
            }
        });

        giftIcon = root.findViewById(R.id.giftIcon);
        // The gift icon stays hidden until the view model reports a promotion through onShowPromo.
        giftIcon.setVisibility(View.GONE);
        giftIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                OfferActivity.openActivity(context);
            }
        });

        categoryList = root.findViewById(R.id.categoryList);
        GridLayoutManager linearLayoutManager = new GridLayoutManager(getActivity(), 2, GridLayoutManager.VERTICAL, false);
        // Template items take one of the two columns. Every other view type fills the whole row,
        // so headers and similar rows are never split.
        linearLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                int type = templateCategoryAdapter.getItemViewType(position);
                if (type == TemplateCategoryAdapter.TEMPLATE) {
                    return 1;
                } else {
                    return 2;
                }
            }
        });
        categoryList.setLayoutManager(linearLayoutManager);
        templateCategoryAdapter = new TemplateCategoryAdapter(context, exoplayerPlaybackHelper, new TemplateCategoryAdapter.Callback() {
            @Override
            public void openCollection(Collection item) {
                CollectionActivity.openActivity(getActivity(), viewModel.selectedSize, item.id);
            }

            @Override
            public void openDesignTemplate(Template item) {
                openDesign(item);
                // The template is opened either way, but the analytics event is sent only when it
                // has a design, because the design id is part of the event.
                if (item.getDesign() != null)
                    analytics.openTemplate(viewModel.selectedSize, item.getDesign().id);
            }

            @Override
            public void onDesignLongClick(Template item) {
                showLongPressMenu(item);
            }

            @Override
            public void onCollectionLongClick(Collection item) {

            }

            @Override
            public void viewAll(TemplateCategory category, int categoryIndex) {
                if (category == null) return;
                // Template categories open the category screen and any other type opens the
                // collections list. Both get the current size and the category's id and name.
                if (category.type == TemplateCategory.TYPE_TEMPLATES) {
                    CategoryActivity.openActivity(getActivity(), viewModel.selectedSize, category.id, category.name);
                } else {
                    CollectionsActivity.openActivity(getActivity(), viewModel.selectedSize, category.id, category.name);
                }
            }

            @Override
            public void openInstagram() {
                openInsta();
            }
        });
        categoryList.setAdapter(templateCategoryAdapter);
        // At most two recycled CATEGORY views are kept in the pool for reuse.
        categoryList.getRecycledViewPool().setMaxRecycledViews(templateCategoryAdapter.CATEGORY, 2);

        // Scroll events drive two behaviours here: autoplay of a row when scrolling stops, and
        // loading more templates near the end of the grid.
        scrollListener = new EndlessRecyclerViewScrollListener(linearLayoutManager, 2) {

            @Override
            public void onScroll(RecyclerView view, int firstVisibleItem, int visibleItemCount) {

            }

            @Override
            public void onScrollStateChange(RecyclerView recyclerView, int newState) {
                // State 0 is RecyclerView's idle state. Once scrolling stops, the category
                // covering the fully visible items is found, and that row, then the next, then the
                // one after are tried in order. Trying stops at the first row that starts
                // animating.
                if (newState == 0) {
                    final int currentCategory = templateCategoryAdapter.getVisibleCategory(linearLayoutManager.findFirstCompletelyVisibleItemPosition(), linearLayoutManager.findLastCompletelyVisibleItemPosition());
                    if (!templateCategoryAdapter.tryAnimateRow(currentCategory)) {
                        if (!templateCategoryAdapter.tryAnimateRow(currentCategory + 1)) {
                            templateCategoryAdapter.tryAnimateRow(currentCategory + 2);
                        }
                    }
                }
            }

            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The offset is the number of templates already in the adapter, so with 100 shown
                // the next request starts at 100.
                viewModel.loadMoreTemplates(templateCategoryAdapter.getTemplateCount());
                Log.v("Load", "load more: " + totalItemsCount + "-" + (totalItemsCount + 10));
            }
        };
        categoryList.addOnScrollListener(scrollListener);

        //Show promo if available.
        viewModel.setOnShowPromo(new OnDoneListener<Promotion>() {
            @Override
            public void onSuccess(Promotion promo) {
                giftIcon.setVisibility(View.VISIBLE);
            }
        });


        viewModel.setCallback(new TemplatesScreenViewModel.Callback() {
            @Override
            public void onRefreshMainscreen(MainScreenData data) {
                // The swipe spinner is stopped before the null check, so it stops even when no
                // data follows.
                swipeContainer.setRefreshing(false);
                if (data == null) return;
                // Tags and categories are replaced independently. A null part leaves what is
                // already shown on screen.
                if (data.tags != null) {
                    tagAdapter.setItems(data.tags);
                }
                if (data.categories != null) {
                    refreshTemplates(data.categories);
                }
            }

            @Override
            public void onMoreTemplatesLoaded(List<Template> list) {
                // Paged results are appended to the existing grid rather than replacing it.
                templateCategoryAdapter.addTemplates(list);
            }

            @Override
            public void onShowFooter() {
                templateCategoryAdapter.showFooter();
            }
        });

        search = root.findViewById(R.id.searchCard);
        search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The search card is passed along so the search screen can animate out of it.
                SearchActivity.openActivityWithAnim(getActivity(), viewModel.selectedSize, search);
            }
        });


        progressBar = root.findViewById(R.id.progress);

        swipeContainer = root.findViewById(R.id.swipeContainer);
        // A pull-to-refresh forces renewal, unlike the refresh in onResume, which passes false.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.refresh(true);
            }
        });

        // The progress overlay follows each resource status. On error it is hidden and the host,
        // cast to MainActivity, is asked to check the connection.
        viewModel.setDataSourceListener(new OnDataLoadingListener() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String message) {
                progressBar.setVisibility(View.GONE);
                if (getActivity() != null) {
                    ((MainActivity) getActivity()).checkInternet();
                }
            }

            @Override
            public void onLoading() {
                progressBar.setVisibility(View.VISIBLE);

            }
        });


        // init runs after every listener and swipeContainer are assigned, so a result delivered
        // during the call finds them in place. The header is then set to the 0-based index of the
        // current size, index 1 for the default size 2.
        viewModel.init();
        categoryHeaderAdapter.select(viewModel.selectedSize - 1);


        return root;
    }

    /**
     * Player state is reset before the new rows are bound, so videos from the old rows are
     * dropped. The endless-scroll state is then reset so paging counts from the new list rather
     * than the old one.
     */
    public void refreshTemplates(List<TemplateCategory> categories) {
        if (getActivity() == null) return;
        exoplayerPlaybackHelper.reset();
        templateCategoryAdapter.setItems(categories, viewModel.selectedSize - 1);
        scrollListener.resetState();
        Mem.logMemory();
    }

    /**
     * The sheet holds two entries tagged 1 (edit) and 2 (share), and the tap handler branches on
     * these tags. Edit reuses openDesign, and share logs the event and then asks the view model to
     * share.
     */
    public void showLongPressMenu(final Template item) {
        List<ListSheetDialog.Item> items = new ArrayList<>();
        items.add(new ListSheetDialog.Item(getString(R.string.edit_template), R.drawable.ic_edit_white_24dp, 1));
        items.add(new ListSheetDialog.Item(getString(R.string.share), R.drawable.ic_share_white_24dp, 2));
        new ListSheetDialog(getContext(), item.name, items, new ListSheetDialog.Callback() {
            @Override
            public void onTap(ListSheetDialog.Item sheetItem) {
                if (sheetItem.tag == 1) {
                    openDesign(item);
                } else if (sheetItem.tag == 2) {
                    analytics.logShare("template", item.id);
                    viewModel.shareTemplate(item, new OnEventListener<String>() {
                        @Override
                        public void onSuccess(String message) {

                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                }
            }
        }).show();
    }

    public void openDesign(Template item) {
        // open() starts nothing for a template without a design.
        PreviewTemplateActivity.open(context, item);
        // The id is logged only for templates that have a design.
        if (item.getDesign() != null) Log.v("design", "id:" + item.getDesign().id);
    }

    /**
     * Logs the analytics event, then opens the page with ACTION_VIEW. If no app can take the link,
     * startActivity throws and the tap simply does nothing.
     */
    public void openInsta() {
        analytics.logInstagramPageHome();
        try {
            Intent json = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.instagram.com/sample_studio"));
            startActivity(json);
        } catch (Exception e) {

        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Every return to the screen resumes the player and re-requests the main screen without
        // forcing renewal.
        exoplayerPlaybackHelper.onResume(context, 3);
        viewModel.refresh(false);
    }

    @Override
    public void onPause() {
        Log.v("exovid", "onPause");
        // While the screen is hidden the player is released and Glide's memory cache is cleared,
        // to free memory. onResume starts playback again, and images are loaded again when shown.
        exoplayerPlaybackHelper.release();
        Glide.get(context).clearMemory();
        super.onPause();
    }
}
