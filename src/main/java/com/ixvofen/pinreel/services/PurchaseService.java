/*
 * Keeps the server's purchase record in step with Google Play Billing purchases. refreshPurchase
 * reports a Purchase to /purchase, then stores the returned purchase JSON in PrefCache and the
 * returned user in the user cache. getDetails serves purchase details from that same PrefCache
 * entry while the RateLimiter says not to fetch; otherwise it reloads them from /purchase.
 * getCachedDetails parses that entry. All three share the purchase_details cache key.
 */
package com.ixvofen.pinreel.services;

import android.content.Context;

import com.android.billingclient.api.Purchase;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.billing.BillingUtilities;
import com.ixvofen.pinreel.entities.PurchaseDetails;
import com.ixvofen.pinreel.entities.User;
import com.ixvofen.pinreel.helpers.Decoder;
import com.ixvofen.pinreel.helpers.RateLimiter;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefCache;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseService {
    BaseService baseService;
    RateLimiter rateLimiter;
    Context context;

    public PurchaseService(Context context) {
        baseService = new BaseService(context);
        rateLimiter = new RateLimiter(context);
        this.context = context;
    }

    private static final String CACHE_KEY = "purchase_details";
    /**
     * Blocks overlapping uploads. It is set just before the POST and reset in the reply handlers.
     * While it is set, any further refreshPurchase call returns at once and never calls its
     * listener.
     */
    private boolean sendingPurchase = false;

    /**
     * The purchase time is converted to a Date string through Decoder.toStringDate, and
     * auto-renewal is sent as 1 or 0. Only the first SKU of the purchase is sent as product_id.
     */
    public void refreshPurchase(Purchase purchase, OnEventListener onEventListener) {
        if (sendingPurchase) return;

        Map<String, String> params = new HashMap<>();
        params.put("purchase_token", purchase.getPurchaseToken());
        params.put("purchased_at", Decoder.toStringDate(new Date(purchase.getPurchaseTime())));
        params.put("auto_renewing", (purchase.isAutoRenewing() ? 1 : 0) + "");
        params.put("order_id", purchase.getOrderId());
        params.put("product_id", BillingUtilities.purchaseGetFirstSku(purchase));

        sendingPurchase = true;
        baseService.POST("/purchase", params, new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                if(data==null) return;
                try {
                    // The purchase JSON is cached before the user is parsed. If the user object is
                    // missing, the purchase stays cached but the listener gets the generic
                    // error_reach_server message.
                    JSONObject prchJs = data.getJSONObject("purchase");
                    PrefCache.save(context, prchJs.toString(), CACHE_KEY);
                    // parse user and save
                    User user = new User();
                    user.fromJSON(data.getJSONObject("user"));
                    UserService.saveUserCache(context, user);
                    onEventListener.onSuccess(null);
                } catch (JSONException e) {
                    e.printStackTrace();
                    onEventListener.onFailure(context.getString(R.string.error_reach_server));
                }
                sendingPurchase = false;
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                onEventListener.onFailure(error);
                sendingPurchase = false;
                return true;
            }
        });

    }

    public void getDetails(final OnDoneListener<PurchaseDetails> onDoneListener) {
        // While the rate limiter says not to fetch and a cached entry parses, the cached details
        // are returned without a request. Otherwise the network reply is parsed and written over
        // the cache. Request errors and parse failures leave the listener uncalled.
        if (!rateLimiter.shouldFetch(CACHE_KEY)) {
            // load from cache
            PurchaseDetails details = getCachedDetails();
            if (details != null) {
                onDoneListener.onSuccess(details);
                return;
            }
        }

        baseService.GET("/purchase", new BaseService.ResponseListener() {
            @Override
            public void onResponse(JSONObject data) {
                try {
                    PurchaseDetails purchaseDetails = new PurchaseDetails();
                    JSONObject prchJs = data.getJSONObject("purchase");
                    purchaseDetails.fromJSON(prchJs);
                    PrefCache.save(context, prchJs.toString(), CACHE_KEY);
                    onDoneListener.onSuccess(purchaseDetails);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            @Override
            public boolean onError(String error, int code, boolean returnCache) {
                return true;
            }
        });
    }

    /**
     * Load purchase details from preferences
     */
    public PurchaseDetails getCachedDetails() {
        // Returns null both when nothing is cached and when the stored text is not valid JSON.
        // getDetails then falls through to a network fetch.
        PurchaseDetails purchaseDetails = new PurchaseDetails();
        String json = PrefCache.getString(context, CACHE_KEY);
        if (json == null) return null;
        try {
            purchaseDetails.fromJSON(new JSONObject(json));
            return purchaseDetails;
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }


}
