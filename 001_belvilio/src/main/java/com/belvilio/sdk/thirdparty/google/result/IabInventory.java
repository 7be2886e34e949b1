/*
 * Holds owned purchases keyed by SKU. addPurchase is package-private, so only code in this package
 * fills the inventory, and a second purchase with the same SKU replaces the first.
 */
package com.belvilio.sdk.thirdparty.google.result;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 库存：用户已拥有的购买，按商品id保存
 */
public class IabInventory {
	private final Map<String, IabPurchase> purchaseMap = new HashMap<String, IabPurchase>();

	void addPurchase(IabPurchase purchase) {
		purchaseMap.put(purchase.getSku(), purchase);
	}

	public Purchase getPurchase(String sku) {
		return purchaseMap.get(sku);
	}

	public List<IabPurchase> getAllPurchases() {
		// Returns a new list each time, so callers can change it without touching the map; the
		// order follows HashMap iteration and is not stable.
		return new ArrayList<IabPurchase>(purchaseMap.values());
	}
}
