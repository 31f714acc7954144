/*
 * Holds the collection screen's state and fetches one collection through CollectionService. The
 * activity sets collectionId and selectedSize, calls getCollection, and receives each result
 * through the single registered Callback.
 */
package com.ixvofen.pinreel.ui.mainScreen.collection;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Collection;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.services.CollectionService;

public class CollectionViewModel extends AndroidViewModel {

    /**
     * The 1-based design size; the size row's position 0 is size 1.
     */
    int selectedSize = 1;
    long collectionId;
    CollectionService collectionService;
    Callback callback;

    public CollectionViewModel(Application application) {
        super(application);
        collectionService = new CollectionService(application);
    }


    public void getCollection(long categoryId) {
        this.collectionId = categoryId;
        // The service also receives the result of Mem.hasMemoryLeftMb for 500 and the current
        // size, so changing selectedSize before this call changes what is requested. Results are
        // dropped while no callback is set.
        collectionService.getCollection(Mem.hasMemoryLeftMb(getApplication(), 500), collectionId, selectedSize, new OnDoneListener<Collection>() {
            @Override
            public void onSuccess(Collection collection) {
                if (callback != null) {
                    callback.onLoaded(collection);
                }
            }
        });
    }


    public void setSelectedSize(int position) {
        // Converts a 0-based row position to a size (for example, position 2 becomes size 3), then
        // reloads the same collection.
        this.selectedSize = position + 1;
        getCollection(collectionId);
    }


    public void setOnRefreshDasboard(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLoaded(Collection collection);
    }
}
