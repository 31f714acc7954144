/*
 * Connects the premium subscriptions and the watermark-removal purchase to BillingManager and
 * stores the results in preferences. Once the billing client is set up, subscription and in-app
 * SKU details are queried and their prices cached; the subscription list also goes to
 * RefreshListener.onSetup. Each purchases update sets premium from any subscription SKU, syncs the
 * server when the stored status differs, and consumes any watermark purchase. A successful consume
 * buys a credit on the server and tells ConsumeListener, passing the render type saved by
 * purchaseRemoveWatermark.
 */
package com.ixvofen.pinreel.helpers.billing;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.entities.PurchaseDetails;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.PurchaseService;
import com.ixvofen.pinreel.services.UserService;

import java.util.ArrayList;
import java.util.List;

public class BillingHelper implements BillingManager.BillingUpdatesListener {

    private static final String TAG = "BILLING";
    /**
     * Created in the constructor with this object as its update listener.
     */
    private BillingManager mBillingManager;
    PrefDao prefDao;
    Activity activity;
    PurchaseService purchaseService;
    UserService userService;
    RefreshListener refreshListener;
    /**
     * Optional; set after construction and used only when a consume succeeds.
     */
    ConsumeListener consumeListener;

    public BillingHelper(Activity activity, RefreshListener refreshListener) {
        this.activity = activity;
        this.refreshListener = refreshListener;
        prefDao = new PrefDao(activity);
        purchaseService = new PurchaseService(activity);
        userService = new UserService(activity);

        mBillingManager = new BillingManager(activity, this);
    }

