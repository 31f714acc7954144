/*
 * Names the preference keys the app uses and wraps Pref with feature-level reads and writes for
 * ads consent, premium status, purchases, watermark credits, banners, popups, onboarding and batch
 * state. Static methods take a context, while instance methods use the one given to the
 * constructor. onAppOpen advances the refer banner and app-open counters and resets the premium
 * card flags, and the show and close methods read and rewrite those same keys.
 */
package com.ixvofen.pinreel.pref;

import android.content.Context;

import com.android.billingclient.api.Purchase;

import org.json.JSONException;

public class PrefDao {

    public static String PREF_SHOW_PERSONALISED_ADS = "enable_personalised_ads";
    public static String KEY_IS_LIFETIME_PREMIUM = "is_lifetime_premium";
    public static String KEY_REMOVE_WATERMARK_CREDITS = "local_remove_watermark_credits";
    public static String KEY_PRICE = "price_";
    public static String KEY_PARTICIPATED_IN_TRIAL = "trial_participated";
    public static String KEY_PURCHASE_DETAILS = "purchase_details";
    public static String KEY_REFERRER_CODE = "referrer_code";
    public static String PREF_ONBOARDING_DONE = "onboarding_done";
    public static String PREF_VERSION = "prefversion";
    public static String KEY_REFER_BANNER_COUNTER = "referrer_banner_counter";
    public static String KEY_PREMIUM_BANNER_HIDE = "premium_banner_hide";
    public static String PREF_PROMO_POPUP = "promo_popup_";
    public static String PREF_PREMIUM_POPUP_COUNTER = "premium_popup_counter";
    public static String KEY_APP_OPENS = "app_open_counter";
    public static String PREF_API_TOKEN = "api_token";
    public static String PREF_API_TOKEN_EXPIRE = "api_token_expire";
    public static String PREF_PERSONALISED_ADS_ASKED = "personalised_ads_asked";
    public static String PREF_USER_CACHE = "user_cached_";
    Context context;

    public PrefDao(Context c) {
        this.context = c;
    }

    /**
     * Stores the npa argument as the personalised-ads flag and records that the question was
     * asked, so both keys change together.
     */
    public static void setPersonalisedAds(Context context, boolean npa) {
        Pref.savePref(context, npa, PREF_SHOW_PERSONALISED_ADS);
        Pref.savePref(context, true, PREF_PERSONALISED_ADS_ASKED);
    }

    /**
     * True when the stored flag is 0 or absent, which is the negation of what setPersonalisedAds
     * saved.
     */
    public static Boolean isNPA(Context context) {
        return !Pref.getBool(context, PREF_SHOW_PERSONALISED_ADS);
    }

    public static boolean isLifetimePremium(Context context) {
        return Pref.getBool(context, KEY_IS_LIFETIME_PREMIUM);
    }

    public void setIsLifetimePremium(boolean status) {
        Pref.savePref(context, status, KEY_IS_LIFETIME_PREMIUM);
    }

    public void setPurchaseDetails(Purchase purchase) {
        Pref.savePref(context, purchase.getOriginalJson(), KEY_PURCHASE_DETAILS);
    }

    /**
     * Pref.getString gives an empty string for a missing key, which becomes null here. The saved
     * JSON is rebuilt into a Purchase with an empty signature, and unparsable JSON also yields
     * null.
     */
    public Purchase getPurchaseDetails() {
        String s = Pref.getString(context, KEY_PURCHASE_DETAILS);
        if (s == null || s.length() == 0) {
            return null;
        }

        try {
            Purchase p = new Purchase(s, "");
            return p;
        } catch (JSONException e) {
        }
        return null;
    }

    /**
     * Prices live under the KEY_PRICE prefix plus the given key, e.g. key monthly maps to
     * price_monthly.
     */
    public String getPrice(String key) {
        return Pref.getString(context, KEY_PRICE + key);
    }

    public void setPrice(String key, String value) {
        Pref.savePref(context, value, KEY_PRICE + key);
    }

    public static int getWatermarkCredits(Context context) {
        return Pref.getInt(context, KEY_REMOVE_WATERMARK_CREDITS);
    }

    public static void addWatermarkCredit(Context c) {
        int count = getWatermarkCredits(c);
        count++;
        Pref.savePref(c, count, KEY_REMOVE_WATERMARK_CREDITS);
    }

