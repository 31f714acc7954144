/*
 * Reads subscription offers from Play billing ProductDetails. It finds the offer tagged only
 * "base" and that offer's first pricing phase, finds an offer by any matching tag, and picks the
 * offer that holds the cheapest pricing phase. It also logs every offer's phases. The two tag
 * lookups return null for a null product or missing offers, and the cheapest-offer scans keep the
 * first offer that reaches the minimum.
 */
package com.ixvofen.pinreel.billing;

import android.util.Log;

import com.android.billingclient.api.ProductDetails;

import java.util.List;

public class OfferUtils {

    /**
     * Phase 0 of the base offer is taken as its normal price; a missing base offer or an empty
     * phase list gives null.
     */
    public static ProductDetails.PricingPhase getOfferNormalPricingPhase(ProductDetails productDetails) {
        ProductDetails.SubscriptionOfferDetails offerDetails = getBaseOffer(productDetails);
        if (offerDetails ==null)
            return null;
        if (offerDetails.getPricingPhases().getPricingPhaseList().size()==0)
            return null;
        return offerDetails.getPricingPhases().getPricingPhaseList().get(0);
    }

    //Returns the offer whose only tag is "base"
    public static ProductDetails.SubscriptionOfferDetails getBaseOffer(ProductDetails productDetails) {
        if (productDetails==null)
            return null;

        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers==null || offers.size()==0)
            return null;
        // The first qualifying offer in the order ProductDetails lists them wins.
        for (ProductDetails.SubscriptionOfferDetails offer: offers){
            if (offer.getOfferTags().size()==1){
                for (String tag:offer.getOfferTags()){
                    if (tag.equals("base")){
                        return offer;
                    }
                }
            }
        }
        return null;
    }
    public static ProductDetails.SubscriptionOfferDetails getOfferByTag(ProductDetails productDetails, String tag) {
        if (productDetails==null)
            return null;

        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers==null || offers.size()==0)
            return null;
        for (ProductDetails.SubscriptionOfferDetails offer: offers){
            // Any tag may match, so an offer carrying both "base" and another tag is found by
            // either; the first matching offer in list order is returned.
            for (String offerTag:offer.getOfferTags()) {
                if (offerTag.equals(tag))
                    return offer;
            }
        }
        return null;
    }

    public static String leastPricedOfferToken(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers==null || offers.size()==0)
            return "";
        // Every phase of every offer is compared, including intro or trial phases. Example: offer
        // A has phases of 0 and 9,990,000 micros, and offer B has one phase of 4,990,000; A's 0
        // sets the minimum, so A's token is returned. The strict less-than keeps the earlier offer
        // on a tie.
        long currentMinPrice = Long.MAX_VALUE;
        // An empty string, not null, signals that no offer was found, the same as the early return
        // for an empty list.
        String bestOfferToken = "";
        for (ProductDetails.SubscriptionOfferDetails offer: offers){
                for(ProductDetails.PricingPhase pricingPhase:offer.getPricingPhases().getPricingPhaseList()){
                    if (pricingPhase.getPriceAmountMicros()<currentMinPrice){
                        currentMinPrice = pricingPhase.getPriceAmountMicros();
                        bestOfferToken = offer.getOfferToken();
                    }
                }
        }
        return bestOfferToken;
    }
    /**
     * Same scan as leastPricedOfferToken but returns the offer itself, or null when there are no
     * offers; productDetails must be non-null here.
     */
    public static ProductDetails.SubscriptionOfferDetails leastPricedOffer(ProductDetails productDetails) {
        List<ProductDetails.SubscriptionOfferDetails> offers = productDetails.getSubscriptionOfferDetails();
        if (offers==null || offers.size()==0)
            return null;
        long currentMinPrice = Long.MAX_VALUE;
        ProductDetails.SubscriptionOfferDetails bestOffer = null;
        for (ProductDetails.SubscriptionOfferDetails offer: offers){
            for(ProductDetails.PricingPhase pricingPhase:offer.getPricingPhases().getPricingPhaseList()){
                if (pricingPhase.getPriceAmountMicros()<currentMinPrice){
                    currentMinPrice = pricingPhase.getPriceAmountMicros();
                    bestOffer = offer;
                }
            }
        }
        return bestOffer;
    }
    public static void printProductDetails(String TAG, ProductDetails productDetails){
        Log.v(TAG,"__________________________________________________");
        // The header is logged even for null input, with "null" as the id, before the early return
        // below.
        Log.v(TAG,"___________________"+(productDetails != null ? productDetails.getProductId() : null)+"____________");
        Log.v(TAG,"__________________________________________________");
        if (productDetails==null || productDetails.getSubscriptionOfferDetails()==null )
            return;
        for (ProductDetails.SubscriptionOfferDetails offer: productDetails.getSubscriptionOfferDetails()){
            Log.v(TAG,"OFFER Tags: "+offer.getOfferTags());
            // Counts phases within one offer and restarts at 0 for each offer.
            int phaseIndex = 0;
            for(ProductDetails.PricingPhase pricingPhase:offer.getPricingPhases().getPricingPhaseList()){
                Log.v(TAG,"_____Phase "+phaseIndex+"___");
                Log.v(TAG,"Phase BillingPeriod : "+pricingPhase.getBillingPeriod());
                Log.v(TAG,"Phase price : "+pricingPhase.getFormattedPrice());
                // The numeric recurrence mode is printed next to a legend of its values.
                Log.v(TAG,"Phase RecurrenceMode : "+pricingPhase.getRecurrenceMode()+"1:Infinite, 2:fixed number, 3: non recurring");
                Log.v(TAG,"Phase BillingCycleCount : x"+pricingPhase.getBillingCycleCount());
                Log.v(TAG,"______");
                phaseIndex++;
            }
        }
        Log.v(TAG,"__________________________________________________");
    }

}
