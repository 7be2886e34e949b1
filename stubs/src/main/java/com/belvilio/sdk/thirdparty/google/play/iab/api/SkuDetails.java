// Stand-in for the Play billing library's SkuDetails that this package mirrors: one product's details as JSON.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

import org.json.JSONException;
import org.json.JSONObject;

public class SkuDetails {

    private final String sku;
    final String type;
    private final String json;

    SkuDetails(String sku, String type, String price, String title) {
        this.sku = sku;
        this.type = type;
        JSONObject obj = new JSONObject();
        try {
            obj.put("productId", sku);
            obj.put("type", type);
            obj.put("price", price);
            obj.put("title", title);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.json = obj.toString();
    }

    public String getSku() {
        return sku;
    }

    @Override
    public String toString() {
        // Returns the bare JSON, unlike the Play library, which prefixes it with "SkuDetails: ".
        return json;
    }
}
