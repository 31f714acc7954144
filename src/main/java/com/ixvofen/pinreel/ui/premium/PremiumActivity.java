/*
 * Shows the paywall screen, where the user picks a monthly, yearly or lifetime premium plan, or a
 * three-month offer for returning users. onCreate wires up the views, selects yearly by default
 * and installs a callback on the shared BillingClientLifecycle. It then asks that object for
 * product details and premium status. The callback fills in prices, trial texts and the offer
 * block, and opens the success dialog after a purchase. A self-reposting runnable slowly scrolls
 * the feature carousel back and forth, refreshing its video playback as items enter view. Every
 * buy path sends logged-out users to login first.
 */
package com.ixvofen.pinreel.ui.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.ProductDetails;
import com.google.android.material.button.MaterialButton;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.Analytics;
import com.ixvofen.pinreel.Config;
import com.ixvofen.pinreel.PremiumDetails;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.billing.BillingClientLifecycle;
import com.ixvofen.pinreel.billing.OfferUtils;
import com.ixvofen.pinreel.helpers.Format;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.Account.LoginActivity;
import com.ixvofen.pinreel.ui.InfoDialog;
import com.ixvofen.pinreel.ui.WebActivity;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.exoplayer.ExoplayerPlaybackHelper;

import java.util.Map;

public class PremiumActivity extends Activity {
    Activity activity;
    RecyclerView featureList;
    LinearLayoutManager layoutManager;
    PremiumCaruselAdapter premiumCaruselAdapter;
    PrefDao prefDao;
    TextView lifetimePrice;
    TextView thenText;
    Typeface norwester;
    /**
     * Feature id passed by the caller in the "feature" extra; stays 0 when the extra is absent,
     * and is attached to every analytics event logged from this screen.
     */
    int featureWanted = 0;
    TextView yearlyWeeklyDescriptionTxt;
    TextView monthlyWeeklyDescriptionTxt;
    TextView yearlyPrice;
    TextView monthlyPrice;
    MaterialButton continueBtn;
    ExoplayerPlaybackHelper exoplayerPlaybackHelper;
    MaterialButton purchase3monthOfferBtn;
    ConstraintLayout purchaseLifetimeBtn;
    ConstraintLayout purchaseYearlyBtn;
    ConstraintLayout purchaseMonthlyBtn;
    /**
     * Plan codes compared against selected; only their distinctness matters, as they are never
     * persisted or sent to billing.
     */
    static int MONTHLY = 0;
    static int YEARLY = 1;
    static int LIFETIME = 2;
    /**
     * Currently highlighted plan; a first tap on a plan tile only moves the selection here, and a
     * second tap on the same tile buys it.
     */
    int selected = YEARLY;
    ImageView checkYearly;
    ImageView checkMonthly;
    TextView legacyTitle;
    ImageView legacyIcon;
    ImageView closeBtn;
    PremiumLoadingDialog loadingDialog;
    /**
     * Both details stay null until the billing callback delivers them, and refreshOffer,
     * refreshTrialText and the buy methods all depend on that.
     */
    ProductDetails yearlyProductDetails;
    ProductDetails monthlyProductDetails;
    BillingClientLifecycle billingClientLifecycle;
    ConstraintLayout months3OfferLayout;
    Analytics analytics;
    TextView motto;
    TextView goPremiumTitle;
    TextView trial;
    TextView offerDesc1;
    TextView offerDesc2;
    //Autoscroll Vars

    Handler scrollHandler;


    /**
     * Direction of the carousel autoscroll: false moves toward the last item, true moves back
     * toward the first.
     */
    boolean backScroll = false;
    /**
     * Adapter position of the item at the leading edge the last time playback was refreshed, used
     * to refresh only when that edge item changes; one field serves both directions.
     */
    int lastFirstVis = 0;


