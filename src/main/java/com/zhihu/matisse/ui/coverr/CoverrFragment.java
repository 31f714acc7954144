/*
 * Shows a searchable two-column grid of stock videos and hands a tapped video to the hosting
 * MatisseActivity. onViewCreated builds the service, adapter, endless scroll listener and search
 * controls, then loads the first page. loadPhotos handles every fetch: the initial load, a search,
 * clearing the search and scrolling near the end. Each page-1 load empties the adapter and bumps
 * loadGeneration, and a response tagged with an older generation is dropped, so a slow earlier
 * query cannot add to a newer one's results. The search text is read when each request is made.
 */
package com.zhihu.matisse.ui.coverr;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zhihu.matisse.R;
import com.zhihu.matisse.entity.CoverrVideo;
import com.zhihu.matisse.services.CoverrService;
import com.zhihu.matisse.ui.main.MatisseActivity;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;

import java.util.List;

public class CoverrFragment extends Fragment {

    public static CoverrFragment newInstance() {
        return new CoverrFragment();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_coverr, container, false);
    }

    /**
     * These views and helpers are set in onViewCreated and used by the listeners afterwards; they
     * are null before the view exists.
     */
    CoverrService coverrService;
    RecyclerView photoList;
    VideoAdapter videoAdapter;
    EndlessRecyclerViewScrollListener scrollListener;
    EditText search;
    ImageView clearBtn;
    ImageView searchBtn;
    LinearLayout coverrLink;
    /**
     * Counts page-1 loads; each callback compares its captured value with this to tell whether its
     * query is still current.
     */
    private int loadGeneration;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        coverrService = new CoverrService(getContext());

        photoList = view.findViewById(R.id.recyclerview);
        // Two vertical columns of varying heights; the same manager is given to the scroll
        // listener so it can see which items are visible.
        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        photoList.setLayoutManager(staggeredGridLayoutManager);
        videoAdapter = new VideoAdapter(getContext(), new VideoAdapter.ClickListener() {

            @Override
            public void onItemClick(CoverrVideo video, int position, View v) {
                // The fragment may be detached when the tap arrives; with no activity, or a host
                // other than MatisseActivity, the tap does nothing.
                if (getActivity() == null) return;
                if (getActivity() instanceof MatisseActivity) {
                    ((MatisseActivity) getActivity()).selectStockVideo(video);
                }

            }
        });
        photoList.setAdapter(videoAdapter);

        scrollListener = new EndlessRecyclerViewScrollListener(staggeredGridLayoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // Adding one here and subtracting one in loadPhotos cancel out, so the service
                // receives the listener's page unchanged: page 2 becomes loadPhotos(3) and a
                // request for page 2. If the listener ever reported 0, this would become
                // loadPhotos(1) and be treated as a new query.
                loadPhotos(page + 1);
            }
        };
        photoList.addOnScrollListener(scrollListener);

        coverrLink = view.findViewById(R.id.coverrLink);
        coverrLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no app can handle the view intent, the exception is caught and the tap is
                // ignored.
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW)
                            .setData(Uri.parse("https://coverr.co"));
                    startActivity(intent);
                } catch (Exception e) {
                }
            }
        });

        search = view.findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Identifier of the action. This will be either the identifier you supplied,
                // or EditorInfo.IME_NULL if being called due to the enter key
                // being pressed.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    // Starting a search swaps the search icon for the clear icon and restarts from
                    // page 1 with the current text; returning true consumes the action.
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);
                    loadPhotos(1);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // These buttons are assigned after the editor listener that uses them, which works because
        // listeners read the fields only when an event fires, after onViewCreated has finished.
        clearBtn = view.findViewById(R.id.clearBtn);

        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBtn.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                // Emptying the box before loadPhotos(1) makes that reload an unfiltered listing,
                // since loadPhotos reads the text at call time.
                search.setText("");
                loadPhotos(1);
                hideSoftKeyboard(getActivity());
            }
        });

        searchBtn = view.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearBtn.setVisibility(View.VISIBLE);
                searchBtn.setVisibility(View.GONE);
                // Same effect as the keyboard search action: toggles the icons and reloads page 1
                // with the current text.
                loadPhotos(1);
            }
        });

        loadPhotos(1);
    }

    /**
     * Page 1 means a fresh query, so the adapter is emptied at once, before the request is sent.
     * Any other page appends its results to what is already shown. Coverr counts its pages from 0,
     * so page 1 here asks for its page 0.
     */
    public void loadPhotos(int page) {
        // The grid is emptied before the request, so it stays empty while the first page is in
        // flight. Example: search A runs as generation 3, then the user clears and generation 4
        // starts; A's late reply sees 3 != 4 and is discarded.
        if (page == 1) videoAdapter.clear();
        if (page == 1) loadGeneration++;
        // Load-more pages reuse the current generation, so they append only while the query that
        // started the list is still current.
        final int generation = loadGeneration;
        coverrService.getVideos(search.getText().toString(), page - 1,
                new CoverrService.Callback() {
                    @Override
                    public void onResponse(List<CoverrVideo> videos) {
                        if (generation != loadGeneration) return;
                        videoAdapter.addVideos(videos);
                    }

                    @Override
                    public boolean onError(String error) {
                        // A failed request adds nothing and the grid keeps what it already shows.
                        return false;
                    }
                });
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * Hides the keyboard for whichever view has focus, and does nothing if the activity, the input
     * manager or the focused view is missing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        if (activity == null) return;
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        View focused = activity.getCurrentFocus();
        if (inputMethodManager != null && focused != null) {
            inputMethodManager.hideSoftInputFromWindow(
                    focused.getWindowToken(), 0);
        }
    }

}
