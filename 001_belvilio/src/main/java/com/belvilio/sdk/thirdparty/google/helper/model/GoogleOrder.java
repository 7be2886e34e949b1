/*
 * Immutable description of a purchase; GoogleIabAct routes billingType "subs" to the subscription
 * flow and every other value to the in-app flow, using sku as the product id.
 */
package com.belvilio.sdk.thirdparty.google.helper.model;

/**
 * 要购买的Google商品：计费类型（"inapp"/"subs"）与商品id
 */
public class GoogleOrder {
    private final String billingType;
    private final String sku;

    public GoogleOrder(String billingType, String sku) {
        this.billingType = billingType;
        this.sku = sku;
    }

    public String getBillingType() {
        return billingType;
    }

    public String getSku() {
        return sku;
    }
}
