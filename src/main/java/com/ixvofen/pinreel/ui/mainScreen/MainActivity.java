/*
 * Acts as the home screen. If onboarding is not done, it sends the user to the landing screen and
 * stops. Otherwise it sets up bottom navigation that swaps one fragment at a time into
 * frame_container. It handles incoming links, trying the intent's data URI first and then a
 * Firebase dynamic link, which also provides a referral code. It attaches billing to the activity
 * lifecycle, lowers Glide memory use on small-RAM devices, shows either the premium popup or a
 * promotion offer, and checks notification permission once the app has been opened more than three
 * times. onResume hides the premium tab for premium users, and activity results are forwarded to
 * MyDesignsFragment.
 */
package com.ixvofen.pinreel.ui.mainScreen;

import android.content.ComponentCallbacks2;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.bumptech.glide.Glide;
import com.bumptech.glide.MemoryCategory;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.billing.BillingClientLifecycle;
import com.ixvofen.pinreel.entities.Promotion;
import com.ixvofen.pinreel.helpers.Mem;
import com.ixvofen.pinreel.helpers.NotificationPermissionHelper;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.pref.PrefDao;
import com.ixvofen.pinreel.repositories.PromotionRepository;
import com.ixvofen.pinreel.services.UserService;
import com.ixvofen.pinreel.ui.Account.LandingActivity;
import com.ixvofen.pinreel.ui.editScreen.EditActivity;
import com.ixvofen.pinreel.ui.mainScreen.MoreScreen.MoreFragment;
import com.ixvofen.pinreel.ui.mainScreen.myDesignsScreen.MyDesignsFragment;
import com.ixvofen.pinreel.ui.mainScreen.templatesScreen.TemplatesFragment;
import com.ixvofen.pinreel.ui.offer.OfferActivity;
import com.ixvofen.pinreel.ui.premium.PremiumActivity;

import java.util.List;

public class MainActivity extends AppCompatActivity implements ComponentCallbacks2 {
    //region fields
    BottomNavigationView navigation;
    /**
     * Each tab builds a new fragment, and loadFragment drops it when one of the same class is
     * already attached. The premium item opens an activity instead and is made non-checkable, so
     * the highlight stays on the current tab. An unknown id returns false and is not selected.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {
            switch (item.getItemId()) {
                case R.id.nav_templates:
                    TemplatesFragment templatesFragment = new TemplatesFragment();
                    loadFragment(templatesFragment);
                    return true;
                case R.id.nav_my_designs:
                    MyDesignsFragment myDesignsFragment = new MyDesignsFragment();
                    loadFragment(myDesignsFragment);
                    return true;
                case R.id.premium:
                    item.setCheckable(false);
                    PremiumActivity.openActivity(context, 9);
                    return true;
                case R.id.nav_more:
                    MoreFragment moreFragment = new MoreFragment();
                    loadFragment(moreFragment);
                    return true;
            }
            return false;
        }
    };
    NoInternetSnackbar noInternetSnackbar;
    PrefDao pref;

    /**
     * Set to this activity in onCreate before the navigation listener can fire, because the
     * premium branch uses it.
     */
    Context context;

    BillingClientLifecycle billingClientLifecycle;
    PromotionRepository promotionRepository;

    NotificationPermissionHelper notificationPermissionHelper;
    //endregion

    //region static methods
    public static void openActivity(Context context) {
        Intent intent = null;
        intent = new Intent(context, MainActivity.class);
        context.startActivity(intent);
    }
    //endregion

    //region init methods
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This runs before any view or field is set up. finish() from onCreate skips onResume, so
        // onResume never meets a null navigation.
        if (!PrefDao.isOnboardingDone(this)) {
            LandingActivity.openActivity(this);
            finish();
            return;
        }

        this.context = this;
        setContentView(R.layout.activity_main);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

        //*** Set up shared preference ***
        pref = new PrefDao(this);
        PrefDao.setVersion(this);

        //*** Setup navigation view ***
        navigation = findViewById(R.id.bottom_navigation);
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Selecting the item fires the listener, which loads TemplatesFragment as the first
        // screen. After recreation, loadFragment's class check stops a duplicate from being added.
        navigation.setSelectedItemId(R.id.nav_templates);

        //*** Check Network connection ***
        noInternetSnackbar = new NoInternetSnackbar(this, navigation);

        //*** billing stuff ***
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        // Billing connects and disconnects with this activity's lifecycle events.
        getLifecycle().addObserver(billingClientLifecycle);

