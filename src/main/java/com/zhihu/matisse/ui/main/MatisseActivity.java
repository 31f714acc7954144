/*
 * Runs a media picker whose first tab shows the device gallery and whose optional second tab shows
 * Unsplash photos or Coverr videos, depending on the shared SelectionSpec singleton. The public
 * select methods are the entry points for a chosen item. In single-selection mode each one packs
 * that item into a result Intent and finishes at once. In multi-selection mode items build up in a
 * SelectedAdapter strip until the limit is reached, and done() then returns them all. The counter
 * and the done button are redrawn by refreshMulti after every add or remove.
 */
package com.zhihu.matisse.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.button.MaterialButton;
import com.google.android.material.tabs.TabLayout;
import com.zhihu.matisse.R;
import com.zhihu.matisse.entity.CoverrVideo;
import com.zhihu.matisse.entity.SelectedItem;
import com.zhihu.matisse.entity.SelectionSpec;
import com.zhihu.matisse.entity.UnsplashPhoto;
import com.zhihu.matisse.services.CoverrService;
import com.zhihu.matisse.ui.MediaSelectionFragment;
import com.zhihu.matisse.ui.coverr.CoverrFragment;
import com.zhihu.matisse.ui.coverr.UnsplashService;
import com.zhihu.matisse.ui.unsplash.UnsplashFragment;

import java.util.ArrayList;
import java.util.List;

public class MatisseActivity extends AppCompatActivity {

    /**
     * Keys for the result Intent extras. Single selection writes either SELECTION plus
     * SELECTION_PATH, UNSPLASH_URL or COVERR_URL. done() writes SELECTION, UNSPLASH_URLS and
     * COVERR_URLS together.
     */
    public static final String EXTRA_RESULT_SELECTION = "extra_result_selection";
    public static final String EXTRA_RESULT_SELECTION_PATH = "extra_result_selection_path";
    public static final String EXTRA_RESULT_SELECTION_UNSPLASH_URL = "extra_result_selection_unsplash_url";
    public static final String EXTRA_RESULT_SELECTION_UNSPLASH_URLS = "extra_result_selection_unsplash_urls";
    public static final String EXTRA_RESULT_SELECTION_COVERR_URL = "extra_result_selection_coverr_url";
    public static final String EXTRA_RESULT_SELECTION_COVERR_URLS = "extra_result_selection_coverr_urls";
    public static final String EXTRA_RESULT_SELECTION_MULTI_IMG = "extra_result_selection_multi_img";
    public static final String EXTRA_RESULT_SELECTION_MULTI_VID = "extra_result_selection_multi_vid";
    public static final String EXTRA_RESULT_ORIGINAL_ENABLE = "extra_result_original_enable";
    private static final int REQUEST_CODE_PREVIEW = 23;
    private static final int REQUEST_CODE_CAPTURE = 24;
    /**
     * These services are used only on the single-selection stock paths, to report the download
     * before the URL is returned.
     */
    UnsplashService unsplashService;
    CoverrService coverrService;
    /**
     * selectedAdapter, selectedList and doneBtn are assigned only when selectMultipleMedia is set,
     * so refreshMulti, addToMulti and done must only run in that mode.
     */
    SelectedAdapter selectedAdapter;
    TabLayout tabLayout;
    RecyclerView selectedList;
    Activity activity;
    TextView selectAmount;
    MaterialButton doneBtn;
    private SelectionSpec mSpec;
    private View mContainer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        activity = this;
        unsplashService = new UnsplashService(this);
        coverrService = new CoverrService(this);

        mSpec = SelectionSpec.getInstance();

        super.onCreate(savedInstanceState);

