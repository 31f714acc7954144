/*
 * Holds the search screen's state (a 1-based design size, the last query and the loaded
 * categories) and fetches data for it. The constructor starts loading categories from
 * TemplateRepository. search either replays those categories for an empty query or asks
 * TemplateService for matching templates. Each result goes to the single registered Callback, with
 * templates or categories filled and the other argument null.
 */
package com.ixvofen.pinreel.ui.mainScreen.search;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.entities.TemplateCategory;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.repositories.TemplateRepository;
import com.ixvofen.pinreel.services.TemplateService;

import java.util.List;

public class SearchScreenViewModel extends AndroidViewModel {
    /**
     * 1-based design size; the activity converts it to and from 0-based list positions.
     */
    int selectedSize = 1;
    String searchQuery = "";
    TemplateService templateService;
    TemplateRepository templateRepository;
    Callback callback;
    List<TemplateCategory> categories;

    public SearchScreenViewModel(@NonNull Application application) {
        super(application);
        templateService = new TemplateService(application);
        templateRepository = new TemplateRepository(application);
        getCategories();
    }

    private void getCategories() {
        templateRepository.getCategories(false, new OnDoneListener<Resource<List<TemplateCategory>>>() {
            @Override
            public void onSuccess(Resource<List<TemplateCategory>> response) {
                if (response == null)
                    return;
                categories = response.data;
                if (callback != null) {
                    callback.onLoaded(null, categories);
                }
            }
        });
    }

    public void search(String query) {
        searchQuery = query;
        // An empty query shows categories only once a non-empty category list has loaded.
        // Otherwise "" goes to searchTemplates like any other query.
        if (searchQuery.length() == 0 && categories != null && categories.size() > 0) {
            if (callback != null) {
                callback.onLoaded(null, categories);
            }
            return;
        }
        // The first argument is the result of the 500 MB memory check from Mem.hasMemoryLeftMb. A
        // result that arrives while no callback is set is dropped.
        templateService.searchTemplates(Mem.hasMemoryLeftMb(getApplication(), 500), selectedSize, query, new OnDoneListener<List<Template>>() {
            @Override
            public void onSuccess(List<Template> response) {
                if (callback != null) {
                    callback.onLoaded(response, null);
                }
            }
        });
    }

    /**
     * Index 0 from the size list becomes size 1. The stored query is rerun so the screen refreshes
     * with the new size.
     */
    public void setSelectedSize(int index) {
        selectedSize = index + 1;
        search(searchQuery);
    }


    public void setOnRefreshDasboard(Callback callback) {
        this.callback = callback;
    }

    public interface Callback {
        void onLoaded(List<Template> items, List<TemplateCategory> categories);
    }
}
