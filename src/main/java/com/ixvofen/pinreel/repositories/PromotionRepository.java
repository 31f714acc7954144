/*
 * Fetches the current promotion through PromotionService and keeps the first result in memory.
 * getInstance hands out one shared instance, so that copy lasts for its lifetime.
 */
package com.ixvofen.pinreel.repositories;

import android.app.Application;

import com.ixvofen.pinreel.entities.Promotion;
import com.ixvofen.pinreel.helpers.AppExecutors;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.services.PromotionService;

public class PromotionRepository {
    Application application;
    AppExecutors mAppExecutors;
    PromotionService promoService;
    Promotion promoMemCache = null;

    static PromotionRepository repo;

    public static PromotionRepository getInstance(Application application) {
        if (repo == null) repo = new PromotionRepository(application);
        return repo;
    }

    public PromotionRepository(Application application) {
        mAppExecutors = AppExecutors.getInstance();
        this.application = application;
        promoService = new PromotionService(application);
    }

    /**
     * Returns without calling the listener when no Application is set. A stored promotion is
     * returned at once. If the service delivers null, null is stored, so the next call asks the
     * service again.
     */
    public void getPromo(final OnDoneListener<Promotion> onDoneListener) {
        if (application == null)
            return;
        //get from mem cache
        if (promoMemCache != null) {
            onDoneListener.onSuccess(promoMemCache);
            return;
        }
        promoService.getPromo(new OnDoneListener<Promotion>() {
            @Override
            public void onSuccess(Promotion promotion) {
                promoMemCache = promotion;
                onDoneListener.onSuccess(promotion);
            }
        });
    }
}
