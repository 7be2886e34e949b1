/*
 * Wraps a BillingClient for Google Play in-app billing. startSetup builds the client and connects.
 * queryInventory and queryInventoryAsync fill an IabInventory from owned in-app purchases and then
 * subscription purchases. handlePurchases consumes purchases one after another through chained
 * callbacks, and dispose ends the connection. The client exists only between startSetup and
 * dispose, so queries and in-app consumes need setup first. Response codes follow the table in
 * responseToString, where 0 means OK.
 */
package com.belvilio.sdk.thirdparty.google.result;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingClient;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingPurchase;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingStateListener;
import com.belvilio.sdk.thirdparty.google.play.iab.api.ConsumeResponseListener;
import com.belvilio.sdk.thirdparty.google.play.iab.api.PurchasesUpdatedListener;
import com.belvilio.sdk.ui2.Logger;

import org.json.JSONException;

import java.util.ArrayList;
import java.util.List;

/**
 * Google Play内购的库存查询与消耗：连接商店、查询已拥有的购买、逐笔消耗
 */
public class BillingHelper {

	private static final String TAG = "BillingHelper";

	public static final String ITEM_TYPE_INAPP = "inapp";
	public static final String ITEM_TYPE_SUBS = "subs";

	private final Context context;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private BillingClient billingClient;
	private boolean debugLogging = false;

	public interface SetupFinishedListener {
		void onIabSetupFinished(IabResult result);
	}

	public interface QueryInventoryFinishedListener {
		void onQueryInventoryFinished(IabResult result, IabInventory inventory);
	}

	public interface PurchaseListener {
		void onPurchasesHandled(List<IabPurchase> purchases, List<IabResult> results);
	}

	public BillingHelper(Context context) {
		// Only the application context is kept, so an activity passed in is not retained by this
		// helper.
		this.context = context.getApplicationContext();
	}

	public void enableDebugLogging(boolean enable) {
		debugLogging = enable;
	}

	private void logDebug(String msg) {
		if (debugLogging) {
			Logger.debug(TAG, msg);
		}
	}

	/**
	 * 连接商店，结果在主线程交给listener
	 */
	public void startSetup(final SetupFinishedListener listener) {
		logDebug("Starting in-app billing setup.");
		// Purchase updates from the store are only logged; purchases are read through
		// queryPurchases instead.
		billingClient = BillingClient.newBuilder(context).setListener(new PurchasesUpdatedListener() {
			@Override
			public void onPurchasesUpdated(int responseCode, List<BillingPurchase> purchases) {
				logDebug("onPurchasesUpdated: " + responseToString(responseCode));
			}
		}).build();
		billingClient.startConnection(new BillingStateListener() {
			@Override
			public void onBillingSetupFinished(int billingResponseCode) {
				logDebug("Billing setup finished: " + responseToString(billingResponseCode));
				// Code 0 gives the success message; any other code is passed through with a
				// generic setup error message.
				listener.onIabSetupFinished(new IabResult(billingResponseCode,
						billingResponseCode == 0 ? "Setup successful." : "Error setting up in-app billing."));
			}

			@Override
			public void onBillingServiceDisconnected() {
				logDebug("Billing service disconnected.");
			}
		});
	}

