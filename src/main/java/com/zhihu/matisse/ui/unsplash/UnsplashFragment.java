/*
 * Runs a photo search screen with a search box, clear and search buttons, and a grid fed page by
 * page from UnsplashService.getPhotos. loadPhotos(1) starts a new query: it clears the adapter and
 * advances searchGeneration. Later pages are appended when the endless scroll listener asks for
 * them. A response is dropped when its captured generation no longer matches, so results from a
 * superseded query never mix into the list. All wiring happens in onViewCreated, which ends by
 * loading the first page.
 */
package com.zhihu.matisse.ui.unsplash;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.zhihu.matisse.R;
import com.ixvofen.pinreel.helpers.EndlessRecyclerViewScrollListener;
import com.zhihu.matisse.entity.UnsplashPhoto;
import com.zhihu.matisse.ui.coverr.UnsplashService;
import com.zhihu.matisse.ui.main.MatisseActivity;

import java.util.List;

/**
 * A simple {@link Fragment} subclass.
 */
public class UnsplashFragment extends Fragment {

    /**
     * Searches Unsplash photos in a two-column staggered grid; a tapped photo goes to the hosting
     * MatisseActivity, which returns it or adds it to a multiple pick.
     */
    EndlessRecyclerViewScrollListener scrollListener;
    UnsplashService unsplashService;
    PhotoAdapter photoAdapter;
    RecyclerView photoList;
    EditText search;
    ImageView clearBtn;
    ImageView searchBtn;
    // Counts the queries started; a response for an older query is ignored.
    int searchGeneration;

    public UnsplashFragment() {
        // Required empty public constructor
    }

    /**
     * A focused view is needed for its window token. With no activity, no input service or no
     * focus, nothing happens.
     */
    public static void hideSoftKeyboard(Activity activity)
    {
        if(activity == null)
            return;
        InputMethodManager inputMethodManager =(InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        View focus = activity.getCurrentFocus();
        if (inputMethodManager != null && focus != null)
            inputMethodManager.hideSoftInputFromWindow(focus.getWindowToken(), 0);
    }
    public static UnsplashFragment newInstance() {
        return new UnsplashFragment();
    }


    /**
     * Page 1 advances the generation and empties the adapter before the request, so the first page
     * lands in an empty list. Later pages keep the current generation. For example, if the user
     * starts a second search before the first search's page arrives, that page sees a newer
     * generation and is discarded. The search text is read at call time.
     */
    public void loadPhotos(int page){
        if(page == 1) {
            searchGeneration++;
            photoAdapter.clear();
        }
        final int generation = searchGeneration;
        unsplashService.getPhotos(search.getText().toString(), page, new UnsplashService.PhotosCallback() {
            @Override
            public void onResponse(List<UnsplashPhoto> photoList) {
                if(generation != searchGeneration)
                    return;
                photoAdapter.addPhotos(photoList);
            }

            @Override
            public boolean onError(String errorMessage) {
                // An error leaves the list unchanged.
                return false;
            }
        });
    }
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_unsplash, container, false);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        unsplashService = new UnsplashService(getContext());

        photoList = view.findViewById(R.id.recyclerview);

        StaggeredGridLayoutManager staggeredGridLayoutManager =
                new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        photoList.setLayoutManager(staggeredGridLayoutManager);

        photoAdapter = new PhotoAdapter(getContext(), new PhotoAdapter.ClickListener() {
            @Override
            public void onItemClick(UnsplashPhoto photo, int position, View v) {
                // The instanceof check also covers a detached fragment, where getActivity() is
                // null and the tap is ignored.
                if(getActivity() instanceof MatisseActivity)
                    ((MatisseActivity) getActivity()).selectStockPhoto(photo);
            }
        });
        photoList.setAdapter(photoAdapter);

        // On scroll to bottom
        scrollListener = new EndlessRecyclerViewScrollListener(staggeredGridLayoutManager, 2) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The listener was built with scale 2, so its threshold is 5 × 2 = 10 items. With
                // 20 items loaded, a last visible position of 11 gives 21 > 20 and triggers a
                // load. Its page counter starts at 0, so the first trigger passes 1 and loads page
                // 2, after the page 1 that loadPhotos(1) fetched directly.
                loadPhotos(page+1);
            }
        };
        photoList.addOnScrollListener(scrollListener);

        search = view.findViewById(R.id.search);
        search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action starts a new query and is consumed; other
                // actions return false so default handling continues.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    clearBtn.setVisibility(View.VISIBLE);
                    searchBtn.setVisibility(View.GONE);

                    loadPhotos(1);
                    return true;
                }
                return false;
            }
        });
        // Assigned after the editor listener is registered; that listener reads clearBtn and
        // searchBtn only when an action fires, by which time both are set.
        clearBtn = view.findViewById(R.id.clearBtn);
        clearBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBtn.setVisibility(View.GONE);
                searchBtn.setVisibility(View.VISIBLE);
                // Emptying the text before loadPhotos(1) makes the new first page use an empty
                // search text.
                search.setText("");
                loadPhotos(1);
                hideSoftKeyboard(getActivity());
            }
        });
        searchBtn = view.findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearBtn.setVisibility(View.VISIBLE);
                searchBtn.setVisibility(View.GONE);
                loadPhotos(1);
            }
        });
        ImageView back = view.findViewById(R.id.back);
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Finishes the hosting activity, not just this fragment.
                getActivity().finish();
            }
        });

        // Starts the first query as soon as the view is built, before the user types anything.
        loadPhotos(1);
    }
}
