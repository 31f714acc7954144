/*
 * Reports user actions to Firebase Analytics: each method builds a Bundle of parameters (or passes
 * none) and logs one event under a fixed or composed name. Many methods also write a short
 * breadcrumb to the Crashlytics log, so crash reports show the recent actions. The promo methods
 * also forward the event to StatsService. The Firebase and StatsService instances are fetched once
 * in the constructor and reused by every logging method, and the methods need no particular call
 * order.
 */
package com.ixvofen.pinreel;

import android.content.Context;
import android.os.Bundle;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ixvofen.pinreel.entities.Design;
import com.ixvofen.pinreel.services.StatsService;
import com.ixvofen.pinreel.ui.editScreen.EditViewModel;

public class Analytics {
    FirebaseAnalytics mFirebaseAnalytics;
    StatsService statsService;

    /**
     * The given context serves only these two lookups and is not stored; StatsService receives the
     * application context rather than the one passed in.
     */
    public Analytics(Context context) {
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(context);
        statsService = StatsService.getInstance(context.getApplicationContext());
    }
    public void logShare(String contentType, Long itemId) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.CONTENT_TYPE, contentType);
        // String concatenation turns a null itemId into the text "null" rather than throwing.
        bundle.putString(FirebaseAnalytics.Param.ITEM_ID, itemId+"");
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SHARE, bundle);
        FirebaseCrashlytics.getInstance().log("share");
    }
    public void logSignUp(String signup_method) {
        Bundle bundle = new Bundle();
        // The method string is passed unchanged as the standard METHOD parameter; logLogin does
        // the same under the LOGIN event.
        bundle.putString(FirebaseAnalytics.Param.METHOD, signup_method);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SIGN_UP, bundle);
        FirebaseCrashlytics.getInstance().log("Sign Up");
    }
    public void logLogin(String method) {
        Bundle bundle = new Bundle();
        bundle.putString(FirebaseAnalytics.Param.METHOD, method);
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.LOGIN, bundle);
        FirebaseCrashlytics.getInstance().log("Log in");
    }
    public void logCreateAccountBtn() {
        // The button and onboarding taps from here through logOnboardChoiceLater log a bare event
        // with no parameters and no Crashlytics breadcrumb.
        mFirebaseAnalytics.logEvent("create_account_btn", null);
    }
    public void forgotPassBtn() {
        mFirebaseAnalytics.logEvent("forgot_pass_btn", null);
    }
    public void logLoginGoogleBtn() {
        mFirebaseAnalytics.logEvent("login_google", null);
    }
    public void logLoginFbBtn() {
        mFirebaseAnalytics.logEvent("login_facebook", null);
    }
    public void logOnboardChoiceFB() {
        mFirebaseAnalytics.logEvent("onboard_facebook", null);
    }
    public void logOnboardChoiceSignIn() {
        mFirebaseAnalytics.logEvent("onboard_signin", null);
    }
    public void logOnboardChoiceLater() {
        mFirebaseAnalytics.logEvent("onboard_later", null);
    }
    public void logFacebookPage(String page,String source) {
        Bundle bundle = new Bundle();
        // Stored under the custom keys app and where rather than under standard Firebase
        // parameters.
        bundle.putString("app", page);
        bundle.putString("where", source);
        mFirebaseAnalytics.logEvent("Facebook_page", bundle);
    }
    public void logInstagramPageHome() {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("Instagram_page_home", bundle);
    }
    public void logInstagramPage() {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("Instagram_page_settings", bundle);
    }
    public void logNewDesign() {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("new_design", bundle);
        FirebaseCrashlytics.getInstance().log("New Design");
    }
    public void logSaveDesign(Design design) {
        Bundle bundle = new Bundle();
        // The int from getDuration is sent as video_length with no unit conversion here.
        bundle.putInt("video_length", design.getDuration());
        mFirebaseAnalytics.logEvent("save_design", bundle);
        FirebaseCrashlytics.getInstance().log("New Design");
    }
    /**
     * Codes other than VIDEO, GIF and IMAGE leave strOutput empty, so the event name becomes just "render_".
     */
    public void logRenderDesign(int output) {
        String strOutput = "";
        if (output == EditViewModel.VIDEO) strOutput = "video";
        else if (output == EditViewModel.GIF) strOutput = "gif";
        else if (output == EditViewModel.IMAGE) strOutput = "image";
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("render_"+strOutput, bundle);
        FirebaseCrashlytics.getInstance().log("render_"+strOutput);
    }
    public void viewCategory(String categoryName) {
        Bundle bundle = new Bundle();
        // The category name becomes part of the event name itself, so each category yields a
        // separate event; for example, Sports gives category_view_Sports. viewEvent and viewTag
        // follow the same pattern.
        mFirebaseAnalytics.logEvent("category_view_"+categoryName, bundle);
        FirebaseCrashlytics.getInstance().log("category_view_"+categoryName);
    }
    public void viewEvent(String categoryName) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("event_view_"+categoryName, bundle);
        FirebaseCrashlytics.getInstance().log("event_view_"+categoryName);
    }
    public void viewTag(String tag) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("tag_view_"+tag, bundle);
        FirebaseCrashlytics.getInstance().log("tag_view_"+tag);
    }
    public void openTemplate(int size,long templateId) {
        Bundle bundle = new Bundle();
        // Size and template id travel as parameters of one shared open_template event rather than
        // in its name.
        bundle.putInt("size", size);
        bundle.putLong("id",templateId);
        mFirebaseAnalytics.logEvent("open_template", bundle);
        FirebaseCrashlytics.getInstance().log("open_template");
    }
    public void logFreeCreditsShare() {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("free_credits_share", bundle);
        FirebaseCrashlytics.getInstance().log("Free credits Share");
    }
    public void logAddElement(Long elementId) {
        Bundle bundle = new Bundle();
        // putLong takes a primitive, so a null elementId throws NullPointerException on unboxing;
        // the three promo methods below share this precondition.
        bundle.putLong("id", elementId);
        mFirebaseAnalytics.logEvent("add_element", bundle);
        FirebaseCrashlytics.getInstance().log("Add Element");
    }
    public void logPromoView(Long promoId) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", promoId);
        mFirebaseAnalytics.logEvent("view_promo", bundle);
        FirebaseCrashlytics.getInstance().log("View Promo");
        // The promo events are also sent to StatsService with the promo id, keyed promo_view,
        // promo_tap and promo_buy by the three methods.
        statsService.event("promo_view",promoId);
    }
    public void logPromoTap(Long promoId) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", promoId);
        mFirebaseAnalytics.logEvent("tap_promo", bundle);
        FirebaseCrashlytics.getInstance().log("Tap Promo");
        statsService.event("promo_tap",promoId);
    }
    public void logPromoBuy(Long promoId) {
        Bundle bundle = new Bundle();
        bundle.putLong("id", promoId);
        mFirebaseAnalytics.logEvent("buy_promo", bundle);
        FirebaseCrashlytics.getInstance().log("Buy Promo");
        statsService.event("promo_buy",promoId);
    }

    public void logPremiumScreenOpen(int premiumCode) {
        Bundle bundle = new Bundle();
        // premiumCode indexes PremiumDetails.PREMIUM_TAGS directly, so it must be within the
        // array's bounds or ArrayIndexOutOfBoundsException is thrown; the other three premium
        // methods share this rule.
        mFirebaseAnalytics.logEvent("Premium_opened_"+PremiumDetails.PREMIUM_TAGS[premiumCode], bundle);
        FirebaseCrashlytics.getInstance().log("Premium screen opened - "+PremiumDetails.PREMIUM_TAGS[premiumCode]);
    }
    public void logPremiumRequest(int premiumCode) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("premium_request_"+PremiumDetails.PREMIUM_TAGS[premiumCode], bundle);
        FirebaseCrashlytics.getInstance().log("Premium Requested - "+PremiumDetails.PREMIUM_TAGS[premiumCode]);
    }
    public void logPremiumBuy(int premiumCode,String plan) {
        Bundle bundle = new Bundle();
        // Only the purchase event carries a parameter, the plan string, while the premium tag goes
        // into the event name.
        bundle.putString("plan",plan);
        mFirebaseAnalytics.logEvent("premium_buy_"+PremiumDetails.PREMIUM_TAGS[premiumCode], bundle);
        FirebaseCrashlytics.getInstance().log("Premium Buy - "+PremiumDetails.PREMIUM_TAGS[premiumCode]);
    }
    public void logPremiumBuyOpenLogin(int premiumCode) {
        Bundle bundle = new Bundle();
        mFirebaseAnalytics.logEvent("premium_buy_login_"+PremiumDetails.PREMIUM_TAGS[premiumCode], bundle);
        FirebaseCrashlytics.getInstance().log("Premium Buy Login - "+PremiumDetails.PREMIUM_TAGS[premiumCode]);
    }

    /**
     * Does nothing; the Firebase and StatsService references stay as they are.
     */
    public void onDestroy(){
    }
}
