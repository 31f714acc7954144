/*
 * Shows a time-limited discount on the yearly subscription, with a live countdown and the prices.
 * onCreate asks the promotion repository for the current promotion and closes the screen if there
 * is none to show. It also registers a callback on the billing lifecycle, whose product details
 * fill the full and discounted prices. Tapping continue buys the offer tagged promo-50, or opens
 * login first. While the activity is resumed, a Handler redraws the countdown once per second, and
 * onDestroy detaches the billing callbacks.
 */
package com.ixvofen.pinreel.ui.offer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;

import com.airbnb.lottie.FontAssetDelegate;
import com.airbnb.lottie.LottieAnimationView;
import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.billing.BillingClientLifecycle;
import com.ixvofen.pinreel.billing.OfferUtils;
import com.ixvofen.pinreel.entities.Promotion;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.repositories.PromotionRepository;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.Account.LoginActivity;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.WebActivity;
import com.ixvofen.pinreel.ui.premium.PremiumLoadingDialog;
import com.ixvofen.pinreel.ui.premium.PremiumSuccessDialog;

import java.util.Map;

public class OfferActivity extends Activity {
    public static void openActivity(Context context) {
        // Premium users are never shown the offer, and the call returns without any result.
        if (UserService.isPremium(context)) return;
        context.startActivity(new Intent(context, OfferActivity.class));
    }

    public static void openActivityForResult(Activity context, int requestCode) {
        if (UserService.isPremium(context)) return;
        context.startActivityForResult(new Intent(context, OfferActivity.class), requestCode);
    }

    Activity activity;
    TextView title;
    TextView daysTxt, hoursTxt, minsTxt, secTxt;
    TextView priceWas, priceIs;
    TextView then;
    MaterialButton continueBtn;
    PromotionRepository promotionRepository;
    PrefDao prefDao;
    Promotion promo;
    Analytics analytics;

    ImageView closeBtn;
    PremiumLoadingDialog loadingDialog;
    Handler handler = new Handler();
    /**
     * Interval between countdown redraws.
     */
    int delay = 1000; //milliseconds
    /**
     * Set in onDestroy so that a tick still queued stops without posting another.
     */
    boolean isStopped = false;
    BillingClientLifecycle billingClientLifecycle;
    ProductDetails yearlyProductDetails;

