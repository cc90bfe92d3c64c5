package com.syratia.inapp;

import org.json.JSONException;
import org.json.JSONObject;

// An item owned or just bought, read from the billing service's purchase data (JSON).
public class Purchase {
    private String mSku;

    public Purchase(String jsonPurchaseInfo) throws JSONException {
        mSku = new JSONObject(jsonPurchaseInfo).getString("productId");
    }

    public String getSku() {
        return mSku;
    }
}
