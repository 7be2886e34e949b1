// Stand-in for Amazon In-App Purchasing's Receipt: proof of one purchase.
package com.amazon.device.iap.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.Date;

public final class Receipt {

    private final String receiptId;
    private final String sku;
    private final ProductType productType;
    private final Date purchaseDate;

    public Receipt(String receiptId, String sku, ProductType productType, Date purchaseDate) {
        this.receiptId = receiptId;
        this.sku = sku;
        this.productType = productType;
        this.purchaseDate = purchaseDate;
    }

    public String getReceiptId() {
        return receiptId;
    }

    public String getSku() {
        return sku;
    }

    public ProductType getProductType() {
        return productType;
    }

    /**
     * Always false in this stub, which keeps no cancel date; Amazon's receipt counts as canceled
     * when it carries one.
     */
    public boolean isCanceled() {
        return false;
    }

    public JSONObject toJSON() {
        JSONObject json = new JSONObject();
        try {
            json.put("receiptId", receiptId);
            json.put("sku", sku);
            json.put("productType", productType.name());
            json.put("purchaseDate", purchaseDate.getTime());
            json.put("isCanceled", isCanceled());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        return json;
    }
}
