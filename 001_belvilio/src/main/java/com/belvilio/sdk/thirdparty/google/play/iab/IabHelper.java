/*
 * Drives one Google Play purchase for an order and reports the outcome through an
 * UnlockInterface.Callback. purchaseInApp and purchaseSubs choose the product type, and
 * purchaseInAppFlow connects a BillingClient. Once setup reports 0, verifyPurchases looks for an
 * owned purchase of orderInfo.thirdGoodsId. If it finds one, handleOwnedPurchase records and
 * consumes it before launchBillingFlow runs. The flow's result comes back through the
 * PurchasesUpdatedListener registered on the client, and every callback goes through the notify
 * methods, which post to the activity's UI thread.
 */
package com.belvilio.sdk.thirdparty.google.play.iab;

import android.app.Activity;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.data.request.Goods;
import com.belvilio.sdk.thirdparty.google.helper.PayResultDb;
import com.belvilio.sdk.thirdparty.google.helper.PayResultHandler;
import com.belvilio.sdk.thirdparty.google.helper.PendingOrderDb;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingClient;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingFlowParams;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingPurchase;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingStateListener;
import com.belvilio.sdk.thirdparty.google.play.iab.api.ConsumeResponseListener;
import com.belvilio.sdk.thirdparty.google.play.iab.api.PurchasesUpdatedListener;
import com.belvilio.sdk.ui2.Logger;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps no per-purchase state. Each purchase builds its own BillingClient, so everything about it
 * travels through method arguments and the anonymous listeners.
 */
public class IabHelper {

    private static IabHelper instance;

    private final String tag = "IabHelper";

    private IabHelper() {
    }

    /**
     * Double-checked lazy creation: the class lock is taken only while the instance is still null.
     */
    public static IabHelper getInstance() {
        if(instance == null) {
            synchronized (IabHelper.class) {
                if(instance == null) {
                    instance = new IabHelper();
                }
            }
        }
        return instance;
    }


