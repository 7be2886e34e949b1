/*
 * Subtype of Purchase with no extra state; the constructor hands all three arguments to the parent
 * unchanged.
 */
package com.belvilio.sdk.thirdparty.google.result;

import org.json.JSONException;

/**
 * 查询库存得到的已拥有（未消耗）的购买
 */
public class IabPurchase extends Purchase {

	public IabPurchase(String itemType, String originalJson, String signature) throws JSONException {
		super(itemType, originalJson, signature);
	}
}
