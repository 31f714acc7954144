/*
 * Shows a grid of elements of one type and returns the one the user taps to the activity that
 * started it. onCreate wires the grid, an endless-scroll listener and a horizontal tag strip, then
 * reads the type extra and calls refresh, which loads the first page with no tag filter and fills
 * the strip. Tapping a strip entry reloads the grid for that tag and applies its column count and
 * description. tagId remembers the current filter so later pages follow it, and debounceAdded
 * stops a second result once one element has been chosen.
 */
package com.ixvofen.pinreel.ui.editScreen.addElements;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Element;
import com.ixvofen.pinreel.entities.ElementTag;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.ElementRepository;
import com.ixvofen.pinreel.services.ElementService;
import com.ixvofen.pinreel.ui.editScreen.ElementTagAdapter;

import java.util.List;

public class AddElementsActivity extends Activity {
    /**
     * The caller passes KEY_TYPE; the result intent carries KEY_ELEMENT_ID as a long and
     * KEY_ELEMENT_PREMIUM as a boolean.
     */
    public static final String KEY_ELEMENT_ID = "key_element_id";
    public static final String KEY_ELEMENT_PREMIUM = "key_element_premium";
    public static final String KEY_TYPE = "key_type";
    RecyclerView elementList;
    RecyclerView categoryList;
    ElementAdapter elementAdapter;
    ElementTagAdapter categoryAdapter;
    ImageView closeElementsBtn;
    TextView title;
    TextView descriptionView;
    GridLayoutManager gridLayoutManager;
    EndlessRecyclerViewScrollListener scrollListener;
    Context context;
    String[] categories;
    ElementRepository elementRepository;
    /**
     * type is read once from the intent and, except for TYPE_IMAGE, also indexes categories for
     * the title; tagId is null when no tag filter is active and is set by refreshElements.
     */
    int type;
    Long tagId;

    ElementService elementService;

    //this is to prevent multiple clicks in same object, and returning it twice
    boolean debounceAdded = false;

    /**
     * The chosen element comes back to the caller's onActivityResult under requestCode, with
     * RESULT_OK and the two result extras.
     */
    public static void openActivityForResult(Activity activity, int requestCode, int type) {
        final Intent intent = new Intent(activity, AddElementsActivity.class);
        intent.putExtra(KEY_TYPE, type);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_elements_edit);
        context = this;
        elementService = new ElementService(this);
        elementRepository = new ElementRepository(getApplication());
        // refreshElements uses type as an index into this array, so it needs an entry for every
        // type other than TYPE_IMAGE that is opened here.
        categories = context.getResources().getStringArray(R.array.element_categories);

        //elements list
        elementList = findViewById(R.id.element_list);
        // Three columns is the default for the untagged list; setSpan changes it when a tag is
        // chosen.
        gridLayoutManager = new GridLayoutManager(context, 3);
        elementList.setLayoutManager(gridLayoutManager);
        elementAdapter = new ElementAdapter(context, new ElementAdapter.ClickListener() {
            @Override
            public void onItemClick(Element e, int position, View v) {
                // finish does not remove the screen at once, so a second tap could otherwise call
                // setResult and finish again.
                if (!debounceAdded)
                    goBackWithElement(e.id, e.premium);
            }
        });

        elementList.setAdapter(elementAdapter);
        //load more on scroll
        scrollListener = new EndlessRecyclerViewScrollListener(gridLayoutManager, 3) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                //only load more once at least 200 items are loaded
                if (totalItemsCount < 200) return;

