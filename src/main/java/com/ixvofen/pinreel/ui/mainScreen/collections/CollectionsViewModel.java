/*
 * Keeps the category screen's state and fetches its collections through
 * CollectionService.getByCategory, handing each result list to the single registered Callback. The
 * stored selectedSize is logged and read by the activity but is not sent with the request.
 */
package com.ixvofen.pinreel.ui.mainScreen.collections;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.services.CollectionService;

import java.util.List;

public class CollectionsViewModel extends AndroidViewModel {

    /**
     * The 1-based size, default 1; setSelectedSize maps row position 0 to size 1.
     */
    int selectedSize = 1;
    long categoryId;
    CollectionService collectionService;
    Callback callback;

    public CollectionsViewModel(Application application) {
        super(application);
        collectionService = new CollectionService(application);
    }


    public void getCategory(long categoryId) {
        this.categoryId = categoryId;
        Log.v("Animation", "get cat " + categoryId + "  selectedsize: " + selectedSize);
        // Only the category id is sent to the service. Results arriving while no callback is set
        // are dropped.
        collectionService.getByCategory(this.categoryId, new OnDoneListener<List<Collection>>() {
            @Override
            public void onSuccess(List<Collection> collectionList) {
                if (callback != null) {
                    callback.onLoaded(collectionList);
                }
            }
        });
    }


    public void setSelectedSize(int position) {
        // Converts a position to a size (for example, position 1 becomes size 2), then reloads the
        // same category. The request is unchanged, since the size is not part of it.
        this.selectedSize = position + 1;
        getCategory(categoryId);
    }


    public void setOnRefreshDasboard(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLoaded(List<Collection> list);
    }
}
