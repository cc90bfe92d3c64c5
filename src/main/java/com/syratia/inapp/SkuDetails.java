/*
 * Parses one item's details from the service's JSON, keeping its product ID as the inventory key.
 */
package com.syratia.inapp;

import org.json.JSONException;
import org.json.JSONObject;

// An item's details from the billing service (JSON).
public class SkuDetails {
    String mSku;
    private String mPrice;

    public SkuDetails(String jsonSkuDetails) throws JSONException {
        JSONObject o = new JSONObject(jsonSkuDetails);
        mSku = o.getString("productId");
        // A missing price gives an empty string, while a missing productId throws.
        mPrice = o.optString("price");
    }

    public String getPrice() {
        return mPrice;
    }
}