    /**
     * Scrolls the carousel one pixel per tick and reposts itself every 18 ms, about 55 pixels per
     * second, until onDestroy removes it from scrollHandler.
     */
    Runnable scrollRunnable = new Runnable() {
        @Override
        public void run() {

            if (backScroll) {
                featureList.scrollBy(-1, 0);
            } else {
                featureList.scrollBy(1, 0);
            }

            // Reaching the fully visible last title flips the direction to backward, and a fully
            // visible first item flips it forward again, so the list ping-pongs between its ends.
            if (layoutManager.findLastCompletelyVisibleItemPosition() == PremiumDetails.PREMIUM_PAGE_TITLES.length - 1) {
                if (!backScroll) {
                    backScroll = true;

                }
            }

            if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {

                if (backScroll) {
                    backScroll = false;
                }
            }


            // Going backward, the item entering view is the first visible one; going forward it is
            // the last visible one. Playback is refreshed only when that position changes, not on
            // every one-pixel tick.
            if (backScroll) {
                int currentFirstVisible = layoutManager.findFirstVisibleItemPosition();
                if (currentFirstVisible != lastFirstVis) {
                    lastFirstVis = currentFirstVisible;
                    exoplayerPlaybackHelper.refresh(featureList);
                    Log.v("scroll", "refresh!!");
                }
            } else {
                int currentLastVisible = layoutManager.findLastVisibleItemPosition();
                if (currentLastVisible != lastFirstVis) {
                    lastFirstVis = currentLastVisible;
                    exoplayerPlaybackHelper.refresh(featureList);
                    Log.v("scroll", "refresh!!");
                }
            }

            scrollHandler.postDelayed(scrollRunnable, 18);
        }

    };


    /**
     * Premium users are redirected to SubscriptionActivity instead of the paywall; everyone else
     * gets this screen with the feature id as an extra.
     */
    public static void openActivity(Context context, int featureWanted) {
        if (UserService.isPremium(context)) { //If is a premium user then launch the subscriptions activity
            SubscriptionActivity.openActivity(context, featureWanted);
        } else {
            Intent intent = new Intent(context, PremiumActivity.class);
            intent.putExtra("feature", featureWanted);
            context.startActivity(intent);
        }
    }

    /**
     * Same routing as openActivity, but the paywall starts for a result. The premium branch uses
     * SubscriptionActivity's plain opener, so request applies only to the paywall path.
     */
    public static void openActivityForResult(Activity activity, int featureWanted, int request) {
        if (UserService.isPremium(activity)) { //If is a premium user then launch the subscriptions activity
            SubscriptionActivity.openActivity(activity, featureWanted);
        } else {
            Intent intent = new Intent(activity, PremiumActivity.class);
            intent.putExtra("feature", featureWanted);
            activity.startActivityForResult(intent, request);
        }
    }

    /**
     * Used when the caller has already decided the paywall must appear, for example when premium
     * status is known to be stale.
     */
    public static void openActivityForResultDirect(Activity activity, int featureWanted, int request) {
        //Opens the premium screen without checking the premium status
        Intent intent = new Intent(activity, PremiumActivity.class);
        intent.putExtra("feature", featureWanted);
        activity.startActivityForResult(intent, request);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_premium);


        activity = this;
        //Lock screen to portrait mode
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        analytics = new Analytics(activity);

        prefDao = new PrefDao(activity);

        exoplayerPlaybackHelper = new ExoplayerPlaybackHelper(this);


        // The analytics open event is logged only when a feature extra was supplied.
        if (getIntent().hasExtra("feature")) {
            featureWanted = getIntent().getIntExtra("feature", 0);
            analytics.logPremiumScreenOpen(featureWanted);
        }


        loadingDialog = new PremiumLoadingDialog(this, getString(R.string.loading));

        // Cancelling the loading dialog closes the whole screen, so backing out of a pending
        // billing step also leaves the paywall.
        loadingDialog.setCallback(new PremiumLoadingDialog.Callback() {
            @Override
            public void onCancel(String message) {
                finish();
            }
        });


        motto = findViewById(R.id.moto);
        yearlyWeeklyDescriptionTxt = findViewById(R.id.price_yearly);
        lifetimePrice = findViewById(R.id.lifetime_btn_price);
        checkMonthly = findViewById(R.id.check_monthly);
        checkYearly = findViewById(R.id.check_yearly);

        closeBtn = findViewById(R.id.closeBtn);

        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        goPremiumTitle = findViewById(R.id.title);