        //*** referral and link handling ***
        Uri appLinkData = getIntent().getData();
        Log.v("sharing", " appLinkData: " + appLinkData);
        //check if opened through deep link (html)
        boolean handled = false;
        // When the intent's URI is handled, the dynamic-link lookup is skipped, so no referral
        // code is read on that path.
        if (appLinkData != null) {
            handled = parseDeeplink(appLinkData.toString());
        }
        //if didn't handle html deep link, check deep link
        //region firebase dynamic link
        if (!handled) {
            // The lookup is asynchronous. The listeners are scoped to this activity and are
            // removed when it stops.
            FirebaseDynamicLinks.getInstance()
                    .getDynamicLink(getIntent())
                    .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                        @Override
                        public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                            // Get deep link and check it
                            Uri deepLink = null;
                            if (pendingDynamicLinkData != null) {
                                deepLink = pendingDynamicLinkData.getLink();
                            }
                            // Called even when deepLink is null; getReferralCode ignores a null
                            // link.
                            getReferralCode(deepLink);
                            if (deepLink != null) {
                                Log.v("sharing", "deepLink:" + deepLink);
                                parseDeeplink(deepLink.toString());
                            }
                        }
                    })
                    .addOnFailureListener(this, new OnFailureListener() {
                        @Override
                        public void onFailure(@NonNull Exception e) {

                        }
                    });
        }
        //endregion
        PrefDao.onAppOpen(this);

        //*** memory full stuff ***
        Log.v("Memory", "has small ram:" + Mem.hasSmallRam(getApplicationContext()));
        Mem.logMemoryFull();
        // On small-RAM devices Glide's memory category is lowered to LOW.
        if (Mem.hasSmallRam(getApplicationContext()))
            Glide.get(context).setMemoryCategory(MemoryCategory.LOW);

        //*** offer and premium popup stuff ***
        if (PrefDao.shouldShowPremiumPopup(context) && !UserService.isPremium(context)) {
            PrefDao.premiumPopupShown(context);
            PremiumActivity.openActivity(context, 11);
        } // end of check or relevance of premium popup
        else {
            //check promotions
            promotionRepository = PromotionRepository.getInstance(getApplication());
            promotionRepository.getPromo(new OnDoneListener<Promotion>() {
                @Override
                public void onSuccess(Promotion promo) {
                    // An offer opens only when a promotion exists, the promotion says it should
                    // show, and prefs say it is time for this promotion id.
                    if (promo != null && promo.shouldShow()) {
                        //check if time to show premium promotion popup
                        if (PrefDao.shouldShowPromoPopup(context, promo.id)) {
                            OfferActivity.openActivity(context);
                        }
                    }
                }
            }); // end of get promo
        }

        //*** notification permission ***
        notificationPermissionHelper = new NotificationPermissionHelper(this);
        //check if notification permission is enabled
        if (PrefDao.getAppOpens(context) > 3){
            notificationPermissionHelper.checkNotificationPermission(false, new OnDoneListener<Boolean>() {
                @Override
                public void onSuccess(Boolean enabled) {

                }
            }); // end of check notification permission
        }
    }

    /**
     * parses the given deep link and opens the page it points to
     *
     * @param deepLink
     * @return true if the link was handled
     */
    public boolean parseDeeplink(String deepLink) {
        try {
            // The last two path segments decide the target. For example, ".../template/abc" opens
            // template slug "abc" and ".../designs/xyz" opens share url "xyz". Only the path is
            // split, so a query string stays off the last segment. String.split drops trailing
            // empty strings, so a trailing slash does not shift the segments.
            String urlSplit[] = Uri.parse(deepLink).getPath().split("/");
            // For example, "/premium" splits to ["", "premium"]: page is "", so the link falls
            // through to the last-segment check and opens premium. A path with too few segments,
            // or a null path, throws, and the catch returns false.
            String page = urlSplit[urlSplit.length - 2];
            if (page.equals("template")) {
                String templateSlug = urlSplit[urlSplit.length - 1];
                Log.v("sharing", "template:" + templateSlug);
                //open template pre-view
                EditActivity.openActivityByTemplateSlug(this, templateSlug);
                return true;
            } else if (page.equals("designs")) {
                String designUrl = urlSplit[urlSplit.length - 1];
                Log.v("sharing", "designs:" + designUrl);
                //open design pre-view
                EditActivity.openActivityByTemplateShareUrl(this, designUrl);
                return true;
            } else if (urlSplit.length >= 1) {
                String urlStart = urlSplit[urlSplit.length - 1];
                if (urlStart.equals("premium")) {
                    Log.v("sharing", "open premium");
                    PremiumActivity.openActivity(context, 13);
                    return true;
                }
            }
        } catch (Exception e) {
            Log.v("sharing", "error: " + e);
        }
        return false;
    }

    /**
     * extract referral code and save
     *
     * @param deepLink
     */
    private void getReferralCode(Uri deepLink) {
        Log.v("coupon", "deepLink" + deepLink);
        // getBooleanQueryParameter is false when r is missing or equals "false" or "0", so those
        // values store no referral code.
        if (deepLink != null && deepLink.getBooleanQueryParameter("r", false)) {
            String referrerCode = deepLink.getQueryParameter("r");
            Log.v("coupon", "referrerCode" + referrerCode);
            pref.setReferrerCode(referrerCode);
        }
    }
    //endregion

    private void updateNavigationBarState(int actionId) {
        // Checks only the menu item whose id matches actionId and unchecks all others.
        Menu menu = navigation.getMenu();
        int size = menu.size();
        for (int offsetId = 0; offsetId < size; offsetId++) {
            MenuItem item = menu.getItem(offsetId);
            item.setChecked(item.getItemId() == actionId);
        }
    }


    /**
     * Shows the no-internet bar when offline and hides it when back online.
     */
    public void checkInternet() {
        noInternetSnackbar.check();
    }

    /**
     * avoid multiple same instances of same fragment.
     *
     * @param fragment
     */
    private void loadFragment(Fragment fragment) {
        //close if activity has been destroyed
        if (isFinishing()) return;

        //return if same fragment is currently active
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        if (fragments != null) {
            for (Fragment frag : fragments) {
                if (frag != null) {
                    if (frag.getClass().equals(fragment.getClass())) {
                        return;
                    }
                }
            }
        }

        // commit() throws if the state has already been saved, so this must run before
        // onSaveInstanceState.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        transaction.commit();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //look for my designs fragment and notify
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof MyDesignsFragment) {
                ((MyDesignsFragment) fragment).onActivityResult(requestCode, resultCode, data);
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The helper stays null when onCreate returned early for onboarding.
        if (notificationPermissionHelper != null)
            notificationPermissionHelper.destroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, so a purchase made in another screen hides the premium tab when
        // the user returns.
        MenuItem premium = navigation.getMenu().findItem(R.id.premium);
        if (UserService.isPremium(context)) {
            premium.setVisible(false);
        } else {
            premium.setVisible(true);
        }
    }
}
