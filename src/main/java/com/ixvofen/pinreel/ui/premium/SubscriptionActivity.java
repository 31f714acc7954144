/*
 * Shows the user's current purchase. onCreate builds the screen, then PurchaseService.getDetails
 * delivers a PurchaseDetails to refresh, which fills in the plan name and order id and toggles the
 * resubscribe controls. If the result is null or has no product id, the activity opens the Google
 * Play subscriptions page and finishes. The details button opens the Play page for the stored
 * product, and the resubscribe button starts PremiumActivity. The screen is locked to portrait.
 */
package com.ixvofen.pinreel.ui.premium;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.button.MaterialButton;
import com.ixvofen.pinreel.R;
import com.ixvofen.pinreel.billing.BillingClientLifecycle;
import com.ixvofen.pinreel.entities.PurchaseDetails;
import com.ixvofen.pinreel.listeners.OnDoneListener;
import com.ixvofen.pinreel.services.PurchaseService;

public class SubscriptionActivity extends AppCompatActivity {
    Activity activity;
    BillingClientLifecycle billingClientLifecycle;
    PurchaseService purchaseService;
    TextView memberShipName, membershipCode;
    PurchaseDetails purchaseDetails;
    MaterialButton resubscribeBtn;
    TextView cancelDesc;

    public static void openActivity(Context context, int feature) {
        Intent launchIntent = new Intent(context, SubscriptionActivity.class);
        launchIntent.putExtra("feature", feature);
        context.startActivity(launchIntent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_subscription);
        activity = this;
        this.setRequestedOrientation(
                ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        //init toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // The action bar exists here because the toolbar was installed by setSupportActionBar on
        // the line before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        getSupportActionBar().setTitle(R.string.subscription_title);
        // The up arrow only finishes this activity, returning to whichever screen started it.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        memberShipName = findViewById(R.id.membership_name);
        membershipCode = findViewById(R.id.code);
        cancelDesc = findViewById(R.id.cancelled_desc);

        // Set up the user interface
        resubscribeBtn = findViewById(R.id.re_subscribe_btn);
        resubscribeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Resubscribing goes through the regular premium screen, started with no extras.
                Intent launchIntent = new Intent(activity, PremiumActivity.class);
                SubscriptionActivity.this.startActivity(launchIntent);
            }
        });
        MaterialButton detailsBtn = findViewById(R.id.details_btn);
        detailsBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the field set in the getDetails callback. Until that callback has run,
                // tapping this button does nothing.
                openGooglePlaySubscriptionDetail(purchaseDetails);
            }
        });

        // The billing singleton is obtained with the Application rather than with this Activity.
        billingClientLifecycle = BillingClientLifecycle.getInstance(getApplication());
        purchaseService = new PurchaseService(activity);
        purchaseService.getDetails(new OnDoneListener<PurchaseDetails>() {
            @Override
            public void onSuccess(PurchaseDetails purchaseDetails) {
                // The result is stored before refresh runs, so the details button can use it
                // afterwards.
                SubscriptionActivity.this.purchaseDetails = purchaseDetails;
                refresh(SubscriptionActivity.this.purchaseDetails);
            }
        });
    }

    public void refresh(PurchaseDetails purchaseDetails) {
        // No purchase found (none, or one without a product). The user is sent to the general
        // subscriptions page instead of seeing an empty screen.
        if (purchaseDetails == null || purchaseDetails.productId == null) {
            openAllGooglePlaySubscriptionDetail();
            finish();
            return;
        }
        // For premium_upgrade, which is shown as the lifetime plan, the resubscribe button and
        // cancellation text are hidden.
        if (purchaseDetails.productId.equals("premium_upgrade")) {
            resubscribeBtn.setVisibility(View.GONE);
            cancelDesc.setVisibility(View.GONE);
        } else if (!purchaseDetails.autoRenew) {
            resubscribeBtn.setVisibility(View.VISIBLE);
            cancelDesc.setVisibility(View.VISIBLE);
        }
        // The three known product ids map to localized plan names, and any other id is shown as
        // is. The order id is shown in every branch.
        if (purchaseDetails.productId.equals("premium_monthly")) {
            memberShipName.setText(getString(R.string.premium_monthly_name));
            membershipCode.setText(purchaseDetails.orderId);
        } else if (purchaseDetails.productId.equals("premium_yearly")) {
            memberShipName.setText(getString(R.string.premium_yearly_name));
            membershipCode.setText(purchaseDetails.orderId);
        } else if (purchaseDetails.productId.equals("premium_upgrade")) {
            memberShipName.setText(getString(R.string.premium_lifetime));
            membershipCode.setText(purchaseDetails.orderId);
        } else {
            memberShipName.setText(purchaseDetails.productId);
            membershipCode.setText(purchaseDetails.orderId);
        }
    }

    /**
     * Fallback used when no purchase is known: an ACTION_VIEW intent opens Play's general
     * subscription list.
     */
    public void openAllGooglePlaySubscriptionDetail() {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions"));
        startActivity(browserIntent);
    }

    public void openGooglePlaySubscriptionDetail(PurchaseDetails purchaseDetails) {
        if (this.purchaseDetails == null) {
            return;
        }
        // Adds two query parameters, sku set to the product id and package set to this app's
        // package name, so Play opens that single subscription.
        Intent browserIntent = new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/account/subscriptions?sku=" + purchaseDetails.productId
                        + "&package=" + getApplication().getPackageName()));
        startActivity(browserIntent);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
}