	/**
	 * 在后台线程查询库存，listener也在该后台线程被调用
	 */
	public void queryInventory(final QueryInventoryFinishedListener listener) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				IabInventory inventory = new IabInventory();
				IabResult result = queryAllPurchases(inventory);
				listener.onQueryInventoryFinished(result, inventory);
			}
		}).start();
	}

	/**
	 * 在后台线程查询库存，结果在主线程交给listener。库存只含已拥有的购买，商品详情由SkuDetailHelper查询。
	 */
	public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus,
									final QueryInventoryFinishedListener listener) {
		// Both arguments are only logged; they do not change what is queried.
		logDebug("queryInventoryAsync querySkuDetails: " + querySkuDetails + " skus: " + moreSkus);
		new Thread(new Runnable() {
			@Override
			public void run() {
				final IabInventory inventory = new IabInventory();
				final IabResult result = queryAllPurchases(inventory);
				// Posting through mainHandler moves the callback to the main thread after the
				// blocking queries finish.
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onQueryInventoryFinished(result, inventory);
					}
				});
			}
		}).start();
	}

	private IabResult queryAllPurchases(IabInventory inventory) {
		// Subscriptions are queried only after the in-app query succeeds; on failure the first
		// error is returned, and in-app purchases already added stay in the inventory.
		IabResult result = queryPurchases(ITEM_TYPE_INAPP, inventory);
		if (result.isSuccess()) {
			result = queryPurchases(ITEM_TYPE_SUBS, inventory);
		}
		return result;
	}

	private IabResult queryPurchases(String itemType, IabInventory inventory) {
		BillingPurchase.PurchasesResult purchasesResult = billingClient.queryPurchases(itemType);
		int code = purchasesResult.getResponseCode();
		logDebug("queryPurchases(" + itemType + "): " + responseToString(code));
		// Any non-zero code, e.g. 3 (Billing Unavailable in responseToString), returns an error
		// result carrying that code and adds nothing for this type.
		if (code != 0) {
			return new IabResult(code, "Error refreshing inventory (querying owned items).");
		}
		List<BillingPurchase> purchases = purchasesResult.getPurchasesList();
		if (purchases != null) {
			for (BillingPurchase p : purchases) {
				try {
					inventory.addPurchase(new IabPurchase(itemType, p.getOriginalJson(), p.getSignature()));
				} catch (JSONException e) {
					Logger.error(TAG, "bad purchase data: " + p.getOriginalJson());
					// One purchase that cannot be parsed aborts this type with code 6; purchases
					// parsed before it remain in the inventory.
					return new IabResult(6, "Failed to parse purchase data.");
				}
			}
		}
		return new IabResult(0, "Inventory refresh successful.");
	}

	/**
	 * 逐笔消耗购买（订阅不能消耗），全部处理完后把每笔的结果交给listener
	 */
	public void handlePurchases(List<IabPurchase> purchases, PurchaseListener listener) {
		// Results are collected in purchase order, one per purchase; an empty list calls the
		// listener immediately with no results.
		consumeNext(purchases, 0, new ArrayList<IabResult>(), listener);
	}

	private void consumeNext(final List<IabPurchase> purchases, final int index, final List<IabResult> results,
							 final PurchaseListener listener) {
		if (index >= purchases.size()) {
			listener.onPurchasesHandled(purchases, results);
			return;
		}
		final IabPurchase purchase = purchases.get(index);
		// Items that are not inapp, such as subscriptions, get a code 5 result without contacting
		// the store, and the chain moves on at once.
		if (!ITEM_TYPE_INAPP.equals(purchase.itemType)) {
			results.add(new IabResult(5, "Items of type '" + purchase.itemType + "' can't be consumed."));
			consumeNext(purchases, index + 1, results, listener);
			return;
		}
		// The next purchase is started only inside this response, so consumes never overlap.
		billingClient.consumeAsync(purchase.token, new ConsumeResponseListener() {
			@Override
			public void onConsumeResponse(int responseCode, String purchaseToken) {
				logDebug("consume " + purchase.getSku() + ": " + responseToString(responseCode));
				results.add(new IabResult(responseCode, responseCode == 0
						? "Successful consume of sku " + purchase.getSku()
						: "Error consuming sku " + purchase.getSku()));
				consumeNext(purchases, index + 1, results, listener);
			}
		});
	}

	/**
	 * 断开与商店的连接
	 */
	public void dispose() {
		logDebug("Disposing.");
		if (billingClient != null) {
			billingClient.endConnection();
			// Nulled, so a later query or consume needs a new startSetup.
			billingClient = null;
		}
	}

	public static String responseToString(int code) {
		// The index equals the code: e.g. 7 gives "7:Item Already Owned"; -1 has its own text, and
		// 9 or any other value outside 0..8 gives "9:Unknown".
		String[] descriptions = ("0:OK/1:User Canceled/2:Service Unavailable/3:Billing Unavailable/4:Item unavailable/"
				+ "5:Developer Error/6:Error/7:Item Already Owned/8:Item not owned").split("/");
		if (code == -1) {
			return "-1:Service Disconnected";
		}
		if (code < 0 || code >= descriptions.length) {
			return code + ":Unknown";
		}
		return descriptions[code];
	}
}
