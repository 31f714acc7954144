/*
 * Holds the current search term and selected size for the tag screen, runs template searches
 * through TemplateService, and hands each result list to the one registered Callback. Changing the
 * size repeats the last search with the new size.
 */
package com.ixvofen.pinreel.ui.mainScreen.tagScreen;

import android.app.Application;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.services.TemplateService;

import java.util.List;

public class TagViewModel extends AndroidViewModel {
    Callback callback;
    TemplateService templateService;
    String searchTerm;
    /**
     * The size is 1-based and starts at 1; TagActivity shows it at strip position selectedSize -
     * 1.
     */
    int selectedSize = 1;

    public TagViewModel(Application application) {
        super(application);
        templateService = new TemplateService(application);
    }

    public void search(final String searchTerm) {
        this.searchTerm = searchTerm;
        // An empty term skips the service and reports null, which the activity ignores.
        if (searchTerm.length() == 0) {
            if (callback != null) {
                callback.onLoaded(null);
            }
            return;
        }
        // The first argument is the result of Mem.hasMemoryLeftMb with 500, taken anew on every
        // search.
        templateService.searchTemplates(Mem.hasMemoryLeftMb(getApplication(),500), selectedSize, searchTerm, new OnDoneListener<List<Template>>() {
            @Override
            public void onSuccess(List<Template> templates) {
                if (callback != null) {
                    callback.onLoaded(templates);
                }
            }
        });
    }

    public void setSelectedSize(int size) {
        //increase by 1 because index of array and recycler view match
        selectedSize = size + 1;
        // Before any search has run, only the size is stored. For example, position 2 gives
        // selectedSize 3 and then a repeat search.
        if (searchTerm != null) {
            this.search(searchTerm);
        }
    }

    /**
     * Only one callback is kept, and a later call replaces the earlier one.
     */
    public void setOnRefreshDasboard(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLoaded(List<Template> templates);
    }
}