    /**
     * Consumes one credit if any remain and reports whether it did; e.g. with 1 credit the first
     * call stores 0 and returns true, and the next returns false without writing.
     */
    public static boolean removeWatermarkCredit(Context c) {
        int count = getWatermarkCredits(c);
        if (count > 0) {
            count--;
            Pref.savePref(c, count, KEY_REMOVE_WATERMARK_CREDITS);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns true for every context without reading the flag that useTrial writes.
     */
    public static boolean hasParticipatedInTrial(Context c) {
        return true;
    }

    public static void useTrial(Context c) {
        Pref.savePref(c, true, KEY_PARTICIPATED_IN_TRIAL);
    }

    public void setReferrerCode(String s) {
        Pref.savePref(context, s, KEY_REFERRER_CODE);
    }

    /**
     * Maps the empty string that Pref returns for a missing key to null.
     */
    public String getReferrerCode() {
        String s = Pref.getString(context, KEY_REFERRER_CODE);
        if (s.length() == 0) {
            return null;
        }
        return s;
    }

    public static boolean isOnboardingDone(Context c) {
        return Pref.getBool(c, PREF_ONBOARDING_DONE);
    }

    public static void setOnboardingDone(Context c, boolean value) {
        Pref.savePref(c, value, PREF_ONBOARDING_DONE);
    }

    public static int getLastVersion(Context c) {
        return Pref.getInt(c, PREF_VERSION);
    }

    /**
     * Writes the fixed value 138, which getLastVersion later returns.
     */
    public static void setVersion(Context c) {
        int value = 138;
        Pref.savePref(c, value, PREF_VERSION);
    }

    /**
     * The counter grows by one per onAppOpen, so starting from 0 the banner becomes showable after
     * the fourth open.
     */
    public static boolean canShowReferBanner(Context c) {
        return 4 <= Pref.getInt(c, KEY_REFER_BANNER_COUNTER);
    }

    public static void closeReferBanner(Context c) {
        // A negative value stops onAppOpen from incrementing, so the counter stays at -10 and
        // canShowReferBanner stays false.
        Pref.savePref(c, -10, KEY_REFER_BANNER_COUNTER);
        Pref.getInt(c, KEY_REFER_BANNER_COUNTER);
    }

    public static boolean isPremiumCardHidden(Context c) {
        return Pref.getBool(c, KEY_PREMIUM_BANNER_HIDE);
    }

    public static void closePremiumCard(Context c) {
        Pref.savePref(c, true, KEY_PREMIUM_BANNER_HIDE);
    }

    /**
     * Appends i to the key, e.g. i = 2 uses premium_banner_hide2; onAppOpen resets only the plain
     * key and index 2.
     */
    public static boolean isPremiumCardHidden(Context c, int i) {
        return Pref.getBool(c, KEY_PREMIUM_BANNER_HIDE + i);
    }

    public static void closePremiumCard(Context c, int i) {
        Pref.savePref(c, true, KEY_PREMIUM_BANNER_HIDE + i);
    }

    public static void premiumPopupShown(Context c) {
        Pref.savePref(c, 0, PREF_PREMIUM_POPUP_COUNTER);
    }

    public static Boolean shouldShowPremiumPopup(Context c) {
        // A missing counter falls back to 11, so the first call shows the popup. After a reset to
        // 0 the counter climbs to 11 over eleven false calls, and the twelfth call returns true
        // and resets it.
        int count = Pref.getInt(c, PREF_PREMIUM_POPUP_COUNTER, 11);
        if (count > 10) {
            //show popup
            Pref.savePref(c, 0, PREF_PREMIUM_POPUP_COUNTER);
            return true;
        } else {
            count++;
            Pref.savePref(c, count, PREF_PREMIUM_POPUP_COUNTER);
            return false;
        }
    }

    public static void promoPopupShown(Context c, long promoId) {
        Pref.savePref(c, true, PREF_PROMO_POPUP + promoId);
    }

    public static Boolean shouldShowPromoPopup(Context c, long promoId) {
        // True only the first time for each promoId, because a true result at once marks that id
        // as shown under promo_popup_ plus the id.
        boolean showBanner = !Pref.getBool(c, PREF_PROMO_POPUP + promoId);
        if (showBanner) {
            promoPopupShown(c, promoId);
        }
        return showBanner;
    }

    public static void onAppOpen(Context c) {
        int counter = Pref.getInt(c, KEY_REFER_BANNER_COUNTER);
        //increase counter if it's not negative
        if (counter >= 0) {
            counter++;
            Pref.savePref(c, counter, KEY_REFER_BANNER_COUNTER);
        }

        //update premium banner visibility
        Pref.savePref(c, false, KEY_PREMIUM_BANNER_HIDE);
        // Index 2 is reset as well, so a card closed with closePremiumCard(c, 2) reappears on the
        // next open just like the plain one.
        Pref.savePref(c, false, KEY_PREMIUM_BANNER_HIDE + 2);

        //increase app open counter
        counter = Pref.getInt(c, KEY_APP_OPENS);
        // This counter increments on every open, unlike the refer banner counter, which stops once
        // negative.
        counter++;
        Pref.savePref(c, counter, KEY_APP_OPENS);
    }

    public static int getAppOpens(Context c) {
        return Pref.getInt(c, KEY_APP_OPENS);
    }

    /**
     * Batch position and on/off state use the fixed keys batch_pos and batch_on, which read as 0
     * and false when unset.
     */
    public static int getPos(Context c) {
        return Pref.getInt(c, "batch_pos");
    }

    public static void setPos(Context c, int pos) {
        Pref.savePref(c, pos, "batch_pos");
    }

    public static boolean isBatchProcess(Context c) {
        return Pref.getBool(c, "batch_on");
    }

    public static void setBatchProcess(Context c, boolean yes) {
        Pref.savePref(c, yes, "batch_on");
    }

}
