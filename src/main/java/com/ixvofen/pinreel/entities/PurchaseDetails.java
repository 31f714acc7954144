/*
 * Holds a purchase record parsed from JSON: order and product ids, start, cancel and premium-until
 * dates, and the auto-renew flag.
 */
package com.ixvofen.pinreel.entities;

import com.ixvofen.pinreel.helpers.Decoder;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class PurchaseDetails {
    public Date premiumUntil;
    public Date startTime;
    public Date cancelTime;
    public String orderId;
    public String productId;
    public boolean autoRenew;

    public void fromJSON(JSONObject json) {
        // If a Decoder call throws JSONException, the fields after it keep their previous values.
        try {
            orderId = Decoder.getString(json, "order_id");
            productId = Decoder.getString(json, "product_id");
            premiumUntil = Decoder.getDate(json, "premium_until");
            startTime = Decoder.getDate(json, "start_time");
            cancelTime = Decoder.getDate(json, "cancel_time");
            autoRenew = Decoder.getBoolean(json, "auto_renewing");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}
