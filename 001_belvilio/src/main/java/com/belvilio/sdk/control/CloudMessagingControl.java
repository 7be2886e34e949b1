/*
 * Turns incoming messages into SDK actions: a payment-success report to Adjust, a resubmission of
 * orders through IabResubmitHelper, or a hot-fix download. A message arrives either as extras of
 * the Intent that launched UnlockSplashActivity or as a string map. Both paths log every entry,
 * read the event name from "event_type", and switch on the same three names, logging an error for
 * anything else. Only the map path also counts successful payments in preferences and reports the
 * three- and ten-payment milestones.
 */
package com.belvilio.sdk.control;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilio.UnlockSplashActivity;
import com.belvilio.rely.hotfix.HotFixHelper;
import com.belvilio.sdk.thirdparty.adjust.AdjustEventHelper;
import com.belvilio.sdk.thirdparty.google.helper.IabResubmitHelper;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.ui2.Logger;

import java.util.Map;

public class CloudMessagingControl {
    public static final String TAG = "CloudMessagingControl";

    // Event names
    private interface EventNames {
        /**
         * The event_type value must equal one of these strings exactly, since the switches compare
         * whole strings case-sensitively.
         */
        String EVENT_PAYMENT_SUCCESS = "NumberOfSuccessfulPayment";
        String EVENT_HOT_FIX_DOWN = "StartHotFixDown";
        String EVENT_CONSUME_PRODUCTS = "ConsumeGoogleProducts";
    }

    private interface EventKeys {
        String EVENT_TYPE_KEY = "event_type";
    }

    /**
     * Acts only when the activity's class name equals UnlockSplashActivity's. A subclass or any
     * other screen returns without reading its intent, and an intent without extras does nothing.
     */
    public static void dealMessagingFromIntent(final Activity act) {
        Logger.debug(TAG, "dealMessaging called ");
        if (null == act) {
            return;
        }
        if (!act.getClass().getName().equals(UnlockSplashActivity.class.getName())) {
            Logger.debug(TAG, "dealMessaging called act not UnlockSplashActivity");
            return;
        }
        Intent intent = act.getIntent();
        if (null == intent) {
            return;
        }
        Bundle bundle = intent.getExtras();
        if (bundle != null && bundle.size() > 0) {
            for (String key : bundle.keySet()) {
                Logger.info(TAG, "dealMessaging data -> " + key + " : " + bundle.get(key));
            }
            // A missing event_type becomes "" and lands in the default branch. A missing order_sn
            // likewise becomes "" before it is reported.
            String event = bundle.getString(EventKeys.EVENT_TYPE_KEY, "");
            switch (event) {
                case EventNames.EVENT_PAYMENT_SUCCESS:
                    String orderId = bundle.getString("order_sn", "");
                    Logger.info(TAG, "dealMessaging Event -> " + event + " orderSn:" + orderId);
                    AdjustEventHelper.reportNumberOfSuccessfulPayment(orderId);
                    break;
                case EventNames.EVENT_CONSUME_PRODUCTS:
                    Logger.info(TAG, "dealMessaging Event -> " + event);
                    IabResubmitHelper iabResubmitHelper = new IabResubmitHelper(act);
                    iabResubmitHelper.resubmitOrders();
                    break;
                case EventNames.EVENT_HOT_FIX_DOWN:
                    Logger.info(TAG, "dealMessaging Event -> " + event);
                    HotFixHelper.getInstance().startHotFixDown(act);
                    break;
                default:
                    Logger.error(TAG, "dealMessaging Event no exist");
                    break;
            }
        }
    }

    /**
     * Returns without effect on a null context, a null map or an empty map. A missing event_type
     * becomes "" and reaches the default branch. A missing order_sn is passed on as null, unlike
     * the intent path, which substitutes "".
     */
    public static void dealMessagingFromMap(Context context, Map<String, String> messaging) {
        Logger.debug(TAG, "dealMessaging called ");
        if (null == context || null == messaging || messaging.size() <= 0) {
            return;
        }
        for (String key : messaging.keySet()) {
            Logger.info(TAG, "dealMessaging data -> " + key + " : " + messaging.get(key));
        }
        String event = messaging.get(EventKeys.EVENT_TYPE_KEY);
        if (null == event) {
            event = "";
        }
        switch (event) {
            case EventNames.EVENT_PAYMENT_SUCCESS:
                String orderId = messaging.get("order_sn");
                Logger.info(TAG, "dealMessaging Event -> " + event + " orderSn:" + orderId);
                AdjustEventHelper.reportNumberOfSuccessfulPayment(orderId);

                // The counter lives in preferences and grows by one per payment event, whatever
                // the order id. After the increment, a count of 10 or more sends only the
                // ten-payment event, and a count of 3 to 9 sends the three-payment event. Each
                // later payment repeats the report: payments 3 through 9 each send the three-times
                // event, and payment 10 and every one after send the ten-times event. The new
                // count is saved after the report.
                int successfulPaymentNumber = PrefsUtils.getInt(context, "Successful_Payment_Number", 0);
                successfulPaymentNumber += 1;
                Logger.debug(TAG, "successfulPaymentNumber -> " + successfulPaymentNumber);
                if (successfulPaymentNumber >= 10) {
                    AdjustEventHelper.reportAccumulatedTenTimesSuccessfulPayment();
                } else if (successfulPaymentNumber >= 3) {
                    AdjustEventHelper.reportAccumulatedThreeTimesSuccessfulPayment();
                }
                PrefsUtils.putInt(context, "Successful_Payment_Number", successfulPaymentNumber);
                break;
            case EventNames.EVENT_CONSUME_PRODUCTS:
                Logger.info(TAG, "dealMessaging Event -> " + event);
                // This path passes a plain Context, so resubmission and the hot-fix download run
                // here without an Activity.
                IabResubmitHelper iabResubmitHelper = new IabResubmitHelper(context);
                iabResubmitHelper.resubmitOrders();
                break;
            case EventNames.EVENT_HOT_FIX_DOWN:
                Logger.info(TAG, "dealMessaging Event -> " + event);
                HotFixHelper.getInstance().startHotFixDown(context);
                break;
            default:
                Logger.error(TAG, "dealMessaging Event no exist");
                break;
        }
    }
}
