/*
 * Stands between the fragment and the user and design services. It loads the user's designs
 * through DesignRepository, sends each Resource's status to a loading listener and its data to a
 * list listener, reads the cached user, and deletes or shares designs. The listeners are plain
 * fields set by the fragment, and every use checks them for null, so results that arrive before
 * the setters are called are dropped. init fetches only for a logged-in user and accepts cached
 * designs, while a successful delete forces a fresh load.
 */
package com.ixvofen.pinreel.ui.mainScreen.myDesignsScreen;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.listeners.OnDataLoadingListener;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.repositories.DesignRepository;
import com.ixvofen.pinreel.services.DesignService;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

public class MyDesignsScreenViewModel extends AndroidViewModel {

    UserService userService;
    DesignRepository designRepository;
    DesignService designService;

    /**
     * Receives the LOADING, SUCCESS or ERROR state of each design-list Resource.
     */
    OnDataLoadingListener onDataLoadingListener;

    OnDoneListener<List<Design>> onRefreshMyDesigns;
    OnDoneListener<User> onRefreshUser;


    public MyDesignsScreenViewModel(Application application) {
        super(application);
        designService = new DesignService(application);
        userService = new UserService(application);
        designRepository = new DesignRepository(application);
    }

    /**
     * Passing false lets the repository serve cached designs on first display; nothing is fetched
     * when no user is logged in.
     */
    public void init() {
        if (UserService.isLoggedIn(getApplication())) {
            getMyDesigns(false);
            refreshUser();
        }
    }


    /**
     * Reads the locally cached user, not the server copy, and passes it to the fragment's header
     * callback.
     */
    public void refreshUser() {
        userService.getCachedUser(new UserService.UserListener() {
            @Override
            public void onDone(User user) {
                if (onRefreshUser != null)
                    onRefreshUser.onSuccess(user);
            }

            @Override
            public void onError(String message) {

            }
        });
    }

    /**
     * Each Resource that arrives is first mapped to the loading listener by its status and then,
     * if it carries data, passed to the list listener. A LOADING resource that already holds data
     * therefore both shows progress and updates the list.
     */
    public void getMyDesigns(boolean refresh) {
        designRepository.getMyDesigns(refresh, new OnDoneListener<Resource<List<Design>>>() {
            @Override
            public void onSuccess(Resource<List<Design>> resource) {
                if (onDataLoadingListener != null) {
                    if (resource.status == Status.LOADING)
                        onDataLoadingListener.onLoading();
                    else if (resource.status == Status.SUCCESS)
                        onDataLoadingListener.onSuccess();
                    else if (resource.status == Status.ERROR)
                        onDataLoadingListener.onError(resource.message);
                }

                // A resource without data, such as an error, changes only the loading state and
                // leaves the shown list as it was.
                if (resource.data == null) {
                    return;
                }

                if (onRefreshMyDesigns != null) {
                    onRefreshMyDesigns.onSuccess(resource.data);
                }
            }
        });
    }

    public void deleteDesign(long designId) {
        // On success, a forced reload sends the new list through the same callbacks, so the grid
        // drops the deleted design.
        designService.deleteDesign(designId, new OnEventListener<Long>() {
            @Override
            public void onSuccess(Long object) {
                // refresh designs
                getMyDesigns(true);
            }

            @Override
            public void onFailure(String message) {

            }
        });
    }

    /**
     * The caller's callback is passed straight through to the service, which reports the result to
     * it.
     */
    public void shareDesign(long designId, OnEventListener<String> callback) {
        designService.share(designId, callback);
    }

    /**
     * Each setter replaces any earlier listener; only one listener of each kind is kept.
     */
    public void setOnRefreshMyDesigns(OnDoneListener<List<Design>> onRefreshMyDesigns) {
        this.onRefreshMyDesigns = onRefreshMyDesigns;
    }

    public void setOnRefreshUser(OnDoneListener<User> onRefreshUser) {
        this.onRefreshUser = onRefreshUser;
    }

    public void setDataSourceListener(OnDataLoadingListener callback) {
        this.onDataLoadingListener = callback;
    }
}
