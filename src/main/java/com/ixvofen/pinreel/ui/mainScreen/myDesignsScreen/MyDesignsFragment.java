/*
 * Builds the screen that lists the signed-in user's designs in a two-column staggered grid, with
 * header controls for login, profile, plan, brand kit, new design and author tools. onCreateView
 * wires every view and sets all three view-model callbacks before it calls viewModel.init(), so
 * results from init find their listeners and views already in place. The view model sends loading
 * state to the progress overlay, design lists to refreshDesigns or the empty layout, and the
 * cached user to the profile header. Login and profile screens are started with request codes, and
 * onActivityResult uses those codes to switch the logged-in views and fetch the data again.
 */
package com.ixvofen.pinreel.ui.mainScreen.myDesignsScreen;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProviders;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.signature.MediaStoreSignature;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnDataLoadingListener;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.Account.LoginActivity;
import com.ixvofen.pinreel.ui.Account.ProfileActivity;
import com.ixvofen.pinreel.ui.Author.AddElementActivity;
import com.ixvofen.pinreel.ui.Author.AddTemplateActivity;
import com.ixvofen.pinreel.ui.brandkit.BrandKitActivity;
import com.ixvofen.pinreel.ui.dialogs.ListSheetDialog;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.mainScreen.MainActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;
import com.ixvofen.pinreel.ui.selectsize.SelectSizeActivity;

import java.util.ArrayList;
import java.util.List;

public class MyDesignsFragment extends Fragment {
    /**
     * Request codes that onActivityResult matches against to decide whether to swap the logged-in
     * views, refresh the user or reload the designs.
     */
    public static final int RESULT_NEW_DESIGN = 4845;
    public static final int RESULT_OPEN_PROFILE_EDIT = 6485;
    public static final int RESULT_OPEN_LOGIN = 2545;