        // An uninitialised spec ends the activity with RESULT_CANCELED before any layout is
        // inflated or any listener is registered.
        if (!mSpec.hasInited) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }

        setContentView(R.layout.activity_matisse);
        if (mSpec.needOrientationRestriction()) {
            setRequestedOrientation(mSpec.orientation);
        }

        mContainer = findViewById(R.id.container);

        selectAmount=findViewById(R.id.selectAmount);
        ConstraintLayout multiSelectView = findViewById(R.id.multiSelectView);

        // Nothing is picked yet, so the counter starts at the full requiredMedia count. The button
        // starts as "skip", which lets the user finish with fewer items.
        if (mSpec.selectMultipleMedia) {
            multiSelectView.setVisibility(View.VISIBLE);
            selectAmount.setText(getString(R.string.select_x_items, mSpec.requiredMedia));


            selectedList = findViewById(R.id.selectedList);
            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(activity, RecyclerView.HORIZONTAL, false);
            selectedList.setLayoutManager(linearLayoutManager);
            // The adapter has already removed the tapped item when this fires, so refreshMulti
            // sees the reduced count.
            selectedAdapter = new SelectedAdapter(this, new SelectedAdapter.ClickListener() {
                @Override
                public void onItemClick(int position) {
                    refreshMulti();
                }
            });

            selectedList.setAdapter(selectedAdapter);
            doneBtn = findViewById(R.id.doneBtn);
            doneBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    done();
                }
            });
            doneBtn.setText(R.string.skip);
        } else {
            multiSelectView.setVisibility(View.GONE);
        }

        tabLayout = findViewById(R.id.tab_layout);

        // The listener is registered before any tab is added. Adding the first tab to an empty
        // TabLayout selects it, which fires onTabSelected and loads the gallery fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // set the fragment
                if (tab.getPosition() == 0) {
                    MediaSelectionFragment mediaSelectionFragment = MediaSelectionFragment.newInstance();
                    setFragment(mediaSelectionFragment);
                } else {
                    // Any non-zero position is the stock tab. Unsplash wins over Coverr here,
                    // matching the order used when the tabs are created.
                    if (mSpec.unsplash) {
                        UnsplashFragment unsplashFragment = UnsplashFragment.newInstance();
                        setFragment(unsplashFragment);
                    } else if (mSpec.coverr) {
                        CoverrFragment coverrFragment = CoverrFragment.newInstance();
                        setFragment(coverrFragment);
                    }
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });
        tabLayout.addTab(tabLayout.newTab().setText(R.string.gallery));
        if (mSpec.unsplash) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.stock));
        } else if (mSpec.coverr) {
            tabLayout.addTab(tabLayout.newTab().setText(R.string.stock_videos));
        } else {
            tabLayout.setVisibility(View.GONE);
        }

        ImageView backButton = findViewById(R.id.back);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The spec is a singleton that outlives this activity, so its listeners are dropped here
        // rather than kept holding references.
        mSpec.onCheckedListener = null;
        mSpec.onSelectedListener = null;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        // Backing out always reports cancel, even in multi mode with items already picked.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    /**
     * replace leaves a single fragment in the container. commitAllowingStateLoss lets a tab switch
     * go through even after the state has been saved, instead of throwing.
     */
    private void setFragment(Fragment fragment) {
        getSupportFragmentManager()
                .beginTransaction()
                .replace(R.id.container, fragment, "MediaSelectionFragment")
                .commitAllowingStateLoss();
    }

    public void selectFromGallery(ArrayList<Uri> galleryItems, ArrayList<String> galleryItemsPaths) {
        // Multi mode keeps only the first URI and drops the paths. Single mode returns both full
        // lists unchanged.
        if (mSpec.selectMultipleMedia) {
            SelectedItem selectedItem = new SelectedItem();
            selectedItem.galleryItem = galleryItems.get(0);
            addToMulti(selectedItem);
        } else {
            Intent result = new Intent();
            result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, galleryItems);
            result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_PATH, galleryItemsPaths);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    public void selectStockPhoto(UnsplashPhoto photo) {
        if (mSpec.selectMultipleMedia) {
            SelectedItem selectedItem = new SelectedItem();
            selectedItem.unsplashPhoto = photo;
            addToMulti(selectedItem);
        } else {
            // The download is reported by id before the raw URL is handed back to the caller.
            unsplashService.downloadPhotoTrack(photo.id);
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_SELECTION_UNSPLASH_URL, photo.rawUrl);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    public void selectStockVideo(CoverrVideo video) {
        if (mSpec.selectMultipleMedia) {
            SelectedItem selectedItem = new SelectedItem();
            selectedItem.coverrVideo = video;
            addToMulti(selectedItem);
        } else {
            // Same pattern as the Unsplash photo path, using the Coverr service and extra key.
            coverrService.downloadPhotoTrack(video.id);
            Intent result = new Intent();
            result.putExtra(EXTRA_RESULT_SELECTION_COVERR_URL, video.rawUrl);
            setResult(RESULT_OK, result);
            finish();
        }
    }

    public void refreshMulti() {
        // Example: requiredMedia 3 with 1 picked shows 2 and keeps "skip". With 3 picked it shows
        // 0, and the button switches to "done" with the secondary colour.
        int remaining = mSpec.requiredMedia - selectedAdapter.getItemCount();

        selectAmount.setText(getString(R.string.select_x_items, remaining));
        if (mSpec.requiredMedia > selectedAdapter.getItemCount()) {
            doneBtn.setText(R.string.skip);
            doneBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorPrimaryLight));
        } else if (mSpec.requiredMedia == selectedAdapter.getItemCount()) {
            doneBtn.setBackgroundColor(ContextCompat.getColor(activity, R.color.colorSecondary));
            doneBtn.setText(R.string.done);
        }
    }

    public void addToMulti(SelectedItem galleryItem) {
        // Once the count reaches requiredMedia, further picks are ignored without any feedback.
        if (selectedAdapter.getItemCount() >= mSpec.requiredMedia) {
            return;
        }
        selectedAdapter.addItem(galleryItem);
        refreshMulti();
    }


    public void done() {
        // Items from every source sit in one list, and the SelectedItem helpers split them into
        // one extra per source. This also runs from the skip state, so fewer than requiredMedia
        // items may be returned.
        List<SelectedItem> photos = selectedAdapter.photos;

        Intent result = new Intent();
        result.putParcelableArrayListExtra(EXTRA_RESULT_SELECTION, SelectedItem.getAllGalerryUris(photos));
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_UNSPLASH_URLS, SelectedItem.getAllUnsplashUrls(photos));
        result.putStringArrayListExtra(EXTRA_RESULT_SELECTION_COVERR_URLS, SelectedItem.getAllCoverrUrls(photos));

        setResult(RESULT_OK, result);
        finish();
    }
}
