/*
 * Static helpers that match Google Play purchases against a product id by looking only at each
 * purchase's first product entry; a device counts as subscribed when any purchase in the list has
 * that id first.
 */
package com.ixvofen.pinreel.billing;

import com.android.billingclient.api.Purchase;

import java.util.List;

public class BillingUtilities {
        public static boolean purchaseHasSku(Purchase purchase, String sku) {
            if (purchase == null)
                return false;
            // Null or empty product lists give false rather than an exception, and only index 0 is
            // compared, so a purchase listing the sku second does not match.
            return purchase.getProducts() != null && purchase.getProducts().size() != 0 && purchase.getProducts().get(0).equals(sku);
        }

        public static String purchaseGetFirstSku(Purchase purchase) {
            if (purchase == null)
                return null;
            return purchase.getProducts() != null && purchase.getProducts().size() != 0 ? purchase.getProducts().get(0) : null;
        }

        public static Purchase getPurchaseForSku(List<Purchase> purchaseList, String sku) {
            if (purchaseList != null) {
                for (Purchase p : purchaseList) {
                    // sku must be non-null because equals is called on it; the first matching
                    // purchase in list order is returned.
                    if (sku.equals(p.getProducts().get(0))) return p;

                }
            }
            return null;
        }

        public static boolean deviceHasGooglePlaySubscription(List<Purchase> purchaseList, String sku) {
        Purchase activePurchase = getPurchaseForSku(purchaseList,sku);
        return activePurchase!=null;
    }
}
