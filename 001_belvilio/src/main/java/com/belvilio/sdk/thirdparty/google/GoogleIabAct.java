/*
 * Runs one Google purchase inside its own activity. start parks the order, order id and callback
 * in static fields and launches the activity. onCreate takes them, clears the fields, and starts a
 * subscription or in-app purchase through IabHelper. The outcome of that purchase closes the
 * activity and is passed to PayCallback.
 */
package com.belvilio.sdk.thirdparty.google;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.thirdparty.google.helper.callback.PayCallback;
import com.belvilio.sdk.thirdparty.google.helper.model.GoogleOrder;
import com.belvilio.sdk.thirdparty.google.play.iab.IabHelper;
import com.belvilio.sdk.ui2.Logger;

/**
 * 承载一次Google购买的透明Activity：购买结束后把结果交给PayCallback并关闭
 */
public class GoogleIabAct extends Activity {

    private static final String TAG = "GoogleIabAct";

    /**
     * Static hand-off slots: only one purchase can be pending, and a second start before onCreate
     * overwrites the first.
     */
    private static GoogleOrder pendingOrder;
    private static String pendingOrderId;
    private static PayCallback pendingCallback;

    public static void start(Context context, GoogleOrder order, String orderId, PayCallback callback) {
        pendingOrder = order;
        pendingOrderId = orderId;
        pendingCallback = callback;
        Intent intent = new Intent(context, GoogleIabAct.class);
        // NEW_TASK is needed because the context passed in may not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final GoogleOrder order = pendingOrder;
        final PayCallback callback = pendingCallback;
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.orderId = pendingOrderId;
        orderInfo.thirdGoodsId = order.getSku();
        // Cleared after copying into locals, so a later start is not mixed with this purchase.
        pendingOrder = null;
        pendingOrderId = null;
        pendingCallback = null;
        Logger.debug(TAG, "purchase " + order.getSku() + " order " + orderInfo.orderId);

        UnlockInterface.Callback<String> purchaseCallback = new UnlockInterface.Callback<String>() {
            @Override
            public void onSuccess(String data) {
                // Each outcome finishes the activity before calling back; the success data string
                // is not forwarded.
                finish();
                callback.onSuccess();
            }

            @Override
            public void onFail(int code, String message) {
                finish();
                callback.onError(new ErrorCodes.SdkError(code, message));
            }

            @Override
            public void onCancel() {
                finish();
                callback.onCancel();
            }
        };
        // Only "subs" goes to purchaseSubs; "inapp" and any other value use purchaseInApp.
        if ("subs".equals(order.getBillingType())) {
            IabHelper.getInstance().purchaseSubs(this, orderInfo, orderInfo.orderId, purchaseCallback);
        } else {
            IabHelper.getInstance().purchaseInApp(this, orderInfo, orderInfo.orderId, purchaseCallback);
        }
    }
}