    public void setConsumeListener(ConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    @Override
    public void onBillingClientSetupFinished() {
        // Subscription SKUs; their details go to refreshListener.onSetup as well as to the price
        // cache.
        List<String> skuList = new ArrayList<>();
        skuList.add("premium_yearly");
        skuList.add("premium_monthly");
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.SUBS, skuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        // A null list ends the callback with nothing cached or reported.
                        if (skuDetailsList == null) {
                            return;
                        }
                        for (SkuDetails skuDetailsObj : skuDetailsList) {
                            prefDao.setPrice(skuDetailsObj.getSku(), skuDetailsObj.getPrice());
                        }
                        refreshListener.onSetup(skuDetailsList);
                    }
                });

        // The in-app SKU only has its price cached; no listener is called.
        List<String> inappSkuList = new ArrayList<>();
        inappSkuList.add("remove_watermark");
        mBillingManager.querySkuDetailsAsync(BillingClient.SkuType.INAPP, inappSkuList,
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(int responseCode, List<SkuDetails> skuDetailsList) {
                        if (skuDetailsList == null) {
                            return;
                        }
                        for (SkuDetails skuDetailsObj : skuDetailsList) {
                            prefDao.setPrice(skuDetailsObj.getSku(), skuDetailsObj.getPrice());
                        }
                    }
                });
    }

    @Override
    public void onConsumeFinished(String token, int result) {
        Log.d(TAG, "Consumed   token:" + token + " result:" + result);
        // Only a successful consume buys the credit; other results are logged and nothing else
        // happens.
        if (result == BillingClient.BillingResponse.OK) {
            // Handle the success of the consume operation.
            Log.d(TAG, "Consumption successful. Provisioning.");
            userService.buyCredit(new OnEventListener<Integer>() {
                @Override
                public void onSuccess(Integer credits) {
                    if (consumeListener != null) {
                        // lastRenderType holds the value from the most recent
                        // purchaseRemoveWatermark call.
                        consumeListener.onBuyWatermarkRemoval(credits, lastRenderType);
                    }
                }

                @Override
                public void onFailure(String e) {

                }
            });
        } else {
            Log.d(TAG, "error consuming");
        }
    }

    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        boolean hasPremium = false;
        Purchase premiumPurchase = null;
        // With several subscriptions, the last one in the list is kept; with none, premium is set
        // to false and no purchase is passed on.
        for (Purchase purchase : purchases) {
            Log.d(TAG, "purchase SKU:" + purchase.getSku());
            Log.d(TAG, "purchase details:" + purchase.toString());
            switch (purchase.getSku()) {
                case "premium_yearly":
                case "premium_monthly":
                    hasPremium = true;
                    premiumPurchase = purchase;
                    break;
                case "remove_watermark":
                    // Watermark removal is consumed on every update that lists it; the credit is
                    // granted in onConsumeFinished.
                    consumeRemoveWatermark(purchase);
                    break;
            }
        }
        setIsPremium(hasPremium,premiumPurchase);
    }

    private void setIsPremium(boolean isPremium, Purchase purchase) {
        if (purchase != null) {
            PurchaseDetails lastPurchaseDetails = purchaseService.getCachedDetails();
            //Check if premium status has changed
            if (isPremium != UserService.isPremium(activity) || lastPurchaseDetails == null || lastPurchaseDetails.autoRenew != purchase.isAutoRenewing()) {
                //User upgraded or downgraded their premium
                updateServerPurchase(purchase);
            }
        }

        //Save in prefs
        if (purchase != null) {
            // Stored only when a subscription was found, so losing premium leaves the last saved
            // details in place.
            prefDao.setPurchaseDetails(purchase);
        }
        // false is written too, so a lapsed subscription clears the stored flag.
        prefDao.setIsPremium(isPremium);
        if (refreshListener != null) {
            refreshListener.onRefresh(isPremium);
        }

    }

    private void updateServerPurchase(Purchase purchase) {
        // Without a login the server sync is skipped.
        if (!UserService.isLoggedIn(activity)) {
            return;
        }
        purchaseService.refreshPurchase(purchase, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                // The result is only logged, and only when Config.DEBUG is set; failures are
                // ignored.
                if (Config.DEBUG) {
                    if (UserService.isPremium(activity)) {
                        Log.d(TAG, "CHECKED: You are Premium!");
                    } else {
                        Log.d(TAG, "CHECKED: NOT PREMIUM");
                    }
                }
            }

            @Override
            public void onFailure(String e) {

            }
        });
    }

    private void consumeRemoveWatermark(Purchase purchase) {
        mBillingManager.consumeAsync(purchase.getPurchaseToken());
        Log.d(TAG, "Consumed remove watermark");
    }

    public void purchasePremium(String productId) {
        // No purchase flow starts when there is no manager or its response code is negative.
        if (mBillingManager == null || mBillingManager.getBillingClientResponseCode() <= -1) {
            return;
        }
        if (productId == null) {
            return;
        }
        if (UserService.isPremium(activity)) {
            // The stored purchase decides the flow: the same SKU starts a plain purchase, while a
            // different one passes the old SKU as the one being replaced.
            Purchase currentPurchase = getPurchaseDetails(activity);
            if (currentPurchase.getSku().equals(productId)) {
                //Buy the same subscription again
                mBillingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.SUBS);
            } else {
                //Change from one subscription to another. Ie monthly to annual
                ArrayList<String> oldSku = new ArrayList<>();
                oldSku.add(currentPurchase.getSku());
                mBillingManager.initiatePurchaseFlow(productId, oldSku, BillingClient.SkuType.SUBS);
            }
        } else {
            //Buy new subscription
            mBillingManager.initiatePurchaseFlow(productId, BillingClient.SkuType.SUBS);
        }
    }

    /**
     * Render type handed back to ConsumeListener when the watermark purchase is consumed; 0 until
     * set.
     */
    private int lastRenderType = 0;

    public void purchaseRemoveWatermark(int renderType) {
        // Saved before the readiness check, so it changes even when no flow starts.
        this.lastRenderType = renderType;
        if (mBillingManager == null || mBillingManager.getBillingClientResponseCode() <= -1) {
            return;
        }
        mBillingManager.initiatePurchaseFlow("remove_watermark", BillingClient.SkuType.INAPP);
    }

    /**
     * Reads the purchase that setIsPremium saved in preferences; it needs only a Context.
     */
    public static Purchase getPurchaseDetails(Context context) {
        PrefDao mPrefDao = new PrefDao(context);
        return mPrefDao.getPurchaseDetails();
    }

    public void onResume() {
        // Purchases are queried again only when the client's last response code was OK.
        if (mBillingManager != null && mBillingManager.getBillingClientResponseCode() == BillingClient.BillingResponse.OK) {
            Log.d(TAG, "Query Purchases onResume");
            mBillingManager.queryPurchases();
        }
    }

    public void onDestroy(){
        if (mBillingManager != null) {
            mBillingManager.destroy();
        }
        activity = null;
    }


    /**
     * Receives the premium state after every purchases update, and the subscription SKU details
     * after setup.
     */
    public interface RefreshListener {
        void onRefresh(boolean isPremium);

        void onSetup(List<SkuDetails> skuDetailsList);
    }

    public interface ConsumeListener {
        /**
         * newCredits is the count returned by the server's credit purchase.
         */
        void onBuyWatermarkRemoval(int newCredits, int renderType);
    }
}
