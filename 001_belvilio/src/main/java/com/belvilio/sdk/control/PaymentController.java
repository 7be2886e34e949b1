/*
 * Places a Google Play purchase in two steps. First a pay.order request, built from the game's
 * OrderInfo, runs in a BackgroundTask. Its reply, parsed as a GoodsItem, then decides whether to
 * stop with an error or hand off to GoogleApi. The server order number is written back into the
 * caller's OrderInfo before the purchase starts, so the Google flow receives it. The game's
 * callback gets the failure, the cancellation, or whatever GoogleApi passes on.
 */
package com.belvilio.sdk.control;

import android.app.Activity;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.data.request.Goods;
import com.belvilio.sdk.task.BackgroundTask;
import com.belvilio.sdk.task.Task;
import com.belvilio.sdk.task.TaskCallback;
import com.belvilio.sdk.thirdparty.google.GoogleApi;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.HttpUtils;

/**
 * Google支付：先向SDK服务器下单取得订单号，再按商品的计费类型发起Google Play购买
 */
public class PaymentController {

    private static final String TAG = "PaymentController";

    public static void pay(final Activity activity, final OrderInfo orderInfo,
                           final UnlockInterface.Callback<String> callback) {
        Logger.debug(TAG, "pay() called");
        new BackgroundTask<String>().execute(new Task<String>() {
            @Override
            public String run() {
                return HttpUtils.request(new Goods.OrderRequest(activity, orderInfo));
            }
        }, new TaskCallback<String>() {
            @Override
            public void onResult(String result) {
                // isValid needs a success state and a data object. An empty reply, bad JSON, a
                // failure state or non-object data all end here, with the state (or the
                // response-null default) as the error code.
                Goods.GoodsItem goodsItem = new Goods.GoodsItem(result);
                if (!goodsItem.isValid()) {
                    ErrorCodes.SdkError error = goodsItem.getError();
                    Logger.error(TAG, "pay.order fail -> " + error.getCode() + " " + error.getMessage());
                    callback.onFail(error.getCode(), error.getMessage());
                    return;
                }
                orderInfo.orderId = goodsItem.getOrderId();
                // Only an exact "subs" takes the subscription flow. A missing type already
                // defaults to "inapp" in GoodsItem, and any other value also goes to the in-app
                // flow.
                if ("subs".equals(goodsItem.getBillingType())) {
                    GoogleApi.getInstance().startSubsBuy(activity, goodsItem, orderInfo, callback);
                } else {
                    GoogleApi.getInstance().startInAppBuy(activity, goodsItem, orderInfo, callback);
                }
            }

            @Override
            public void onCancelled() {
                callback.onCancel();
            }
        });
    }
}
