/*
 * Wraps the Play Billing client in a process-wide singleton that follows a lifecycle and turns
 * store results into premium status, cached prices and watermark credits. create() builds and
 * connects the client and the services, and a successful setup starts the product-detail and
 * purchase queries. Purchase lists from those queries and from purchase flows all pass through
 * processPurchases, then setIsPremium, and finally to the Callback, either at once or after a
 * server refresh. create() must run before any query, purchase or consume call, because
 * billingClient, prefDao, purchaseService and userService are assigned only there.
 */
package com.ixvofen.pinreel.billing;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.UiThread;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ConsumeResponseListener;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.ProductDetailsResponseListener;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.entities.PurchaseDetails;
import com.ixvofen.pinreel.listeners.OnEventListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.PurchaseService;
import com.ixvofen.pinreel.services.UserService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One object is both the connection listener and the purchase-result listener, and it also
 * receives the subscription product query, so those asynchronous results all arrive here and share
 * this instance's fields.
 */
public class BillingClientLifecycle implements LifecycleObserver, PurchasesUpdatedListener,
        BillingClientStateListener, ProductDetailsResponseListener {

    private static final String TAG = "billing";
    /**
     * Double-checked locking needs volatile so that another thread never sees a half-built
     * instance; it holds only the Application, which lives as long as the process.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile BillingClientLifecycle INSTANCE;
    /**
     * Null until the first create(), and replaced with a fresh client on every ON_CREATE;
     * launchBillingFlow, acknowledgePurchase and the consume methods use it without a null check.
     */
    private BillingClient billingClient;
    /**
     * Keyed by product id and filled only from the subscription query, so the in-app products
     * never appear here; each response replaces the whole map rather than merging into it.
     */
    private Map<String, ProductDetails> skusWithSkuDetails = new HashMap<>();
    /**
     * A single listener that setCallback replaces; every notification checks it for null, so
     * events that arrive while it is detached are dropped.
     */
    @Nullable
    Callback callback;
    ConsumeListener consumeListener;
    PrefDao prefDao;

    PurchaseService purchaseService;
    UserService userService;

    /**
     * Set only when the in-app query returns exactly two products; while null,
     * purchaseRemoveWatermark and purchaseLifetime return without launching anything.
     */
    ProductDetails removeWatermarkSKUDetails;
    ProductDetails lifetimeSKUDetails;

    private Application app;
    /**
     * Recomputed on each non-null purchase list and false until the first one; refreshIsPremium
     * and the server-refresh listener report this field.
     */
    private boolean isPremium = false;

    /**
     * The last list given to processPurchases, which may be null; purchasePremium searches it for
     * the token of the subscription being replaced.
     */
    List<Purchase> purchases = new ArrayList<>();
    /**
     * The render state from the last purchaseRemoveWatermark call, kept so the later
     * consume-and-credit callback can pass it to consumeListener.
     */
    private int lastRenderType = 0;

    private BillingClientLifecycle(Application app) {
        this.app = app;
    }

    /**
     * The app argument is used only by the first call, and later calls return the existing
     * instance unchanged.
     */
    public static BillingClientLifecycle getInstance(Application app) {
        Log.d(TAG, "getInstance");
        // The outer check skips locking once the instance exists, and the inner check stops two
        // threads that both saw null from each creating one.
        if (INSTANCE == null) {
            synchronized (BillingClientLifecycle.class) {
                if (INSTANCE == null) {
                    INSTANCE = new BillingClientLifecycle(app);
                }
            }
        }
        return INSTANCE;
    }

    public interface ConsumeListener {
        /**
         * Receives the credit count returned by buyCredit, together with the render state
         * remembered when the removal purchase was launched.
         */
        void onBuyWatermarkRemoval(int credits, int render_state);
    }

    /**
     * onLoading(true) is sent only by refreshSkuDetails; onLoading(false) comes either from the
     * subscription detail response or from querySkuDetails when the client is not ready.
     */
    public interface Callback {
        /**
         * Called when the list of skuDetails updates.
         */
        void onSkuDetails(Map<String, ProductDetails> skusWithSkuDetails);

        /**
         * Called when the list of skuDetails updates.
         */
        void onInAppSkuDetails(ProductDetails lifetimeProductDetails, ProductDetails watermarkProductDetails);

        /**
         * Sent after every processed non-null purchase list, either directly from setIsPremium or
         * from the server refresh listener.
         */
        void onRefresh(boolean isPremium);

        /**
         * Sent only for lists that came from onPurchasesUpdated, that is from a purchase flow,
         * never for restored purchases.
         */
        void onJustPurchased(boolean isPremium);

        void onLoading(boolean isLoading);

        /**
         * Takes a string resource id, not a message.
         */
        void onShowError(int err_res);
    }

    /**
     * Creating a new BillingClient in onCreate().
     * Since the BillingClient can only be used once, we need to create a new instance
     * after ending the previous connection to the Google Play Store in onDestroy().
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_CREATE)
    public void create() {
        Log.d(TAG, "ON_CREATE");
        // Setting this object as the listener routes every purchase flow result to
        // onPurchasesUpdated; the Billing Library requires enablePendingPurchases before build.
        this.billingClient = BillingClient.newBuilder(app).setListener(this).enablePendingPurchases()
                .build();
        // A newly built client is never ready yet, so the connection always starts here, and its
        // result arrives in onBillingSetupFinished.
        if (!billingClient.isReady()) {
            Log.d(TAG, "BillingClient: Start connection...");
            billingClient.startConnection(this);
        }

        // These services are created only here, so in-app price caching, server refresh and
        // crediting all depend on create() having run.
        purchaseService = new PurchaseService(app.getApplicationContext());
        userService = new UserService(app.getApplicationContext());
        prefDao = new PrefDao(app.getApplicationContext());
    }

    /**
     * BillingClient can only be used once.
     * After calling endConnection(),
     * we must create a new BillingClient.
     */
    @OnLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    public void destroy() {
        // A destroy before any create is a no-op.
        if (billingClient == null) {
            return;
        }

        Log.d(TAG, "ON_DESTROY");
        // The client is only closed, not cleared; the next create() builds a new one, because a
        // closed client cannot be reused.
        if (billingClient.isReady()) {
            Log.d(TAG, "BillingClient can only be used once -- closing connection");
            billingClient.endConnection();
        }
    }

    public void setCallback(@Nullable final Callback callback) {
        this.callback = callback;
    }

    public void setConsumeListener(@Nullable final ConsumeListener consumeListener) {
        this.consumeListener = consumeListener;
    }

    /**
     * In order to make future requests to the Google Play Billing Library,
     * the BillingClient setup process must be completed.
     * <p>
     * Call startConnection() to initialize the setup process for a BillingClient,
     * and implement onBillingSetupFinished() to be notified when setup is complete.
     * <p>
     * The BillingClient is ready, then query SkuDetails and Purchases.
     *
     * @param billingResult The finalized BillingResult, which contains
     *                      response BillingResult and debug messages.
     */
    @Override
    public void onBillingSetupFinished(@NonNull BillingResult billingResult) {
        int BillingResponseCode = billingResult.getResponseCode();
        Log.d(TAG, "onBillingSetupFinished: " + BillingResponseCode +
                " " + billingResult.getDebugMessage());
        // Any other setup code ends here with no queries. onBillingServiceDisconnected only logs,
        // so a new connection starts only with the next create().
        if (BillingResponseCode == BillingClient.BillingResponseCode.OK) {
            // Both queries start one after another, and their results arrive independently, in no
            // fixed order.
            querySkuDetails();
            queryPurchases();
        }
    }

    @Override
    public void onBillingServiceDisconnected() {
        Log.d(TAG, "onBillingServiceDisconnected");
    }

    /**
     * Receives the result from queryProductDetailsAsync(params) for the subscriptions.
     * <p>
     * Store the ProductDetails in {@link #skusWithSkuDetails} and pass them to the callback.
     * This allows other parts of the app to use the {@link ProductDetails} to render products.
     *
     * @param billingResult The final BillingResult, which contains
     *                      response BillingResult and debug messages.
     * @param skuDetailsList Product details returned by the BillingClient.
     */
    @Override
    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> skuDetailsList) {

        if (billingResult == null) {
            Log.wtf(TAG, "onSkuDetailsResponse: null BillingResult");
            return;
        }

        // Loading ends for every response code, errors included, which pairs with onLoading(true)
        // in refreshSkuDetails.
        if (callback != null) {
            callback.onLoading(false);
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        switch (responseCode) {
            case BillingClient.BillingResponseCode.OK:
                Log.i(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                // A null list counts as no products: the callback gets an empty map, and the empty
                // cache makes the next refreshSkuDetails query again.
                if (skuDetailsList == null) {
                    Log.w(TAG, "onSkuDetailsResponse: " +
                            "null SkuDetails list");
                    if (callback != null) {
                        callback.onSkuDetails(Collections.<String, ProductDetails>emptyMap());
                    }
                    skusWithSkuDetails = Collections.emptyMap();
                } else
                {
                    // With premium_yearly and premium_monthly returned, the map holds two entries
                    // keyed by those ids; a repeated id would keep the last entry.
                    Map<String, ProductDetails> newSkusDetailList = new HashMap<>();

                    for (ProductDetails productDetails : skuDetailsList) {
                        newSkusDetailList.put(productDetails.getProductId(), productDetails);
                        OfferUtils.printProductDetails(TAG, productDetails);
                    }
                    skusWithSkuDetails = newSkusDetailList;
                    if (callback != null) {
                        callback.onSkuDetails(newSkusDetailList);
                    }else{
                        Log.i(TAG, "callback null");
                    }
                    Log.i(TAG, "onSkuDetailsResponse: count " + newSkusDetailList.size());
                }
                break;
            // DEVELOPER_ERROR and ERROR are reported to Crashlytics but give the callback no
            // details, and the earlier cache is kept.
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                FirebaseCrashlytics.getInstance().recordException(new Exception("Billing onProductDetailsResponse DEVELOPER_ERROR: "+ responseCode+ " "+debugMessage));
                break;
            case BillingClient.BillingResponseCode.ERROR:
                FirebaseCrashlytics.getInstance().recordException(new Exception("Billing onProductDetailsResponse ERROR: "+ responseCode+ " "+debugMessage));
                Log.e(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
                break;
            case BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED:
                if (callback != null) {
                    callback.onShowError(R.string.outdated_app_store);
                }
                break;
            // Other codes, such as service unavailable, are only logged and leave the cache as it
            // was.
            default:
                Log.wtf(TAG, "onSkuDetailsResponse: " + responseCode + " " + debugMessage);
        }
    }

    /**
     * Query Google Play Billing for subscription and in-app product details.
     */
    public void querySkuDetails() {
        // A null client means create() has not run yet; in both cases nothing is queried.
        if (billingClient == null || !billingClient.isReady()) {
            Log.e(TAG, "querySkuDetails: BillingClient is not ready");
            // No details will come (billing unavailable), so refreshSkuDetails' loading ends here.
            if (callback != null) callback.onLoading(false);
            return;
        }

        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_yearly").setProductType(BillingClient.ProductType.SUBS).build());
        products.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_monthly").setProductType(BillingClient.ProductType.SUBS).build());
        QueryProductDetailsParams queryProductDetailsParams = QueryProductDetailsParams.newBuilder().setProductList(products).build();
        // The subscription result goes to this object's onProductDetailsResponse, which fills
        // skusWithSkuDetails.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams, this);

        List<QueryProductDetailsParams.Product> products_inapp = new ArrayList<>();
        products_inapp.add(QueryProductDetailsParams.Product.newBuilder().setProductId("remove_watermark").setProductType(BillingClient.ProductType.INAPP).build());
        products_inapp.add(QueryProductDetailsParams.Product.newBuilder().setProductId("premium_upgrade").setProductType(BillingClient.ProductType.INAPP).build());
        QueryProductDetailsParams queryProductDetailsParams_inapp = QueryProductDetailsParams.newBuilder().setProductList(products_inapp).build();

        // The in-app result uses its own listener, so it never overwrites the subscription map; it
        // fills the two single-product fields instead.
        billingClient.queryProductDetailsAsync(queryProductDetailsParams_inapp,
                new ProductDetailsResponseListener() {
                    @Override
                    public void onProductDetailsResponse(@NonNull BillingResult billingResult, @Nullable List<ProductDetails> productDetailsList) {
                        // An old store app answers with FEATURE_NOT_SUPPORTED; the user sees the
                        // outdated-store message and the event is reported.
                        if(billingResult.getResponseCode() == BillingClient.BillingResponseCode.FEATURE_NOT_SUPPORTED) {
                            Log.v("msg", "show error FEATURE_NOT_SUPPORTED");
                            if (callback != null) {
                                Log.v("msg", "show error FEATURE_NOT_SUPPORTED 2");
                                callback.onShowError(R.string.outdated_app_store);
                            }
                            FirebaseCrashlytics.getInstance().recordException(new Exception("feature not supported. probably old playstore: "+ billingResult.getResponseCode()+ " "+billingResult.getDebugMessage()));
                        }else {
                            // Errors are reported but the branch goes on, so a partial list that
                            // comes with an error code is still examined.
                            if (billingResult.getResponseCode()==BillingClient.BillingResponseCode.DEVELOPER_ERROR||billingResult.getResponseCode()==BillingClient.BillingResponseCode.ERROR) {
                                FirebaseCrashlytics.getInstance().recordException(new Exception("Billing query in app products DEVELOPER_ERROR or Error: " + billingResult.getResponseCode() + " " + billingResult.getDebugMessage()));
                            }
                            if (productDetailsList != null) {
                                // Exactly two products are required. If only one comes back,
                                // neither field changes, no price is cached and the callback is
                                // not called.
                                if (productDetailsList.size() == 2) {
                                    for (ProductDetails productDetails : productDetailsList) {
                                        if (productDetails.getProductId().equals("remove_watermark")) {
                                            removeWatermarkSKUDetails = productDetails;
                                            // The formatted price is stored in preferences under
                                            // the product id, so it can be shown without a live
                                            // query; in-app products carry one-time offer details.
                                            prefDao.setPrice(removeWatermarkSKUDetails.getProductId(), removeWatermarkSKUDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        } else if (productDetails.getProductId().equals("premium_upgrade")) {
                                            lifetimeSKUDetails = productDetails;
                                            prefDao.setPrice(lifetimeSKUDetails.getProductId(), lifetimeSKUDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                                        }
                                    }

                                    if (callback != null) {
                                        // The lifetime details come first and the watermark
                                        // details second, in the order the interface declares.
                                        callback.onInAppSkuDetails(lifetimeSKUDetails, removeWatermarkSKUDetails);
                                    }
                                }
                            }
                        }
                    }
                });
    }

    /**
     * Query Google Play Billing for subscriptions and in-app Purchases made for my account.
     */
    public void queryPurchases() {
        if (billingClient == null) {
            return;
        }
        if (!billingClient.isReady()) {
            Log.e(TAG, "queryPurchases: BillingClient is not ready");
            return;
        }
        Log.d(TAG, "queryPurchases: SUBS and inapp");

        // Subscriptions are queried first. The in-app query starts only after that succeeds, so a
        // failure at either step leaves the earlier premium state untouched and processPurchases
        // is not called.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> listSubs) {
                        if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            // Process the result.

                            billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(),
                                new PurchasesResponseListener() {
                                        @Override
                                        public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                // Both lists are merged so that processPurchases
                                                // sees every owned product at once; justPurchased is
                                                // false because these are existing purchases, not a
                                                // new flow.
                                                listSubs.addAll(list);
                                                processPurchases(listSubs, false);
                                            }
                                else{
                                    Log.d(TAG, "error query subs purchases");
                                }
                            }

                        });
                        }
                         else {
                            Log.wtf(TAG, "onQueryPurchasesResponse: " + billingResult.getResponseCode()
                                    + " " + billingResult.getDebugMessage());

                            // Only the subscription failure is reported to Crashlytics.
                            FirebaseCrashlytics.getInstance().recordException(new Exception("onQueryPurchasesResponse not ok: "+billingResult.getResponseCode()+ " "+billingResult.getDebugMessage()));
                        }
                    }
                });
    }

    /**
     * Called by the Billing Library when new purchases are detected.
     *
     * @param billingResult The BillingResult, which contains
     *                      response BillingResult and debug messages.
     * @param list Purchases list have been updated.
     */
    @Override
    public void onPurchasesUpdated(@NonNull BillingResult billingResult,
                                   @Nullable List<Purchase> list) {
        if (billingResult == null) {
            Log.wtf(TAG, "onPurchasesUpdated: null BillingResult");
            return;
        }

        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "onPurchasesUpdated: code:" + responseCode + " debug: " + debugMessage);
        switch (responseCode) {
            // An OK with a null list clears purchases in processPurchases without touching
            // isPremium or the callback; a non-null list is treated as a fresh purchase.
            case BillingClient.BillingResponseCode.OK:
                if (list == null) {
                    Log.d(TAG, "onPurchasesUpdated: null purchase list");
                    processPurchases(null, false);
                } else {
                    processPurchases(list, true);
                }
                break;
            // Cancel and already-owned only log, so the callback gets no refresh from this event;
            // any other code is ignored.
            case BillingClient.BillingResponseCode.USER_CANCELED:
                Log.i(TAG, "onPurchasesUpdated: User canceled the purchase");
                break;
            case BillingClient.BillingResponseCode.DEVELOPER_ERROR:
                Log.e(TAG, "onPurchasesUpdated: Developer error means that Google Play " +
                        "does not recognize the configuration. If you are just getting started, " +
                        "make sure you have configured the application correctly in the " +
                        "Google Play Console. The SKU product ID must match and the APK you " +
                        "are using must be signed with release keys."
                );
                FirebaseCrashlytics.getInstance().recordException(new Exception("onPurchasesUpdated DEVELOPER_ERROR: "+responseCode+ " "+debugMessage));
                break;
            case BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED:
                Log.i(TAG, "onPurchasesUpdated: The user already owns this item");
                break;
        }
    }

    /**
     * Work out the premium status from the purchases, consume watermark removals
     * and pass the result on to the server and the callback.
     *
     * @param purchasesList The updated purchase list.
     */
    private void processPurchases(@Nullable List<Purchase> purchasesList, boolean justPurchased) {
        if (purchasesList != null) {
            Log.d(TAG, "processPurchases: " + purchasesList.size() +
                    " purchase(s)");
        } else {
            Log.d(TAG, "processPurchases: with no purchases");
        }

        if (isUnchangedPurchaseList(purchasesList)) {
            Log.d(TAG, "processPurchases: Purchase list has not changed");
            return;
        }

        // Stored before the null check, so a null list clears the saved purchases that
        // purchasePremium later searches.
        this.purchases = purchasesList;

        if (purchasesList == null) {
            return;
        }

        // Reset before the loop, so a list with no premium product downgrades the user; for
        // example, a list holding only remove_watermark ends with isPremium false and no premium
        // purchase.
        isPremium = false;
        Purchase justFoundPremiumPurchase = null;
        for(Purchase purchase: purchasesList) {
            // Pending and other non-purchased states are skipped, so a pending watermark purchase
            // is not consumed until a later list shows it as purchased.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED) {
                Log.d(TAG, "purchase not completed, state:" + purchase.getPurchaseState());
                continue;
            }
            // One purchase may carry several products, and each one is handled; when several
            // premium purchases exist, the last one in list order becomes
            // justFoundPremiumPurchase.
            for(int i=0; i<purchase.getProducts().size(); i++) {
                String sku = purchase.getProducts().get(i);
                Log.d(TAG, "purchase SKU:" + sku);
                Log.d(TAG, "purchase details:" + purchase.toString());
                switch (sku) {
                    case "premium_yearly":
                        isPremium = true;
                        justFoundPremiumPurchase = purchase;
                        // Any premium product marks the trial as used.
                        PrefDao.useTrial(app.getApplicationContext());
                        break;
                    case "premium_monthly":
                        isPremium = true;
                        justFoundPremiumPurchase = purchase;
                        PrefDao.useTrial(app.getApplicationContext());
                        break;
                    case "premium_upgrade":
                        isPremium = true;
                        justFoundPremiumPurchase = purchase;
                        // The lifetime product also sets the lifetime flag in preferences; this
                        // method never clears the flag when the product is missing.
                        prefDao.setIsLifetimePremium(true);
                        Log.d(TAG, "Google Play: You are Lifetime Premium(legacy)!");
                        PrefDao.useTrial(app.getApplicationContext());
                        break;
                    case "remove_watermark":
                        // The watermark product is consumed asynchronously on every list in which
                        // it shows as purchased, and it does not affect isPremium.
                        consumeRemoveWatermark(purchase);
                        break;
                    default:
                }
            }
        }

        // Called even when no premium purchase was found, so the callback still learns the new
        // status.
        setIsPremium(isPremium, justFoundPremiumPurchase, justPurchased);
    }

    private boolean isUnchangedPurchaseList(@Nullable List<Purchase> purchasesList) {
        // Always treats the list as changed.
        return false;
    }

    private void setIsPremium(boolean isPremium, Purchase justFoundPremiumPurchase, boolean justPurchased) {
        boolean server_updated = false;
        // The server is told only when a premium purchase exists. With none, the status goes
        // straight to the callback below.
        if (justFoundPremiumPurchase != null) {
            //update the server when premium status or auto renew differ from the locally stored details
            PurchaseDetails prevDetails = purchaseService.getCachedDetails();
            // Compared only when cached details exist, and a missing cache counts as a change on
            // its own, so the first premium purchase is always sent. For example, cached autoRenew
            // true and a purchase now not auto-renewing gives autorenew_changed true.
            boolean autorenew_changed = prevDetails != null && prevDetails.autoRenew != justFoundPremiumPurchase.isAutoRenewing();
            // Compares the status just computed with the status UserService has stored.
            boolean status_changed = isPremium != UserService.isPremium(app.getApplicationContext());
            if (status_changed || prevDetails==null || autorenew_changed) {
               updateServerPurchase(justFoundPremiumPurchase, justPurchased);
               // updateServerPurchase sends nothing, and so calls back nothing, when logged out.
               server_updated = UserService.isLoggedIn(app.getApplicationContext());
        }
        }

        if (justFoundPremiumPurchase != null) {
            // Saved after the comparison, so the next run compares against this purchase.
            prefDao.setPurchaseDetails(justFoundPremiumPurchase);
        }

        // When a server refresh was sent, its listener notifies the callback instead, which keeps
        // onRefresh from being sent twice for one list.
        if (!server_updated) {
            if (callback != null) {
               callback.onRefresh(isPremium);
            }
            if (justPurchased) {
                if (callback != null) {
                    callback.onJustPurchased(isPremium);
                }
            }
        }
    }

    /**
     * Log the number of purchases that are acknowledge and not acknowledged.
     */
    private void logAcknowledgementStatus(List<Purchase> purchasesList) {
        int ack_yes = 0;
        int ack_no = 0;
        for (Purchase purchase : purchasesList) {
            if (purchase.isAcknowledged()) {
                ack_yes++;
            } else {
                ack_no++;
            }
        }
        Log.d(TAG, "logAcknowledgementStatus: acknowledged=" + ack_yes +
                " unacknowledged=" + ack_no);
    }

    /**
     * Start a purchase flow
     */
    public void purchasePremium(@NonNull Activity activity,
                                final String sku, String offerToken) {

        boolean isPremiumSubscriber = UserService.isPremium(app.getApplicationContext());
        String oldSku = null;
        // An existing subscriber buying a product that the stored purchase lacks is switching
        // plans, and the stored purchase's first product becomes the one being replaced.
        if (isPremiumSubscriber) {
            Purchase oldPurchase = getPurchaseDetails(app.getApplicationContext());
            if (BillingUtilities.purchaseHasSku(oldPurchase, sku) == false) {
                oldSku = BillingUtilities.purchaseGetFirstSku(oldPurchase);
            }
        }

        ProductDetails skuDetails = null;
        // Only subscription ids are in this map, so in-app ids, like an unknown id, return here
        // without a flow.
        if(skusWithSkuDetails!=null) {
            skuDetails = skusWithSkuDetails.get(sku);
        }

        if (skuDetails==null) {
            Log.e("Billing", "Could not find SkuDetails to make purchase.");
            return;
        }

        Log.v(TAG, "offers size:"+skuDetails.getSubscriptionOfferDetails().size());

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        // The offer token picks which offer of the product, such as a base plan or an introductory
        // offer, the flow sells.
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(skuDetails)
                        .setOfferToken(offerToken)
                        .build()
        );

        BillingFlowParams.Builder flowParamsBuilder = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList);
        if (oldSku == null || oldSku.equals(sku)) {
            Log.i(TAG, "launchBillingFlow: productDetails: "+ skuDetails + ", offerToken: "+ offerToken);

        } else {
            // Requires the last processed purchase list to hold a purchase for oldSku; its token
            // tells the library which subscription the new one replaces.
            Purchase oldPurchase = BillingUtilities.getPurchaseForSku(purchases, oldSku);
            flowParamsBuilder.setSubscriptionUpdateParams(BillingFlowParams.SubscriptionUpdateParams.newBuilder()
                    .setOldPurchaseToken(oldPurchase.getPurchaseToken())
                    .build());
            Log.i(TAG, "launchBillingFlow: sku: " + sku + ", oldSku: " + oldSku);
        }

        // The response code returned here only covers the launch; the purchase itself comes back
        // through onPurchasesUpdated with justPurchased true.
        launchBillingFlow(activity, flowParamsBuilder.build());
    }

    /**
     * Launching the billing flow.
     * <p>
     * Launching the UI to make a purchase requires a reference to the
     * activity.
     *
     * @param billingFlowParams description of params for the purchase flow
     * @return The BillingClient.launchBillingFlow()
     * response code.
     */
    @UiThread
    public int launchBillingFlow(Activity activity, BillingFlowParams billingFlowParams) {
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        if (!billingClient.isReady()) {
            Log.e(TAG, "launchBillingFlow: BillingClient is not ready");
        }
        // Readiness is only logged, and the launch is attempted either way.
        BillingResult billingResult = billingClient.launchBillingFlow(activity, billingFlowParams);
        int responseCode = billingResult.getResponseCode();
        String debugMessage = billingResult.getDebugMessage();
        Log.d(TAG, "launchBillingFlow: BillingResponse " + responseCode + " "
                + debugMessage);
        return responseCode;
    }

    /**
     * Acknowledge a purchase.
     *
     * @param purchaseToken Token to acknowledge purchase.
     */
    public void acknowledgePurchase(String purchaseToken) {
        Log.d(TAG, "acknowledgePurchase");

        AcknowledgePurchaseParams params = AcknowledgePurchaseParams.newBuilder()
                .setPurchaseToken(purchaseToken)
                .build();

        // The acknowledgement result is only logged; nothing is retried and no state changes.
        billingClient.acknowledgePurchase(params, new AcknowledgePurchaseResponseListener() {
            @Override
            public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                Log.d(TAG, "acknowledgePurchase: "
                        + billingResult.getResponseCode()
                        + " " + billingResult.getDebugMessage());
            }
        });
    }

    /**
     * Send the purchase to the server, then notify the callback.
     *
     * @param purchase the premium purchase
     */
    private void updateServerPurchase(final Purchase purchase, final boolean justPurchased) {
        // A logged-out user gets no server call and no callback from here, which is why
        // setIsPremium notifies the callback itself in that case.
        if (!UserService.isLoggedIn(app.getApplicationContext())) {
            return;
        }

        // Success reports onRefresh, and onJustPurchased for a new purchase; failure reports only
        // onRefresh, so onJustPurchased is not sent. Both report the isPremium field set by
        // processPurchases.
        purchaseService.refreshPurchase(purchase, new OnEventListener() {
            @Override
            public void onSuccess(Object object) {
                if (callback != null) {
                    callback.onRefresh(isPremium);
                }
                if (justPurchased) {
                    if (callback != null) {
                        callback.onJustPurchased(isPremium);
                    }
                }
                if (Config.DEBUG) {
                    // Reads the status UserService holds after the server round trip, for debug
                    // logging only.
                    if (UserService.isPremium(app.getApplicationContext())) {
                        Log.d(TAG, "CHECKED: You are Premium!");
                    } else {
                        Log.d(TAG, "CHECKED: NOT PREMIUM");
                    }
                }
            }

            @Override
            public void onFailure(String e) {
                if (callback != null) {
                    callback.onRefresh(isPremium);
                }
            }
        });

    }

    @Nullable
    public static Purchase getPurchaseDetails(Context context) {
        PrefDao prefDao = new PrefDao(context);
        return prefDao.getPurchaseDetails();
    }

    public void purchaseRemoveWatermark(Activity main, int render_state) {
        // Returns silently until the in-app query has loaded the product details.
        if (removeWatermarkSKUDetails == null) {
            return;
        }
        // Saved before the flow so that the credit step, which runs much later in the consume
        // callback, can report it.
        lastRenderType = render_state;

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(removeWatermarkSKUDetails)
                        .build()
        );

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        launchBillingFlow(main, flowParams);
    }

    /**
     * A one-time product needs no offer token, unlike purchasePremium; the outcome arrives through
     * onPurchasesUpdated.
     */
    public void purchaseLifetime(Activity main) {
        if (lifetimeSKUDetails == null) {
            return;
        }

        List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
        productDetailsParamsList.add(
                BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(lifetimeSKUDetails)
                        .build()
        );

        BillingFlowParams flowParams = BillingFlowParams.newBuilder().setProductDetailsParamsList(productDetailsParamsList).build();
        launchBillingFlow(main, flowParams);
    }

    /**
     * Consume a watermark removal purchase and add a credit for the user.
     *
     * @param purchase the watermark removal purchase.
     */
    private void consumeRemoveWatermark(Purchase purchase) {
        ConsumeParams consumeParams = ConsumeParams.newBuilder()
                .setPurchaseToken(purchase.getPurchaseToken())
                .build();

        // Consuming lets the product be bought again, and a credit is bought only after an OK
        // consume. A failed buyCredit is ignored, so consumeListener hears nothing.
        billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    Log.d(TAG, "Consume remove watermark failed: " + billingResult.getResponseCode());
                    return;
                }
                Log.d(TAG, "Consumed remove watermark success");
                userService.buyCredit(new OnEventListener<Integer>() {
                    @Override
                    public void onSuccess(Integer newCredits) {

                        if (consumeListener != null) {
                            consumeListener.onBuyWatermarkRemoval(newCredits, lastRenderType);
                        }
                    }

                    @Override
                    public void onFailure(String e) {
                    }
                });

            }
        });
        // Logged as soon as the request is sent, before the consume result is known.
        Log.d(TAG, "Consumed remove watermark");

    }

    /**
     * Debug builds only: consume the legacy lifetime purchase and clear the local lifetime flag.
     *
     * @param purchase the lifetime purchase
     */
    private void consumeLifetime(Purchase purchase) {
        if (Config.DEBUG) {
            ConsumeParams consumeParams = ConsumeParams.newBuilder()
                    .setPurchaseToken(purchase.getPurchaseToken())
                    .build();

            billingClient.consumeAsync(consumeParams, new ConsumeResponseListener() {
                @Override
                public void onConsumeResponse(BillingResult billingResult, String purchaseToken) {
                    Log.d(TAG, "Consumed lifetime premium (legacy) success");
                    prefDao.setIsLifetimePremium(false);
                }
            });
            prefDao.setIsLifetimePremium(false);
            Log.d(TAG, "Consumed lifetime premium (legacy)");
        }
    }

    /**
     * Pass the cached product details to the callback, or query them if none are cached.
     */
    public void refreshSkuDetails() {
        Log.d(TAG, "refreshSkuDetails");

        // With an empty cache, loading starts and a new query runs; the loading ends in the
        // subscription response or in the not-ready path of querySkuDetails.
        if (skusWithSkuDetails == null || skusWithSkuDetails.size() == 0) {
            if (callback!=null) {
                callback.onLoading(true);
            }
            querySkuDetails();
        } else {
            // Cached details are sent without a query; the in-app fields may still be null if that
            // query never returned two products.
            if (callback!=null) {
                callback.onSkuDetails(skusWithSkuDetails);
            }
            if (callback!=null) {
                callback.onInAppSkuDetails(lifetimeSKUDetails, removeWatermarkSKUDetails);
            }
        }
    }

    /**
     * Reports the last computed status without querying the store or the server.
     */
    public void refreshIsPremium() {
        if (callback != null) {
            callback.onRefresh(isPremium);
        }
    }
}
