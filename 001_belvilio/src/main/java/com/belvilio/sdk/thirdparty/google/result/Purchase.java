/*
 * Parses a store purchase JSON string into separate fields, and keeps the raw text and its
 * signature alongside them. The constructor throws JSONException when the text is not a JSON
 * object.
 */
package com.belvilio.sdk.thirdparty.google.result;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 一笔Google Play购买：由商店返回的原始JSON与其签名解析而来
 */
public class Purchase {
	String itemType;
	String orderId;
	String packageName;
	String sku;
	String purchaseTime;
	String developerPayload;
	String token;
	String originalJson;
	String signature;

	public Purchase(String itemType, String originalJson, String signature) throws JSONException {
		this.itemType = itemType;
		this.originalJson = originalJson;
		this.signature = signature;
		// optString gives an empty string for any missing key, so absent fields become "" rather
		// than null. The SKU is read from the productId key and the token from purchaseToken.
		JSONObject obj = new JSONObject(originalJson);
		orderId = obj.optString("orderId");
		packageName = obj.optString("packageName");
		sku = obj.optString("productId");
		purchaseTime = obj.optString("purchaseTime");
		developerPayload = obj.optString("developerPayload");
		token = obj.optString("purchaseToken");
	}

	public String getOrderId() {
		return orderId;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getSku() {
		return sku;
	}

	public String getPurchaseTime() {
		return purchaseTime;
	}

	/**
	 * 购买时传入的developer payload，即SDK服务器的订单号（cno）
	 */
	public String getDeveloperPayload() {
		return developerPayload;
	}

	public String getOriginalJson() {
		return originalJson;
	}

	public String getSignature() {
		return signature;
	}

	@Override
	public String toString() {
		// Prints the item type and the raw JSON, not the parsed fields.
		return "PurchaseInfo(type:" + itemType + "):" + originalJson;
	}
}