    /**
     * The runnable re-posts itself before redrawing, which keeps the one-second cycle going.
     * onPause removes the pending post and onResume starts the cycle again.
     */
    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            if (isStopped) return;
            handler.postDelayed(runnable, delay);
            refreshCountdown();
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_offer);
        activity = this;
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        analytics = new Analytics(this);
        prefDao = new PrefDao(this);

        //loading dialog
        loadingDialog = new PremiumLoadingDialog(this, getString(R.string.loading));
        // Cancelling the loading dialog closes the whole offer screen.
        loadingDialog.setCallback(new PremiumLoadingDialog.Callback() {
            @Override
            public void onCancel(String token) {
                finish();
            }
        });
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        title = findViewById(R.id.title);
        daysTxt = findViewById(R.id.days);
        hoursTxt = findViewById(R.id.hours);
        minsTxt = findViewById(R.id.mins);
        secTxt = findViewById(R.id.sec);
        priceWas = findViewById(R.id.yearly_btn_price_was);
        priceIs = findViewById(R.id.yearly_btn_price);
        then = findViewById(R.id.then);

        // Placeholders stay in place until billing delivers product details.
        priceWas.setText("--");
        priceIs.setText("--");
        then.setText(getString(R.string.then_x_per_year_after_1_year, "--"));

        LottieAnimationView animationView = findViewById(R.id.promo_percent);
        continueBtn = findViewById(R.id.continueBtn);
        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                buy();
            }
        });
        TextView terms = findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openActivity(activity, "https://app.example/terms", getString(R.string.terms));
            }
        });


        // Text in the Lottie animation is always drawn with the default bold typeface, whatever
        // font family it asks for.
        animationView.setFontAssetDelegate(new FontAssetDelegate() {
            @Override
            public Typeface fetchFont(String fontFamily, String style) {
                return Typeface.defaultFromStyle(Typeface.BOLD);
            }
        });
        promotionRepository = PromotionRepository.getInstance(getApplication());
        promotionRepository.getPromo(new OnDoneListener<Promotion>() {
            @Override
            public void onSuccess(@Nullable Promotion promo) {
                // A missing promotion, or one whose shouldShow() is false, closes the screen
                // before anything is logged.
                if (promo != null && promo.shouldShow())
                    refresh(promo);
                else
                    finish();//no promo
            }
        });

        //initialize billing lifecycle and fetch data
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // getInstance returns a shared lifecycle with a single callback slot, so onDestroy clears
        // that slot again to stop calls into this finished activity.
        billingClientLifecycle.setCallback(new BillingClientLifecycle.Callback() {
            @Override
            public void onJustPurchased(boolean purchased) {
                if (purchased) {
                    analytics.logPromoBuy(promo.id);
                    showPremiumDialog();
                }
            }

            @Override
            public void onSkuDetails(Map<String, ProductDetails> inAppSkuMap) {
                // Product details may arrive off the main thread, so the views are updated through
                // runOnUiThread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("BILLING", "onSkuDetails --");
                        Log.i("BILLING", "onSkuDetails -- onSkuDetailsResponse: count " + inAppSkuMap.size());
                        yearlyProductDetails = inAppSkuMap.get("premium_yearly");
                        // Without the premium_yearly product, both prices keep showing "--".
                        if (yearlyProductDetails == null) {
                            Log.i("BILLING", "onSkuDetails -- yearlyProductDetails null");
                            return;
                        }
                        // The normal pricing phase supplies the crossed-out price and the price
                        // shown for the years after the first.
                        ProductDetails.PricingPhase normalPricingPhase = OfferUtils.getOfferNormalPricingPhase(yearlyProductDetails);
                        priceWas.setText(normalPricingPhase.getFormattedPrice());
                        then.setText(getString(R.string.then_x_per_year_after_1_year, normalPricingPhase.getFormattedPrice()));
                        if (Config.DEBUG)
                            Log.d("BILLING", "price:" + normalPricingPhase.getFormattedPrice() + "  json:" + yearlyProductDetails.toString());
                        // The discounted price is the first pricing phase of the promo-50 offer.
                        // If that offer or its phases are missing, priceIs keeps its placeholder.
                        ProductDetails.SubscriptionOfferDetails offer = OfferUtils.getOfferByTag(yearlyProductDetails, "promo-50");
                        if (offer == null) {
                            return;
                        }
                        if (offer.getPricingPhases().getPricingPhaseList().size() == 0) {
                            return;
                        }
                        ProductDetails.PricingPhase pricingPhase = offer.getPricingPhases()
                                .getPricingPhaseList().get(0);
                        priceIs.setText(pricingPhase.getFormattedPrice());
                    }
                });
            }

            @Override
            public void onInAppSkuDetails(ProductDetails buy2Get1Free, ProductDetails trial) {

            }

            @Override
            public void onShowError(int error) {
                Log.v("msg", "show error");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.v("msg", "show error2");
                        InfoDialog.show(activity, error, true);
                    }
                });
            }

            @Override
            public void onLoading(boolean show) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (show) {
                            Log.v("billing", "show loading");
                            loadingDialog.show();
                        } else {
                            Log.v("billing", "hide loading");
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onRefresh(boolean success) {

            }
        });
        // Both requests report back through the callback set above, not through a return value.
        billingClientLifecycle.refreshSkuDetails();
        billingClientLifecycle.refreshIsPremium();
    }

    /**
     * The offer token is looked up again from yearlyProductDetails at tap time. The purchase
     * result arrives later through onJustPurchased.
     */
    public void buy() {
        analytics.logPromoTap(promo.id);
        if (UserService.isLoggedIn(activity)) {
            //get token
            ProductDetails.SubscriptionOfferDetails offer = OfferUtils.getOfferByTag(yearlyProductDetails, "promo-50");
            if (offer == null) {
                // If the product details have not arrived yet or lack the offer, the tap only
                // records a non-fatal report noting whether the details were null, and no purchase
                // starts.
                FirebaseCrashlytics.getInstance().recordException(new Exception("50 percent off offer -> offer==NULL (is yearlyProductDetails null?:" + (yearlyProductDetails == null) + ")"));
                return;
            }
            billingClientLifecycle.purchasePremium(activity, "premium_yearly", offer.getOfferToken());
            analytics.logPremiumBuy(14,"premium_yearly");
        } else {
            LoginActivity.openActivity(activity);
            analytics.logPremiumBuyOpenLogin(14);
        }
    }

    public void showPremiumDialog() {
        PremiumSuccessDialog.show(activity, new PremiumSuccessDialog.Callback() {
            @Override
            public void onCancel(Object result) {
                // RESULT_OK tells a caller that used openActivityForResult that the purchase went
                // through.
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, null);
    }

    public void refresh(Promotion promo) {
        this.promo = promo;
        title.setText(promo.getTitle());
        refreshCountdown();
        analytics.logPromoView(promo.id);

    }

    /**
     * Splits the remaining seconds into days, hours, minutes and seconds. For example, 93784
     * seconds gives min 1563, hours 26 and days 1, which shows as 1 day, 2 hours, 3 min and 4 sec.
     */
    public void refreshCountdown() {
        // Any exception is printed and swallowed, and the runnable has already re-posted itself,
        // so the next tick still runs.
        try {
            if (promo == null) return;
            long sec = promo.getSecondsLeft();
            long min = sec / 60;
            long hours = min / 60;
            long days = hours / 24;
            daysTxt.setText("" + days);
            hoursTxt.setText("" + hours % 24);
            minsTxt.setText("" + min % 60);
            secTxt.setText("" + sec % 60);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume() {
        //start handler as activity become visible
        handler.postDelayed(runnable, delay);
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Removing the pending post freezes the countdown while the screen is not visible.
        handler.removeCallbacks(runnable);

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A tick that is still queued sees this flag and returns without posting again.
        isStopped = true;
        if (billingClientLifecycle != null) {
            billingClientLifecycle.setConsumeListener(null);
            billingClientLifecycle.setCallback(null);
        }
    }

}