    MyDesignsScreenViewModel viewModel;
    RecyclerView recyclerViewDesign;
    DesignAdapter adapter;
    FloatingActionButton newDesignBtn;
    TextView goPremiumBtn;
    MaterialCardView brandKitBtn;
    PremiumMyDesignsLimitView premiumMyDesignsLimitView;
    Group loggedInGroup, loggedOutGroup;
    MaterialButton loginBtn;
    TextView profileName;
    RequestManager glideProfileImg;
    ImageView profileImg;
    RequestOptions placeholderOptions;
    ConstraintLayout noDesignsLayout;
    FrameLayout progressBar;
    MaterialButton addElementBtn, addTemplateBtn;
    SwipeRefreshLayout swipeContainer;
    Analytics analytics;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_my_designs, container, false);
        // When there is no host activity, no view is returned and every field stays unset.
        if (getActivity() == null)
            return null;
        // ViewModelProviders.of(this) scopes the view model to this fragment, so it outlives
        // configuration changes for as long as the fragment does.
        viewModel = ViewModelProviders.of(this).get(MyDesignsScreenViewModel.class);
        analytics = new Analytics(getContext());

        loginBtn = view.findViewById(R.id.login_btn);
        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                LoginActivity.openActivityForResult(getActivity(), RESULT_OPEN_LOGIN);
            }
        });

        premiumMyDesignsLimitView = view.findViewById(R.id.premiumBanner);

        loggedInGroup = view.findViewById(R.id.groupLoggedIn);
        loggedOutGroup = view.findViewById(R.id.groupLoggedOut);
        // Sets the initial state from the stored login; the save-limit banner is shown only to
        // logged-in users, and onActivityResult repeats the same switch later.
        if (UserService.isLoggedIn(getContext())) {
            loggedInGroup.setVisibility(View.VISIBLE);
            loggedOutGroup.setVisibility(View.GONE);
            premiumMyDesignsLimitView.show(getContext());
        } else {
            loggedInGroup.setVisibility(View.GONE);
            loggedOutGroup.setVisibility(View.VISIBLE);
            premiumMyDesignsLimitView.setVisibility(View.GONE);
        }

        goPremiumBtn = view.findViewById(R.id.go_premium_btn);
        goPremiumBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PremiumActivity.openActivity(getContext(), 8);
            }
        });
        // The label shows the user's current plan, and tapping it opens the premium screen.
        if (UserService.isPremium(getContext())) {
            goPremiumBtn.setText(R.string.plan_premium);
        } else {
            goPremiumBtn.setText(R.string.plan_free);
        }

        newDesignBtn = view.findViewById(R.id.newDesignBtn);
        newDesignBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SelectSizeActivity.open(getContext());
                analytics.logNewDesign();
            }
        });

        brandKitBtn = view.findViewById(R.id.brand_kit_btn);
        brandKitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BrandKitActivity.open(getContext());
            }
        });

        recyclerViewDesign = view.findViewById(R.id.designList);
        adapter = new DesignAdapter(getActivity());
        adapter.setClickListener(new DesignAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position, Design item) {
                openDesign(item.id);
            }

            @Override
            public void onItemLongClick(View view, int position, Design item) {
                showDesignMenu(item);
            }

            @Override
            public void onMenu(int position, Design item) {
                showDesignMenu(item);
            }
        });
        recyclerViewDesign.setAdapter(adapter);
        // Two vertical columns; GAP_HANDLING_NONE leaves items where they were laid out instead of
        // shifting them to fill gaps between columns.
        StaggeredGridLayoutManager mStaggeredGridLayoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        mStaggeredGridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerViewDesign.setLayoutManager(mStaggeredGridLayoutManager);

        noDesignsLayout = view.findViewById(R.id.noDesignsLayout);
        glideProfileImg = Glide.with(getContext());

        profileName = view.findViewById(R.id.profileName);
        profileName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.openActivity(getActivity(), RESULT_OPEN_PROFILE_EDIT);
            }
        });

        profileImg = view.findViewById(R.id.profileImg);
        profileImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ProfileActivity.openActivity(getActivity(), RESULT_OPEN_PROFILE_EDIT);
            }
        });

        addElementBtn = view.findViewById(R.id.add_element_btn);
        addElementBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddElementActivity.openActivity(getContext());
            }
        });

        addTemplateBtn = view.findViewById(R.id.add_template_btn);
        addTemplateBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AddTemplateActivity.openActivity(getContext());
            }
        });

        // The pull-to-refresh spinner is stopped whenever a list arrives. An empty list swaps the
        // grid for the no-designs layout without touching the adapter, so the previous items stay
        // bound but hidden.
        viewModel.setOnRefreshMyDesigns(new OnDoneListener<List<Design>>() {
            @Override
            public void onSuccess(List<Design> result) {
                swipeContainer.setRefreshing(false);
                if (result.size() == 0) {
                    // show no designs created
                    noDesignsLayout.setVisibility(View.VISIBLE);
                    recyclerViewDesign.setVisibility(View.GONE);
                } else {
                    recyclerViewDesign.setVisibility(View.VISIBLE);
                    noDesignsLayout.setVisibility(View.GONE);
                    refreshDesigns(result);
                }
            }
        });

        // The header shows the name when one is set and the email otherwise; each author button
        // appears only if the user holds the matching edit permission.
        viewModel.setOnRefreshUser(new OnDoneListener<User>() {
            @Override
            public void onSuccess(User user) {
                if (user.hasSetName()) {
                    profileName.setText(user.name);
                } else {
                    profileName.setText(user.email);
                }

                if (user.canEditElements) {
                    addElementBtn.setVisibility(View.VISIBLE);
                } else {
                    addElementBtn.setVisibility(View.GONE);
                }
                if (user.canEditTemplates) {
                    addTemplateBtn.setVisibility(View.VISIBLE);
                } else {
                    addTemplateBtn.setVisibility(View.GONE);
                }

                RequestOptions placeholderOptions1 = new RequestOptions().centerCrop()
                        .override(200, 200)
                        .fallback(R.drawable.blur)
                        .placeholder(R.drawable.blur);
                // The signature includes the user's update time, so a profile change with a newer
                // timestamp misses the old cached image, and the new photo is loaded and
                // circle-cropped.
                placeholderOptions = RequestOptions.circleCropTransform()
                        .signature(new MediaStoreSignature("", user.dateUpdated.getTime(), 0));

                // A null or empty photo URL loads the blur drawable through the same circle-crop
                // options, so the avatar keeps its shape.
                if (user.photoUrl == null || user.photoUrl.length() == 0) {
                    glideProfileImg.load(R.drawable.blur)
                            .apply(placeholderOptions)
                            .into(profileImg);
                } else {
                    glideProfileImg.load(user.photoUrl)
                            .apply(placeholderOptions)
                            .into(profileImg);
                }
            }
        });

        progressBar = view.findViewById(R.id.progress);
        // This is assigned before viewModel.init() runs below, and the design-list callback above
        // depends on it when it stops refreshing.
        swipeContainer = view.findViewById(R.id.swipeContainer);
        // Pull-to-refresh passes true, asking the repository for a forced reload rather than
        // cached data.
        swipeContainer.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                viewModel.getMyDesigns(true);
            }
        });
        viewModel.setDataSourceListener(new OnDataLoadingListener() {
            @Override
            public void onSuccess() {
                progressBar.setVisibility(View.GONE);
            }

            @Override
            public void onError(String error) {
                progressBar.setVisibility(View.GONE);

                // The cast requires the host to be MainActivity, whose checkInternet handles the
                // failed load.
                if (getActivity() != null) {
                    MainActivity activity = (MainActivity) getActivity();
                    activity.checkInternet();
                }
            }

            @Override
            public void onLoading() {
                progressBar.setVisibility(View.VISIBLE);
            }
        });

        viewModel.init();

        return view;
    }

    /**
     * Returns early when the fragment is detached, because getContext and the premium check need a
     * context.
     */
    public void refreshDesigns(List<Design> designs) {
        if (getActivity() == null)
            return;
        if (getContext() == null)
            return;
        if (!UserService.isPremium(getContext())) {
            // Free users see 5 minus their design count, for example 3 designs gives 2 saves left;
            // with 7 designs the value passed is -2.
            premiumMyDesignsLimitView.setSavesLeft(5 - designs.size(), getContext());
        }
        adapter.setItems(designs);
    }

    /**
     * Opens the editor for the given id; a tap on a cell and the Edit menu entry both come here.
     */
    public void openDesign(long designId) {
        EditActivity.openActivity(getContext(), designId, true);
    }

    /**
     * The three entries carry tags 1, 2 and 3, which onTap below matches to edit, share and
     * delete, and the dialog is titled with the design's name.
     */
    public void showDesignMenu(Design design) {
        if (getActivity() == null) {
            return;
        }
        List<ListSheetDialog.Item> items = new ArrayList<>();
        items.add(new ListSheetDialog.Item(getString(R.string.edit_template), R.drawable.ic_edit_white_24dp, 1));
        items.add(new ListSheetDialog.Item(getString(R.string.share), R.drawable.ic_share_white_24dp, 2));
        items.add(new ListSheetDialog.Item(getString(R.string.delete), R.drawable.ic_delete_white_24dp, 3));

        ListSheetDialog dialog = new ListSheetDialog(getContext(), design.getName(getContext()), items, new ListSheetDialog.Callback() {
            @Override
            public void onTap(ListSheetDialog.Item item) {
                // Tag 1 opens the editor. Tag 2 logs the share with the screen source and the
                // design id, then hands the id to the view model. Tag 3 asks the view model to
                // delete the design, and the view model reloads the list on success.
                if (item.tag == 1) {
                    // edit template
                    openDesign(design.id);
                } else if (item.tag == 2) {
                    // share
                    analytics.logShare("mydesigns", design.id);
                    viewModel.shareDesign(design.id, new OnEventListener<String>() {
                        @Override
                        public void onSuccess(String url) {

                        }

                        @Override
                        public void onFailure(String message) {

                        }
                    });
                } else if (item.tag == 3) {
                    // delete
                    viewModel.deleteDesign(design.id);
                }
            }
        });
        // A dialog is built for each menu request, and its callback captures the design that was
        // tapped.
        dialog.show();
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
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK from the profile or login screen counts. The login state is read again
        // because either screen can leave the user logged in or out. When logged in, the user is
        // refreshed and the designs are force-reloaded.
        if (resultCode == Activity.RESULT_OK && (requestCode == RESULT_OPEN_PROFILE_EDIT || requestCode == RESULT_OPEN_LOGIN)) {
            if (UserService.isLoggedIn(getContext())) {
                loggedInGroup.setVisibility(View.VISIBLE);
                premiumMyDesignsLimitView.show(getContext());
                loggedOutGroup.setVisibility(View.GONE);
                viewModel.refreshUser();
                viewModel.getMyDesigns(true);
            } else {
                loggedInGroup.setVisibility(View.GONE);
                premiumMyDesignsLimitView.setVisibility(View.GONE);
                loggedOutGroup.setVisibility(View.VISIBLE);
            }
        } else if (resultCode == Activity.RESULT_OK && requestCode == RESULT_NEW_DESIGN) {
            // A new design triggers a forced reload only when logged in, since there is no
            // personal list otherwise.
            if (UserService.isLoggedIn(getContext())) {
                viewModel.getMyDesigns(true);
            }
        }
    }
}
