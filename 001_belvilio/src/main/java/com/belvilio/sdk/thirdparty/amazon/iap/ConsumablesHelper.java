/*
 * Wraps Amazon's PurchasingService behind one lazily created shared instance. init registers a
 * ConsumablesPurchasingListener with the application context and must run before purchase or
 * onResume, so that their asynchronous responses have a receiver. purchase starts a purchase for
 * one SKU, onResume requests user data and purchase updates, and consumePurchase reports a receipt
 * as fulfilled directly.
 */
package com.belvilio.sdk.thirdparty.amazon.iap;

import android.content.Context;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.Receipt;
import com.belvilio.sdk.ui2.Logger;

public class ConsumablesHelper {

    private static final String TAG = "IapConsumablesHelper";
    private static ConsumablesHelper instance;

    private ConsumablesHelper() {
    }

    public static ConsumablesHelper getInstance() {
        if (null == instance) {
            synchronized (ConsumablesHelper.class) {
                if (null == instance) {
                    instance = new ConsumablesHelper();
                }
            }
        }
        return instance;
    }

    public void init(Context context) {
        Logger.info(TAG,
                "Amazon PurchasingService -> SDK_VERSION : 2.0.76.4");
        // A null context returns before registering, so later service calls have no listener from
        // here.
        if (context == null) {
            return;
        }
        Logger.info(TAG, "init: registering PurchasingListener");
        PurchasingListener pl = new ConsumablesPurchasingListener();

        PurchasingService.registerListener(context.getApplicationContext(), pl);

        Logger.error(TAG, "IS_SANDBOX_MODE:" + PurchasingService.IS_SANDBOX_MODE, true);
    }

    public void consumePurchase(Receipt receipt) {
        Logger.info(TAG, "consumePurchase: consuming 1 orange");
        // Marks the receipt fulfilled so the service treats the consumable as delivered.
        PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                FulfillmentResult.FULFILLED);
    }

    public void purchase(String amazonPurchaseSku) {
        Logger.info(TAG, "doPurchase amazon_purchase_sku => " + amazonPurchaseSku);
        PurchasingService.purchase(amazonPurchaseSku);
    }

    public void onStart() {
        Logger.info(TAG,
                "onStart: call getProductData for skus");
    }


    public void onResume() {
        Logger.error(TAG,
                "onResume: call getUserData");
        PurchasingService.getUserData();
        Logger.error(TAG,
                "onResume: getPurchaseUpdates");
        // Passing false asks only for updates since the last sync rather than the full purchase
        // history.
        PurchasingService.getPurchaseUpdates(false);

    }

    public void release() {
    }
}
