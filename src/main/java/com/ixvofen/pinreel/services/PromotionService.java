/*
 * Fetches the active promotion from the server and parses it into a Promotion for the caller.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;
import android.util.Log;

import com.ixvofen.pinreel.entities.Promotion;
import com.ixvofen.pinreel.listeners.OnDoneListener;

import org.json.JSONObject;

public class PromotionService {
    BaseService baseService;
    Context context;
    static final String TAG = "Promo Service";

    public PromotionService(Context context) {
        baseService = new BaseService(context);
        this.context = context;
    }

    /**
     * Each successful reply produces a new Promotion through fromJSON. Errors are only logged, so
     * the listener hears only about success.
     */
    public void getPromo(final OnDoneListener<Promotion> onDoneListener) {
        String queryString = "/promotions/active";
        baseService.GET(queryString, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                Log.v(TAG, "data:" + data.toString());
                Promotion promotion = new Promotion();
                promotion.fromJSON(data);
                onDoneListener.onSuccess(promotion);
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                Log.v(TAG, "error: " + error);
                return true;
            }
        });
    }
}
