/*
 * Keeps the templates screen's loading state and turns repository and service results into
 * callbacks for the fragment. refresh fetches main-screen data for the selected size, maps each
 * resource status to the data listener, and passes non-null data on to Callback. loadMoreTemplates
 * fetches templates in blocks of 100 from a given offset. A short block sets reachedEnd, and any
 * refresh that delivers data clears it again. The listeners are read only when a result arrives,
 * so results delivered while they are unset reach no one. The promotion check runs only for
 * non-premium users.
 */
package com.ixvofen.pinreel.ui.mainScreen.templatesScreen;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.lifecycle.AndroidViewModel;

import com.ixvofen.pinreel.entities.MainScreenData;
import com.ixvofen.pinreel.entities.Promotion;
import com.ixvofen.pinreel.entities.Template;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.listeners.OnDataLoadingListener;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.network.Resource;
import com.ixvofen.pinreel.network.Status;
import com.ixvofen.pinreel.repositories.MainScreenRepository;
import com.ixvofen.pinreel.repositories.PromotionRepository;
import com.ixvofen.pinreel.repositories.TemplateRepository;
import com.ixvofen.pinreel.services.TemplateService;
import com.ixvofen.pinreel.services.UserService;

import java.util.List;

public class TemplatesScreenViewModel extends AndroidViewModel {

    //sizes
    int selectedSize = 2;
    TemplateRepository templateRepository;
    MainScreenRepository mainScreenRepo;
    OnDataLoadingListener onDataLoadingListener;
    TemplateService templateService;
    /**
     * Page size for loadMoreTemplates. A page with fewer items than this marks the end of the
     * list.
     */
    final int LOAD_TEMPLATES_AT_ONCE = 100;
    /**
     * Set by a short page and cleared by any refresh that delivers data. While true,
     * loadMoreTemplates makes no request.
     */
    boolean reachedEnd = false;
    Callback callback;
    OnDoneListener<Promotion> onShowPromo;
    PromotionRepository promotionRepo;

    /**
     * The promotion and main-screen repositories come from getInstance, while the template
     * repository and service are built for each view model.
     */
    public TemplatesScreenViewModel(@NonNull Application application) {
        super(application);
        templateRepository = new TemplateRepository(application);
        templateService = new TemplateService(application);
        this.promotionRepo = PromotionRepository.getInstance(application);
        this.mainScreenRepo = MainScreenRepository.getInstance(application);
    }

    /**
     * Starts the first non-forced load. For non-premium users it also fetches the promotion and
     * forwards it only when it is non-null, shouldShow() is true and a listener is set.
     */
    public void init() {
        refresh(false);
        //Show promo if available.
        if (!UserService.isPremium(getApplication())) {
            promotionRepo.getPromo(new OnDoneListener<Promotion>() {
                @Override
                public void onSuccess(Promotion promo) {
                    if (promo != null && promo.shouldShow()) {
                        if (onShowPromo != null) {
                            onShowPromo.onSuccess(promo);
                        }
                    }
                }
            });
        }


    }

    /**
     * forceRenew and the current selectedSize go to the repository together with the result of
     * Mem.hasMemoryLeftMb for 500. Each delivered resource is mapped to the one listener call
     * matching its status. A resource without data stops after that call and leaves reachedEnd
     * unchanged.
     */
    public void refresh(boolean forceRenew) {
        mainScreenRepo.getMainScreen(Mem.hasMemoryLeftMb(getApplication(), 500), forceRenew, selectedSize, new OnDoneListener<Resource<MainScreenData>>() {
            @Override
            public void onSuccess(Resource<MainScreenData> current) {
                if (onDataLoadingListener != null) {
                    if (current.status == Status.LOADING) {
                        onDataLoadingListener.onLoading();
                    } else if (current.status == Status.SUCCESS) {
                        onDataLoadingListener.onSuccess();
                    } else if (current.status == Status.ERROR) {
                        onDataLoadingListener.onError(current.message);
                    }
                }

                if (current.data == null) {
                    return;
                }
                // The list starts again, so an earlier end-of-list flag is cleared.
                reachedEnd = false;
                if (callback != null) {
                    callback.onRefreshMainscreen(current.data);
                }
            }
        });
    }

    /**
     * Example: offset 200 and a reply of 37 templates. The 37 are appended first; then, because 37
     * is below 100, reachedEnd is set and the footer is shown. A full reply of 100 keeps paging
     * open.
     */
    public void loadMoreTemplates(int offset) {
        // No request is made once the end was reached, until the list is loaded again.
        if (reachedEnd) return;
        templateService.allTemplates(Mem.hasMemoryLeftMb(getApplication(), 500), selectedSize, offset, LOAD_TEMPLATES_AT_ONCE, new OnDoneListener<List<Template>>() {
            @Override
            public void onSuccess(List<Template> list) {
                if (callback != null) {
                    callback.onMoreTemplatesLoaded(list);
                }
                if (list.size() < LOAD_TEMPLATES_AT_ONCE) {
                    reachedEnd = true;
                    if (callback != null) {
                        callback.onShowFooter();
                    }
                }
            }
        });
    }

    /**
     * Converts the header's 0-based index to the 1-based size, so index 2 becomes size 3, then
     * reloads without forcing renewal.
     */
    public void setSelectedSize(int index) {
        selectedSize = index + 1;
        refresh(false);

    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * Implemented by the fragment: full main-screen data replaces the screen, loaded pages are
     * appended, and onShowFooter marks the end of paging.
     */
    public interface Callback {
        void onRefreshMainscreen(MainScreenData data);

        void onMoreTemplatesLoaded(List<Template> list);

        void onShowFooter();
    }

    public void setDataSourceListener(OnDataLoadingListener onDataLoadingListener) {
        this.onDataLoadingListener = onDataLoadingListener;
    }

    public void shareTemplate(Template item, OnEventListener<String> listener) {
        templateService.share(item, listener);
    }

    public void setOnShowPromo(OnDoneListener<Promotion> onShowPromo) {
        this.onShowPromo = onShowPromo;
    }
}
