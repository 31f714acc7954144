/*
 * Holds the category id and chosen size for the category screen and fetches that category's
 * templates from TemplateService, handing each result to one registered Callback.
 */
package com.ixvofen.pinreel.ui.mainScreen.category;

import android.app.Application;
import android.util.Log;

import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.services.TemplateService;

import java.util.List;

public class CategoryViewModel extends AndroidViewModel {
    TemplateService templateService;
    long categoryId;

    /**
     * 1-based size, which is 1 until a size is chosen or set from the intent.
     */
    int selectedSize=1;

    public interface Callback{
        void onLoaded(List<Template> templates);
    }
    Callback callback;
    public CategoryViewModel(Application application) {
        super(application);
        templateService=new TemplateService(application);
    }
    public void getCategory(long catgoryId){
        categoryId=catgoryId;
        Log.v("Animation","get cat "+catgoryId+"  selectedsize: "+selectedSize);
        // The first argument is the result of Mem.hasMemoryLeftMb with 500. If no callback is
        // registered when the result arrives, the list is dropped.
        templateService.getCategoryTemplates(Mem.hasMemoryLeftMb(getApplication(),500), catgoryId, selectedSize, new OnDoneListener<List<Template>>() {
            @Override
            public void onSuccess(List<Template> object) {
                if (callback!=null){
                    callback.onLoaded(object);
                }
            }
        });
    }
    public void setSelectedSize(int position) {
        // Converts the 0-based list position to a size, so position 2 gives size 3, then reloads
        // the stored category.
        selectedSize = position+1;
        getCategory(categoryId);
    }
    public void setOnRefreshDasboard(Callback callback){
        this.callback=callback;
    }
}