        offerDesc1 = findViewById(R.id.offer_desc1);
        offerDesc2 = findViewById(R.id.offer_desc2);
        // The second offer line doubles as a tap target that opens the terms page in WebActivity.
        offerDesc2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openActivity(activity, "https://pinreel.app/terms", getString(R.string.terms));
            }
        });

        months3OfferLayout = findViewById(R.id.months3_offer);
        // Hidden until refreshOffer confirms the user qualifies for the three-month offer.
        months3OfferLayout.setVisibility(View.GONE);

        DisplayMetrics displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        // Squared physical screen height in inches: int pixels divided by float dpi gives float
        // division. For example, 2400 px at 400 dpi gives 6 inches and y = 36, while 1600 px at
        // 400 dpi gives 4 inches and y = 16.
        double y = Math.pow(displayMetrics.heightPixels / displayMetrics.ydpi, 2);
        Log.v("screenh", "h: " + y);


        featureList = findViewById(R.id.featureList);
        featureList.setTag("recy");

        // The list is registered with the playback helper before it gets an adapter, so the helper
        // knows it when items bind.
        exoplayerPlaybackHelper.register(featureList, true);


        layoutManager = new LinearLayoutManager(activity, LinearLayoutManager.HORIZONTAL, false);

        featureList.setLayoutManager(layoutManager);
        // The last flag is true only for screens shorter than about 4.24 inches (the square root
        // of 18), such as the 16 case above.
        premiumCaruselAdapter = new PremiumCaruselAdapter(activity, exoplayerPlaybackHelper, y < 18);
        featureList.setAdapter(premiumCaruselAdapter);
        premiumCaruselAdapter.setClickListener(new PremiumCaruselAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, int position) {

            }
        });

        TextView terms = findViewById(R.id.terms);
        terms.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WebActivity.openActivity(activity, "https://pinreel.app/terms", getString(R.string.terms));
            }
        });

        thenText = findViewById(R.id.then);
        trial = findViewById(R.id.trial);

        yearlyPrice = findViewById(R.id.yearly_btn_price);
        monthlyPrice = findViewById(R.id.monthly_btn_price);
        purchase3monthOfferBtn = findViewById(R.id.months3Btn);
        purchase3monthOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buy3MonthOffer();
            }
        });
        purchaseYearlyBtn = findViewById(R.id.yearly_btn);
        // These listeners use continueBtn, which is assigned further down; this works because
        // clicks can only arrive after onCreate has finished.
        purchaseYearlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the already selected tile buys it; otherwise the tile styling and check
                // tints switch to this plan.
                if (selected == YEARLY) {
                    buyYearly();
                } else {
                    purchaseMonthlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));
                    purchaseYearlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline_selected));
                    purchaseLifetimeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));

                    checkMonthly.setColorFilter(ContextCompat.getColor(activity, R.color.disabled_gray), PorterDuff.Mode.SRC_IN);
                    checkYearly.setColorFilter(ContextCompat.getColor(activity, R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
                    selected = YEARLY;
                    // Only the yearly plan advertises a trial on the continue button, and only for
                    // users who have never taken one.
                    if (!UserService.hasParticipatedInTrial(activity)) {
                        continueBtn.setText(R.string.continue_purchase_trial);
                    } else {
                        continueBtn.setText(R.string.continue_purchase);
                    }
                    refreshTrialText();
                }
            }
        });

        purchaseMonthlyBtn = findViewById(R.id.monthly_btn);
        purchaseMonthlyBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected == MONTHLY) {
                    buyMonthly();
                } else {
                    purchaseYearlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));
                    purchaseMonthlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline_selected));
                    purchaseLifetimeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));

                    checkYearly.setColorFilter(ContextCompat.getColor(activity, R.color.disabled_gray), PorterDuff.Mode.SRC_IN);
                    checkMonthly.setColorFilter(ContextCompat.getColor(activity, R.color.colorSecondary), PorterDuff.Mode.SRC_IN);
                    selected = MONTHLY;
                    continueBtn.setText(R.string.continue_purchase);
                    refreshTrialText();
                }
            }
        });

        purchaseLifetimeBtn = findViewById(R.id.lifetime_btn);
        // Selecting lifetime restyles the three tiles but leaves the monthly and yearly check
        // tints as they were.
        purchaseLifetimeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (selected == LIFETIME) {
                    buyLifetime();
                } else {
                    purchaseYearlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));
                    purchaseLifetimeBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline_selected));
                    purchaseMonthlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));
                    selected = LIFETIME;
                    continueBtn.setText(R.string.continue_purchase);
                    refreshTrialText();
                }
            }
        });


        continueBtn = findViewById(R.id.continueBtn);

        continueBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Buys whatever plan is selected; any value other than MONTHLY or YEARLY is
                // treated as lifetime.
                if (selected == MONTHLY) {
                    buyMonthly();
                } else if (selected == YEARLY) {
                    buyYearly();
                } else {
                    buyLifetime();
                }
            }
        });


        // Defaults until billing data arrives: non-trial button text and motto, and the trial
        // label hidden.
        continueBtn.setText(R.string.continue_purchase);

        motto.setText(R.string.premium_moto2);
        trial.setVisibility(View.GONE);

        // The billing object is shared per application, so installing this callback replaces any
        // earlier screen's callback; onDestroy clears it again.
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        billingClientLifecycle.setCallback(new BillingClientLifecycle.Callback() {
            @Override
            public void onJustPurchased(boolean justPurchased) {
                // A completed purchase opens the success dialog, which then returns RESULT_OK and
                // closes the screen.
                if (justPurchased) {
                    showPremiumDialog();
                }
            }

            @Override
            public void onSkuDetails(Map<String, ProductDetails> skuDetailsMap) {
                // Billing results may arrive off the main thread, so all view updates are posted
                // to the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Log.d("BILLING", "onSkuDetails --");
                        Log.i("BILLING", "onSkuDetails -- onSkuDetailsResponse: count " + skuDetailsMap.size());
                        // Each missing product or base pricing phase returns early and leaves the
                        // default texts. yearlyProductDetails may already be set by then, which is
                        // why the refresh methods check both fields.
                        yearlyProductDetails = skuDetailsMap.get("premium_yearly");
                        if (yearlyProductDetails == null) {
                            Log.i("BILLING", "onSkuDetails -- yearlyProductDetails null");
                            return;
                        }
                        ProductDetails.PricingPhase pricingPhase = OfferUtils.getOfferNormalPricingPhase(yearlyProductDetails);
                        if (pricingPhase == null) {
                            return;
                        }

                        yearlyPrice.setText(pricingPhase.getFormattedPrice());

                        long yearlyPriceMicros = pricingPhase.getPriceAmountMicros();
                        String currencyCode = pricingPhase.getPriceCurrencyCode();
                        if (Config.DEBUG) {
                            Log.d("BILLING", "price:" + pricingPhase.getFormattedPrice() + "  json:" + yearlyProductDetails.toString());
                        }

                        Log.i("BILLING", "onSkuDetails -- 2");

                        // Get sku details of monthly
                        monthlyProductDetails = skuDetailsMap.get("premium_monthly");
                        if (monthlyProductDetails == null) {
                            return;
                        }

                        Log.i("BILLING", "onSkuDetails -- 2.5");
                        ProductDetails.PricingPhase monthlyPricingPhase = OfferUtils.getOfferNormalPricingPhase(monthlyProductDetails);
                        if (monthlyPricingPhase == null) {
                            return;
                        }
                        long monthlyPriceMicros = monthlyPricingPhase.getPriceAmountMicros();

                        // Yearly cost of paying monthly, in micros; despite the variable name it
                        // is twelve monthly payments, not a weekly figure.
                        long monthlyWeekly = monthlyPriceMicros * 12;

                        monthlyPrice.setText(monthlyPricingPhase.getFormattedPrice());
                        String monthlyCurrencyCode = monthlyPricingPhase.getPriceCurrencyCode();
                        if (Config.DEBUG) {
                            Log.d("BILLING", "price:" + monthlyPricingPhase.getFormattedPrice() + "  json:" + monthlyProductDetails.toString());
                        }


                        // Savings = twelve monthly payments minus one yearly payment, converted
                        // from micros. Example: 4,990,000 × 12 = 59,880,000, minus 29,990,000 =
                        // 29,890,000, divided by 1E06 = 29.89 in the monthly currency.
                        yearlyWeeklyDescriptionTxt.setText(getString(R.string.save_offer) + " " + Format.formatPriceCurrency((monthlyWeekly - yearlyPriceMicros) / 1E06F, monthlyCurrencyCode));

                        //Show the trial texts only if the user has not used a trial yet
                        if (UserService.hasParticipatedInTrial(activity)) {
                            continueBtn.setText(R.string.continue_purchase);
                            motto.setText(R.string.premium_moto2);
                            trial.setVisibility(View.GONE);
                        } else {
                            continueBtn.setText(R.string.continue_purchase_trial);
                            motto.setText(R.string.go_premium_more_desc_trial);
                            trial.setVisibility(View.VISIBLE);
                        }

                        // Both refreshes run only after both product details are stored, which
                        // each of them requires.
                        refreshTrialText();

                        refreshOffer();

                        Log.i("BILLING", "onSkuDetails -- 3");
                        // Forces a re-measure, since the savings text can change length once real
                        // prices arrive.
                        yearlyWeeklyDescriptionTxt.requestLayout();
                    }
                });
            }

            @Override
            public void onInAppSkuDetails(ProductDetails skuDetails, ProductDetails skuDetailsBasic) {
                if (skuDetails == null) {
                    return;
                }
                if (Config.DEBUG) {
                    Log.d("BILLING", "lifetime price:" + skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice() + "  json:" + skuDetails.toString());
                }

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        lifetimePrice.setText(skuDetails.getOneTimePurchaseOfferDetails().getFormattedPrice());
                    }
                });
            }

            @Override
            public void onShowError(int msgId) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        InfoDialog.show(activity, msgId, true);
                    }
                });
            }

            @Override
            public void onLoading(boolean loading) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (loading) {//show loading page
                            Log.v("billing", "show loading");
                            loadingDialog.show();
                        } else { //remove loading page
                            Log.v("billing", "hide loading");
                            loadingDialog.dismiss();
                        }
                    }
                });
            }

            @Override
            public void onRefresh(boolean b) {

            }

        });


        // Starts the asynchronous loads whose results arrive through the callback above; the
        // callback must already be installed at this point.
        billingClientLifecycle.refreshSkuDetails();

        billingClientLifecycle.refreshIsPremium();

        // Matches the initial visual state to the YEARLY default, so the first tap on yearly buys
        // instead of selecting.
        purchaseMonthlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline));
        purchaseYearlyBtn.setBackground(ContextCompat.getDrawable(activity, R.drawable.premium_btn_outline_selected));
        selected = YEARLY;
        checkMonthly.setColorFilter(ContextCompat.getColor(activity, R.color.disabled_gray), PorterDuff.Mode.SRC_IN);
        checkYearly.setColorFilter(ContextCompat.getColor(activity, R.color.colorSecondary), PorterDuff.Mode.SRC_IN);

        scrollHandler = new Handler();
        // First autoscroll tick after 50 ms; after that the runnable keeps its own 18 ms cadence.
        scrollHandler.postDelayed(scrollRunnable, 50);
    }

    /**
     * Shows the three-month block only if all of these hold: both product details are loaded, the
     * monthly product has an offer tagged "month3" with at least one pricing phase, the user has
     * already used a trial, and the user is logged in. Each failed check hides the block.
     */
    public void refreshOffer() {
        if (yearlyProductDetails == null || monthlyProductDetails == null) {
            months3OfferLayout.setVisibility(View.GONE);
            return;
        }

        ProductDetails.SubscriptionOfferDetails months3Offer = OfferUtils.getOfferByTag(monthlyProductDetails, "month3");
        if (months3Offer == null) {
            months3OfferLayout.setVisibility(View.GONE);
            return;
        }
        if (months3Offer.getPricingPhases().getPricingPhaseList().size() == 0) {
            months3OfferLayout.setVisibility(View.GONE);
            return;
        }

        //If it is a new user no need to show the offer
        if (!UserService.hasParticipatedInTrial(activity)) {
            months3OfferLayout.setVisibility(View.GONE);
            return;
        }

        //Don't show if logged out
        if (!UserService.isLoggedIn(activity)) {
            months3OfferLayout.setVisibility(View.GONE);
            return;
        }

        // The first phase holds the discounted offer price; the monthly product's normal phase
        // supplies the price charged afterwards.
        ProductDetails.PricingPhase pricingPhase = months3Offer.getPricingPhases().getPricingPhaseList().get(0);
        offerDesc1.setText(getString(R.string.resume_premium_desc_2, pricingPhase.getFormattedPrice()));
        ProductDetails.PricingPhase pricingPhaseNormal = OfferUtils.getOfferNormalPricingPhase(monthlyProductDetails);
        offerDesc2.setText(getString(R.string.resume_premium_desc_3, pricingPhaseNormal.getFormattedPrice()));
        months3OfferLayout.setVisibility(View.VISIBLE);
    }

    /**
     * Shows "then X per year" under the trial text only when the user has never used a trial and
     * the yearly plan is selected. In every other state the line is hidden, and nothing changes
     * while product details are missing.
     */
    public void refreshTrialText() {
        if (yearlyProductDetails == null || monthlyProductDetails == null) {
            return;
        }

        if (!UserService.hasParticipatedInTrial(activity)) {
            thenText.setVisibility(View.GONE);
            if (selected == YEARLY) {
                thenText.setVisibility(View.VISIBLE);

                ProductDetails.PricingPhase pricingPhase = OfferUtils.getOfferNormalPricingPhase(yearlyProductDetails);

                thenText.setText(getString(R.string.then_x_per_year, pricingPhase.getFormattedPrice()));
            }
        } else {
            thenText.setVisibility(View.GONE);
        }
    }

    /**
     * Logged-out users are sent to login instead, with a separate analytics event. A missing base
     * offer is reported to Crashlytics, and no purchase starts.
     */
    public void buyMonthly() {
        if (UserService.isLoggedIn(activity)) {
            ProductDetails.SubscriptionOfferDetails offer = OfferUtils.getBaseOffer(monthlyProductDetails);
            if (offer != null) {
                billingClientLifecycle.purchasePremium(activity, "premium_monthly", offer.getOfferToken());
                analytics.logPremiumBuy(featureWanted, "premium_monthly");
            } else {
                Exception e = new Exception("buyMonthly offer==NULL (is monthlyProductDetails null?:" + (monthlyProductDetails == null) + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            LoginActivity.openActivity(activity);
            analytics.logPremiumBuyOpenLogin(featureWanted);
        }
    }

    public void buyYearly() {
        if (UserService.isLoggedIn(activity)) {
            ProductDetails.SubscriptionOfferDetails offer = OfferUtils.getBaseOffer(yearlyProductDetails);
            if (offer != null) {
                billingClientLifecycle.purchasePremium(activity, "premium_yearly", offer.getOfferToken());
                analytics.logPremiumBuy(featureWanted, "premium_yearly");
            } else {
                Exception e = new Exception("buyYearly offer==NULL (is yearlyProductDetails null?:" + (yearlyProductDetails == null) + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
            }
        } else {
            LoginActivity.openActivity(activity);
            analytics.logPremiumBuyOpenLogin(featureWanted);
        }
    }

    /**
     * Buys the "premium_monthly" product with the token of its "month3" offer rather than the base
     * offer, so it is logged under the monthly product id.
     */
    public void buy3MonthOffer() {
        if (UserService.isLoggedIn(activity)) {
            ProductDetails.SubscriptionOfferDetails offer = OfferUtils.getOfferByTag(monthlyProductDetails, "month3");
            if (offer == null) {
                Exception e = new Exception("months3Offer offer==NULL (is monthlyProductDetails null?:" + (monthlyProductDetails == null) + ")");
                FirebaseCrashlytics.getInstance().recordException(e);
                return;
            }
            billingClientLifecycle.purchasePremium(activity, "premium_monthly", offer.getOfferToken());

            analytics.logPremiumBuy(featureWanted, "premium_monthly");
        } else {
            LoginActivity.openActivity(activity);
            analytics.logPremiumBuyOpenLogin(featureWanted);
        }
    }

    /**
     * Lifetime needs no offer token; the billing object uses its own one-time product.
     */
    public void buyLifetime() {
        if (UserService.isLoggedIn(activity)) {
            billingClientLifecycle.purchaseLifetime(activity);
            analytics.logPremiumBuy(featureWanted, "premium_upgrade");
        } else {
            LoginActivity.openActivity(activity);
            analytics.logPremiumBuyOpenLogin(featureWanted);
        }
    }

    /**
     * Closing the success dialog returns RESULT_OK to callers that used the for-result openers,
     * then finishes the screen.
     */
    public void showPremiumDialog() {
        PremiumSuccessDialog.show(activity, new PremiumSuccessDialog.Callback() {
            @Override
            public void onCancel(Object result) {
                setResult(Activity.RESULT_OK);
                finish();
            }
        }, null);
    }

    /**
     * Defers the playback refresh by 500 ms on the main looper, so it runs after the resume pass
     * rather than inside it.
     */
    public void startAnimate() {

        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                exoplayerPlaybackHelper.refresh(featureList);
            }
        }, 500);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Detaches from the shared billing singleton so later billing events do not reach this
        // destroyed screen.
        if (billingClientLifecycle != null) {
            billingClientLifecycle.setCallback(null);
            billingClientLifecycle.setConsumeListener(null);
        }
        if (scrollHandler != null) {
            // The runnable reposts itself, so removing it here is what ends the autoscroll loop.
            scrollHandler.removeCallbacks(scrollRunnable);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The player is released in onPause, so it is set up again here on every resume, including
        // the first one after onCreate.
        exoplayerPlaybackHelper.onResume(activity, 3);


        premiumCaruselAdapter.refreshAll();

        startAnimate();
    }

    @Override
    public void onPause() {
        // Release the player to not use resources while at the background or when starting the next screen
        Log.v("exovid", "onPause");
        // Released before super.onPause(), so no video keeps decoding while another screen starts
        // or the app is in the background.
        exoplayerPlaybackHelper.release();
        super.onPause();
    }


}