                // Triggered only when new data needs to be appended to the list
                Log.v("load", "more: start" + totalItemsCount);
                // The item count is passed where refreshElements passes 0, and the fields type and
                // tagId keep the new page on the current category filter.
                getMoreElements(totalItemsCount, type, tagId);

            }

            @Override
            public void onScrollStateChange(RecyclerView recyclerView, int newState) {
            }


            @Override
            public void onScroll(RecyclerView recyclerView, int dx, int dy) {
            }
        };

        elementList.addOnScrollListener(scrollListener);
        //category list
        categoryList = findViewById(R.id.tagList);
        LinearLayoutManager layoutManager = new LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false);
        categoryList.setLayoutManager(layoutManager);

        categoryAdapter = new ElementTagAdapter(context);
        categoryAdapter.setClickListener(new ElementTagAdapter.ItemClickListener() {
            @Override
            public void onItemClick(int position) { //category clicked
                // The strip's first entry stands for no tag, so tag positions are shifted by one:
                // position 3 uses categoryAdapter.getItem(2).
                categoryAdapter.select(position);
                if (position == 0) {
                    setSpan(3);
                    refreshElements(type, null);
                    setDescription(null);
                } else {
                    setSpan(categoryAdapter.getItem(position - 1).columns);
                    refreshElements(type, categoryAdapter.getItem(position - 1).id);
                    ElementTag et = categoryAdapter.getItem(position - 1);
                    setDescription(et);


                }
            }
        });
        categoryList.setAdapter(categoryAdapter);
        //close button
        closeElementsBtn = findViewById(R.id.close_elements);
        closeElementsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();

            }
        });
        //title
        title = findViewById(R.id.title_elements);
        //description
        descriptionView = findViewById(R.id.description);
        //get type passed as intent, or finish if it didn't exist
        if (getIntent().hasExtra(KEY_TYPE)) {
            type = getIntent().getIntExtra(KEY_TYPE, 0);
            refresh();
        } else {
            // Without a type there is nothing to load; the screen closes without calling
            // setResult, so the caller gets RESULT_CANCELED.
            finish();
        }
    }

    /**
     * Grid and scroll listener get the same column count so the listener measures scrolling
     * against the grid as it is laid out.
     */
    public void setSpan(int num) {
        gridLayoutManager.setSpanCount(num);
        scrollListener.setSpanCount(num);
    }

    public void setDescription(ElementTag et) {
        if (et == null) {
            //hide description if the selecteed element has no description
            descriptionView.setPaintFlags(0);
            descriptionView.setVisibility(View.GONE);
            descriptionView.setOnClickListener(null);
        } else {
            if (et.hasDesc()) {
                //show description if the selecteed element has description
                descriptionView.setVisibility(View.VISIBLE);
                descriptionView.setText(et.description);
                if (et.hasLink()) {
                    //if the description has a link, set it as underlined
                    descriptionView.setPaintFlags(descriptionView.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
                    descriptionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The listener captures et, so the link opened is the one of the tag
                            // that was selected when this listener was set.
                            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse((et.licenseLink)));
                            startActivity(browserIntent);
                        }
                    });
                } else {
                    //if it does not have a link, remove underline
                    descriptionView.setPaintFlags(0);
                    descriptionView.setOnClickListener(null);
                }
            } else {
                //hide description if the selecteed element has no description
                descriptionView.setPaintFlags(0);
                descriptionView.setVisibility(View.GONE);
                descriptionView.setOnClickListener(null);
            }
        }
    }

    /**
     * Resetting debounceAdded lets a tap return a result again. If the tag request yields null
     * data, the strip keeps its previous items; otherwise select(0) highlights the no-tag entry to
     * match the unfiltered list just requested.
     */
    public void refresh() {
        debounceAdded = false;
        refreshElements(type, null);
        elementRepository.getElementTags(type, true, new OnDoneListener<Resource<List<ElementTag>>>() {
            @Override
            public void onSuccess(Resource<List<ElementTag>> res) {
                if (res.data == null) {
                    return;
                }
                categoryAdapter.setItems(res.data);
                categoryAdapter.select(0);
            }
        });
    }

    private void refreshElements(int type, Long tag) {
        // tagId changes before the request, so a load-more triggered before the response arrives
        // already uses the new filter.
        tagId = tag;
        Log.v("load", "refresh: start0");
        elementService.getElements("", type, tag, 0, new OnDoneListener<List<Element>>() {
            @Override
            public void onSuccess(List<Element> elements) {
                elementAdapter.setElements(elements);
                // The new list replaces the old one, so the endless listener's counters are reset
                // to start again from this list.
                scrollListener.resetState();
                if (type == Element.TYPE_IMAGE) {
                    title.setText(R.string.choose_image_animation);
                } else
                    title.setText(categories[type]);
            }
        });
    }

    /**
     * page receives the current item count from onLoadMore, not a page index; results are
     * appended, not replacing the list.
     */
    private void getMoreElements(int page, int type, Long tag) {
        elementService.getElements("", type, tag, page, new OnDoneListener<List<Element>>() {
            @Override
            public void onSuccess(List<Element> elements) {
                elementAdapter.addElements(elements);
            }
        });
    }

    /**
     * pos is the element id, not a list position. The flag is set before finish so any click that
     * arrives before the screen closes is ignored.
     */
    public void goBackWithElement(long pos, boolean premium) {
        //have this flag active to prevent multiple objects to be added if the addElement button was clicked multiple times before getting to the next screen
        debounceAdded = true;
        Intent returnIntent = new Intent();
        returnIntent.putExtra(KEY_ELEMENT_ID, pos);
        returnIntent.putExtra(KEY_ELEMENT_PREMIUM, premium);
        setResult(Activity.RESULT_OK, returnIntent);
        finish();
    }

}
