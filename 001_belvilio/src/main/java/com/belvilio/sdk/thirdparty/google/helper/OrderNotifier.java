/*
 * Sends pay results to the SDK server through HttpUtils and reports the outcome. notifySdkServer
 * posts an OrderRecord. If the ServerResponse fails, it files an OrderNotice carrying the server's
 * error through notifyFailure; if it succeeds, it logs a pay event. logPayEvent fetches goods info
 * for the cno in the background. When the amount parses as a number above zero, it passes the
 * amount to FacebookApi's pay event logger.
 */
package com.belvilio.sdk.thirdparty.google.helper;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.Goods.GoodsInfo;
import com.belvilio.sdk.data.request.Goods.GoodsQuery;
import com.belvilio.sdk.data.request.Goods.OrderNotice;
import com.belvilio.sdk.data.request.Goods.OrderRecord;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.task.BackgroundTask;
import com.belvilio.sdk.task.Task;
import com.belvilio.sdk.task.TaskCallback;
import com.belvilio.sdk.thirdparty.facebook.FacebookApi;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.ui2.Logger;

import java.util.Currency;
import java.util.Locale;

public class OrderNotifier {

    /**
     * Returns false for a null record without making any request; PayResultHandler uses the
     * returned boolean to decide whether to delete the stored result.
     */
    public static boolean notifySdkServer(Context context, OrderRecord record) {

        if (record == null) {
            return false;
        }

        String response = HttpUtils.request(record);
        ServerResponse result = new ServerResponse(response);

        if (!result.isSuccess()) {
            Logger.error("notifySDKServer -> notify fail");
            // The failure notice is sent on this same thread, so a failed send costs two requests
            // before returning.
            notifyFailure(context, record, result.getError());
        } else {
            Logger.info("notifySDKServer -> notify success");
            logPayEvent(context, record.getCno());
        }

        return result.isSuccess();
    }

    /**
     * Builds an OrderNotice from the record's cno, original JSON and signature, plus the error
     * code as a decimal string (for example -6003 becomes "-6003"). Returns whether the server
     * answered with success. Neither argument is null-checked.
     */
    public static boolean notifyFailure(Context context, OrderRecord payResult, SdkError sdkError) {

        boolean result = false;
        String response = HttpUtils.request(new OrderNotice(context,
                payResult.getCno(),
                payResult.getOriginalJson(),
                payResult.getSignature(),
                sdkError.getCode() + "",
                sdkError.getMessage()));

        ServerResponse loginResult = new ServerResponse(response);
        result = loginResult.isSuccess();

        return result;
    }

    /**
     * Skips a null context or empty cno; the goods query runs on a BackgroundTask, so
     * notifySdkServer returns without waiting for it.
     */
    private static void logPayEvent(final Context context, final String cno) {
        if (context == null || TextUtils.isEmpty(cno)) {
            return;
        }
        new BackgroundTask<String>().execute(new Task() {
            public String fetchGoodsInfo() {
                return HttpUtils.request(new GoodsQuery(context, cno));
            }

            @Override
            public Object run() {
                return fetchGoodsInfo();
            }
        }, new TaskCallback<String>() {
            @Override
            public void onCancelled() {

            }

            @Override
            public void onResult(String responsData) {
                if (TextUtils.isEmpty(responsData)) {
                    return;
                }
                GoodsInfo goodsInfo = new GoodsInfo(responsData);
                if (goodsInfo.isSuccess()) {
                    String third_goods_id = goodsInfo.getThirdGoodsId();
                    String amount = goodsInfo.getAmount();
                    String amount_type = goodsInfo.getAmountType();
                    Logger.debug("payEventLogger -> third_goods_id:" + third_goods_id
                            + " amount:" + amount
                            + " amount_type:" + amount_type);
                    // An empty amount, one that fails to parse, or one of zero or less logs
                    // nothing. For example "0.99" is logged as 0.99 in USD, because the currency
                    // is fixed by Locale.US whatever amount_type holds.
                    if (!TextUtils.isEmpty(amount)) {
                        try {
                            double amount_coust = 0;
                            amount_coust = Double.parseDouble(amount);
                            Bundle parameters = new Bundle();
                            parameters.putString("third_goods_id", third_goods_id);
                            parameters.putString("amount", amount);
                            parameters.putString("amount_type", amount_type);
                            if (amount_coust > 0) {
                                FacebookApi.getInstance().eventsLogger_PAY_IN_SDK(context, amount_coust, Currency.getInstance(Locale.US), parameters);
                            }
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                            Logger.error("Double.parseDouble(amount) NumberFormatException e = " + e.toString());
                        }
                    }
                }
            }
        });
    }
}