    /**
     * The sku argument is not the product id here. It is passed on as the cno that
     * launchBillingFlow stores in PendingOrderDb and hands to billingClient.launchBillingFlow, and
     * the listener compares it with each returned purchase's developer payload. The product id
     * comes from orderInfo.thirdGoodsId.
     */
    private void purchaseInAppFlow(final Activity activity, final OrderInfo orderInfo, final String sku, final String skuType, final UnlockInterface.Callback<String> callback) {
        final BillingClient client = BillingClient.newBuilder(activity).setListener(new PurchasesUpdatedListener() {
            @Override public void onPurchasesUpdated(int responseCode, @Nullable List<BillingPurchase> purchases) {
                // Success needs code 0 with a non-null list, and only purchases whose developer
                // payload equals sku count. Other entries are logged and ignored, and each match
                // fires notifySuccess, so two matching entries call onSuccess twice.
                if (responseCode == 0 && purchases != null) {
                    for (BillingPurchase purchase : purchases) {
                        Logger.info(tag, "purchase -> " + purchase.toString());
                        if(sku.equals(purchase.getDeveloperPayload())) {
                            notifySuccess(activity, orderInfo, callback);
                        }
                    }
                } else if (responseCode == 1) {
                    notifyCancel(activity, callback);
                } else {
                    Logger.error(tag, "buyInapp purchases fail");
                    notifyError(activity, new ErrorCodes.SdkError(responseCode, "buyInapp purchases fail"), callback);
                }
            }
        }).build();

        // The purchase work starts only after setup reports 0. Any other setup code ends the
        // purchase with onFail carrying that code.
        client.startConnection(new BillingStateListener() {
            @Override public void onBillingSetupFinished(int billingResponseCode) {
                if(billingResponseCode == 0) {
                    Logger.info(tag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    verifyPurchases(activity, client, orderInfo, sku, skuType, callback);
                } else {
                    Logger.error(tag, "startConnection -> onBillingSetupFinished billingResponseCode: " + billingResponseCode);
                    notifyError(activity, new ErrorCodes.SdkError(billingResponseCode, "buyInapp billing setup fail"), callback);
                }
            }

            // A disconnect is only logged, and no callback fires from this path.
            @Override public void onBillingServiceDisconnected() {
                Logger.info(tag, "startConnection -> onBillingServiceDisconnected ");
            }
        });
    }

    /**
     * Posts onFail to the UI thread. error must be non-null because the log line reads it before
     * the check.
     */
    private void notifyError(final Activity activity, final ErrorCodes.SdkError error, final UnlockInterface.Callback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.error(tag, "onError() State:" + error.getCode() + " Msg:" + error.getMessage());
                if(callback != null && error != null) {
                    callback.onFail(error.getCode(), error.getMessage());
                }
            }
        });
    }

    /**
     * Builds the success JSON on the UI thread after a one-second pause. pay_type is always
     * google, and the order fields are added only for a non-null orderInfo, so a null orderInfo
     * yields just {"pay_type":"google"}.
     */
    private void notifySuccess(final Activity activity, final OrderInfo orderInfo, final UnlockInterface.Callback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.info(tag, "onSuccess() Sku:" + (orderInfo != null ? orderInfo.thirdGoodsId : ""));
                try {Thread.sleep(1000);} catch (InterruptedException e) {e.printStackTrace();}
                if (callback != null) {
                    JSONObject obj = new JSONObject();
                    try {
                        obj.put("pay_type","google");
                        if (orderInfo != null) {
                            obj.put("cp_trade_sn", orderInfo.cpTradeSn);
                            obj.put("ext_data", orderInfo.extData);
                            obj.put("third_goods_id", orderInfo.thirdGoodsId);
                            obj.put("goods_id", orderInfo.goodsId);
                        }
                    } catch (JSONException e) {e.printStackTrace();}
                    callback.onSuccess(obj.toString());
                }
            }
        });
    }

    private void notifyCancel(final Activity activity, final UnlockInterface.Callback<String> callback) {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Logger.debug(tag, "onCancel() called in thread " + Thread.currentThread().getId());
                if (callback != null) {
                    callback.onCancel();
                }

            }
        });
    }

    /**
     * Runs inside the setup callback. Only code 0 with a non-null list is searched. Any other
     * code, a null list, or no purchase whose sku equals orderInfo.thirdGoodsId falls through to a
     * fresh billing flow. orderInfo must be non-null, since thirdGoodsId is read on every path.
     */
    private void verifyPurchases(final Activity activity, BillingClient billingClient, final OrderInfo orderInfo, final String sku, final String skuType, final UnlockInterface.Callback<String> callback) {
        BillingPurchase.PurchasesResult purchasesResult = billingClient.queryPurchases(skuType);
        Logger.info(tag, "PurchasesResult -> ResponseCode : " + purchasesResult.getResponseCode());
        if(purchasesResult.getResponseCode() == 0) {
            List<BillingPurchase> purchases = purchasesResult.getPurchasesList();
            if(purchases != null ) {
                boolean isExist = false;
                // The first owned purchase with the matching sku is handed over and the loop
                // stops. The early return leaves the launch to handleOwnedPurchase's consume
                // callback.
                for (BillingPurchase purchase : purchases) {
                    Logger.info(tag, "purchase : " + purchase.toString() + " " + orderInfo.thirdGoodsId);
                    if(purchase.getSku().equals(orderInfo.thirdGoodsId)) {
                        Logger.error(tag, "purchase.getSku : " + purchase.getSku());
                        isExist = true;
                        handleOwnedPurchase(activity, billingClient, purchase, orderInfo.thirdGoodsId, skuType, sku, callback);
                        break;
                    }
                }
                if(isExist) {
                    return;
                }
            }
        }
        launchBillingFlow(activity, billingClient, orderInfo.thirdGoodsId, skuType, sku, callback);
    }


    /**
     * Here sku is the product id and cno is the caller's sku argument. The owned purchase is keyed
     * by its developer payload and logged to the SD card. If PayResultDb does not list that
     * payload as paid, an OrderRecord holding the original JSON and signature is stored and a
     * resend starts. The purchase is consumed either way.
     */
    private void handleOwnedPurchase(final Activity activity, @NonNull final BillingClient billingClient, BillingPurchase oldPurchase,
                               final String sku, final String skuType, final String cno, final UnlockInterface.Callback<String> callback) {
        Logger.info("notifyNoConsumePurchaseToSdkServer() is called");
        String developerPayload = oldPurchase.getDeveloperPayload();
        Logger.info("notifyNoConsumePurchaseToSdkServer() Purchase -> DeveloperPayload: " + developerPayload);
        SdCardFileHelper.saveGoogleOrder(activity.getApplicationContext(), developerPayload, "G-OrderId = " + oldPurchase.getOrderId() + " G-ProductId = " + oldPurchase.getSku());
        PayResultDb dbHelper = new PayResultDb(activity.getApplicationContext());
        boolean isOk = dbHelper.isOrderPaid(developerPayload);
        if(!isOk) {
            // Store the unconsumed order and let it be resent to the server
            Logger.info("notify OffOrder To SDK Server");
            String originalJson = oldPurchase.getOriginalJson();
            String signature = oldPurchase.getSignature();
            final Goods.OrderRecord orderRecord = new Goods.OrderRecord(activity.getApplicationContext(), developerPayload, originalJson, signature);
            PendingOrderDb pendingDb = new PendingOrderDb(activity.getApplicationContext());
            // The payload's pending entry is removed before the result row is inserted, so the
            // order is held in PayResultDb instead of PendingOrderDb.
            pendingDb.deleteCno(developerPayload);
            dbHelper.insertResult(orderRecord);

            PayResultHandler.startResend(activity.getApplicationContext());
        }

        // A non-zero consume code ends the purchase with onFail and launches no new flow. On 0 the
        // cno is recorded as pending and the flow starts for the same product.
        billingClient.consumeAsync(oldPurchase.getPurchaseToken(), new ConsumeResponseListener() {
            @Override
            public void onConsumeResponse(int responseCode, String token) {
                if(responseCode == 0) {
                    PendingOrderDb pendingDb = new PendingOrderDb(activity.getApplicationContext());
                    pendingDb.insertCno(cno);
                    launchBillingFlow(activity, billingClient, sku, skuType, cno, callback);
                } else {
                    notifyError(activity, new ErrorCodes.SdkError(responseCode, "buyInapp consumeAsync fail"), callback);
                }
            }
        });
    }

    /**
     * Records cno in PendingOrderDb before launching, so it is stored even if no flow result
     * arrives. Only the launch code is checked here. On 0 nothing is reported yet and the outcome
     * arrives through the PurchasesUpdatedListener; any other code goes straight to onFail.
     */
    private void launchBillingFlow(final Activity activity, @NonNull final BillingClient billingClient, String sku, final String skuType, String cno, final UnlockInterface.Callback<String> callback) {
        PendingOrderDb pendingDb = new PendingOrderDb(activity.getApplicationContext());
        pendingDb.insertCno(cno);
        BillingFlowParams flowParams = BillingFlowParams.newBuilder()
                .setSku(sku)
                .setType(skuType)
                .build();
        int responseCode = billingClient.launchBillingFlow(activity, flowParams, cno);
        Logger.info(tag, "launchBillingFlow -> responseCode : " + responseCode);
        if (responseCode != 0) {
            notifyError(activity, new ErrorCodes.SdkError(responseCode, "buyInapp launch billing flow fail"), callback);
        }
    }

    /**
     * Entry point for one-time products. sku is forwarded unchanged as the order tag used in
     * purchaseInAppFlow.
     */
    public void purchaseInApp(final Activity activity, final OrderInfo orderInfo, final String sku, final UnlockInterface.Callback<String> callback) {
        purchaseInAppFlow(activity, orderInfo, sku, "inapp", callback);
    }

    /**
     * Same flow with the type set to subs, so verifyPurchases looks among owned subscriptions.
     */
    public void purchaseSubs(final Activity activity, final OrderInfo orderInfo, final String sku, final UnlockInterface.Callback<String> callback) {
        purchaseInAppFlow(activity, orderInfo, sku, "subs", callback);
    }
}
