/*
 * Wraps Google Play services sign-in, availability checks and purchases behind a lazily created
 * singleton. init and the account and availability methods first pass a frame of the current stack
 * to isClassRun, which is overridden with a fixed list of Play services class names. When that
 * check fails, they return false, do nothing, or report GOOGLE_PLAY_MISSING_FRAME to the callback;
 * the purchase methods skip this check. Login and logout delegate to GoogleLoginAct. Purchases go
 * to IabHelper or, for the deprecated startPay, to GoogleIabAct.
 */
package com.belvilio.sdk.thirdparty.google;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;

import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.belvilio.UnlockInterface;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.data.request.Goods;
import com.belvilio.sdk.thirdparty.google.helper.IabResubmitHelper;
import com.belvilio.sdk.thirdparty.google.helper.PayResultHandler;
import com.belvilio.sdk.thirdparty.google.helper.callback.PayCallback;
import com.belvilio.sdk.thirdparty.google.helper.model.GoogleOrder;
import com.belvilio.sdk.thirdparty.google.play.iab.IabHelper;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;

import org.json.JSONException;
import org.json.JSONObject;

public class GoogleApi extends ClassRunChecker {
    /**
     * 日志TAG
     */
    public static final String TAG = "GoogleApi";

    /**
     * Created on the first getInstance call; the null check repeats inside the class lock so that
     * racing threads build only one instance.
     */
    private static GoogleApi instance;

    private GoogleApi() {
        // Singleton
    }

    public static GoogleApi getInstance() {
        if (instance == null) {
            synchronized (GoogleApi.class) {
                if (instance == null) {
                    instance = new GoogleApi();
                }
            }
        }
        return instance;
    }

    @Override
    public void init(Context context) {
        // The base class gets the context before the check, so it is initialized even when the
        // Play services check fails.
        super.init(context);
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }
        if (context != null) {
            // This runs only with a non-null context: pending orders are resubmitted through
            // IabResubmitHelper first, then PayResultHandler.startResend is called.
            new IabResubmitHelper(context).resubmitOrders();
            PayResultHandler.startResend(context);
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement element, String... classNames) {
        // The classNames argument is ignored; the superclass always receives this fixed list of
        // Play services class names.
        return super.isClassRun(element,
                                "com.google.android.gms.ads.identifier.AdvertisingIdClient",
                                "com.google.android.gms.analytics.AnalyticsService",
                                "com.google.android.gms.analytics.GoogleAnalytics",
                                "com.google.android.gms.auth.api.Auth",
                                "com.google.android.gms.auth.api.phone.SmsRetrieverClient",
                                "com.google.android.gms.auth.GoogleAuthUtil",
                                "com.google.android.gms.common.GoogleApiAvailability",
                                "com.google.android.gms.common.GoogleApiAvailabilityLight",
                                "com.google.android.gms.gcm.GcmNetworkManager",
                                "com.google.android.gms.iid.MessengerCompat",
                                "com.google.android.gms.location.DetectedActivity",
                                "com.google.android.gms.internal.measurement.zzwm",
                                "com.google.android.gms.location.places.PlaceReport",
                                "com.google.android.gms.stats.WakeLock",
                                "com.google.android.gms.tagmanager.PreviewActivity",
                                "com.google.android.gms.tasks.Task");
    }

    /**
     * 检查是否登录过谷歌账户
     */
    public boolean isLogin(Context context) {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return false;
        }
        // The answer comes from GoogleLoginAct; a failed caller check returns false without asking
        // it.
        boolean isLogin = GoogleLoginAct.isLogin(context);
        Logger.debug(TAG, "isLogin() " + isLogin);
        return isLogin;
    }

    public boolean isPlayServicesAvailable(final Activity activity) {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return false;
        }

        GoogleApiAvailability aPI = GoogleApiAvailability.getInstance();
        // The status code decides the outcome. SUCCESS returns true, while missing, out-of-date or
        // disabled services show Google's error dialog. Any other code shows a toast, and every
        // non-success path returns false.
        int statusCode = aPI.isGooglePlayServicesAvailable(activity);
        Logger.info("Google PlayServices Available Code = " + statusCode, true);
        if (ConnectionResult.SUCCESS == statusCode) {
            return true;
        }
        if (ConnectionResult.SERVICE_MISSING == statusCode ||
                ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED == statusCode ||
                ConnectionResult.SERVICE_DISABLED == statusCode) {
            // The GOOGLE_PLAY_OUT_OF_DATE code serves as the dialog's request code, and cancelling
            // the dialog shows that same code and message as a toast.
            Dialog errorDialog = aPI.getErrorDialog(activity,
                               statusCode,
                               ErrorCodes.GOOGLE_PLAY_OUT_OF_DATE.getCode(),
                               new DialogInterface.OnCancelListener() {
                                   @Override
                                   public void onCancel(DialogInterface dialog) {
                                       ToastUtils.showText(activity,
                                                           ErrorCodes.GOOGLE_PLAY_OUT_OF_DATE.getCode() + " : "
                                                                   + ErrorCodes.GOOGLE_PLAY_OUT_OF_DATE
                                                                   .getMessage());
                                   }
                               });
            // getErrorDialog may return null, in which case nothing is shown but false is still
            // returned.
            if (errorDialog != null) {
                errorDialog.show();
            }
        } else {
            ToastUtils.showText(activity,
                                ErrorCodes.GOOGLE_PLAY_OUT_OF_DATE.getCode() + " : " + ErrorCodes.GOOGLE_PLAY_OUT_OF_DATE
                                        .getMessage());
        }
        return false;
    }

    /**
     * 登出谷歌账户
     */
    public void logOut(Context context) {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }
        Logger.debug(TAG, "logOut() ");
        // Sign-out is handled by GoogleLoginAct; a failed caller check returns silently, since
        // there is no callback to notify.
        GoogleLoginAct.logOut(context);
    }

    /**
     * 快速登录谷歌账户
     */
    public void quickLogin(Context context, Unlock.SdkCallback<GoogleSignInAccount> callback) {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            // Unlike the null-argument path below, a failed caller check still reports
            // GOOGLE_PLAY_MISSING_FRAME when a callback was given.
            if (callback != null) {
                callback.onError(ErrorCodes.GOOGLE_PLAY_MISSING_FRAME);
            }
            return;
        }
        Logger.debug(TAG, "quickLogin() called in the thread " + Thread.currentThread().getId());
        // With a null context or callback, the call only logs an error and no callback is ever
        // invoked.
        if (context == null || callback == null) {
            Logger.error(TAG, "quickLogin() called with null arguments");
            return;
        }

        // quickLogin and startLogin reach the same GoogleLoginAct.start and differ only in this
        // boolean: true here, false in startLogin.
        GoogleLoginAct.start(context, callback, true);
    }

    /**
     * 内购buy
     *
     * @param googlePayCallback 支付结果回调
     */
    public void startInAppBuy(Activity activity,
                              final Goods.GoodsItem goodsItem,
                              final OrderInfo signedOrderInfo,
                              final UnlockInterface.Callback<String> googlePayCallback) {

        // There is no caller check here. signedOrderInfo must be non-null: its orderId is the
        // purchase's developer payload.
        IabHelper.getInstance().purchaseInApp(activity, signedOrderInfo, signedOrderInfo.orderId, googlePayCallback);
    }

    /**
     * 登录谷歌账户
     */
    public void startLogin(Context context, Unlock.SdkCallback<GoogleSignInAccount> callback) {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            if (callback != null) {
                callback.onError(ErrorCodes.GOOGLE_PLAY_MISSING_FRAME);
            }
            return;
        }
        Logger.debug(TAG, "startLogin() called in the thread " + Thread.currentThread().getId());
        if (context == null || callback == null) {
            Logger.error(TAG, "startLogin() called with null arguments");
            return;
        }

        GoogleLoginAct.start(context, callback, false);
    }

    /**
     * 内购统一入口
     */
    @Deprecated
    public void startPay(final Activity activity,
                         final Goods.GoodsItem goodsItem,
                         final OrderInfo signedOrderInfo,
                         final UnlockInterface.Callback<String> callback) {

        // The billing type comes from goodsItem and the third-party goods ID from the signed
        // order; together they form the GoogleOrder, while the order ID is passed separately. Only
        // the activity's application context is handed on.
        String billingType = goodsItem.getBillingType();
        GoogleOrder googleOrder = new GoogleOrder(billingType, signedOrderInfo.thirdGoodsId);

        GoogleIabAct.start(activity.getApplicationContext(), googleOrder, signedOrderInfo.orderId, new PayCallback() {
            @Override
            public void onSuccess() {
                // On success the callback receives a JSON string with pay_type fixed to google
                // plus cp_trade_sn, ext_data, third_goods_id and goods_id from the signed order. A
                // JSONException is only printed, and any fields already added are still sent.
                JSONObject result = new JSONObject();
                try {
                    result.put("pay_type", "google");
                    result.put("cp_trade_sn", signedOrderInfo.cpTradeSn);
                    result.put("ext_data", signedOrderInfo.extData);
                    result.put("third_goods_id", signedOrderInfo.thirdGoodsId);
                    result.put("goods_id", signedOrderInfo.goodsId);
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                callback.onSuccess(result.toString());
                Logger.info("GoogleIabAct.start onSuccess");
            }

            @Override
            public void onError(ErrorCodes.SdkError errorCode) {
                // The SdkError is flattened into its code and message for the callback's onFail.
                callback.onFail(errorCode.getCode(), errorCode.getMessage());
                Logger.error("GoogleIabAct.start onError");
            }

            @Override
            public void onCancel() {
                // Cancellation is passed straight through, with no payload, before logging.
                callback.onCancel();
                Logger.info("GoogleIabAct.start onCancel");
            }
        });
    }

    /**
     * 订阅buy
     *
     * @param googlePayCallback 支付结果回调
     */
    public void startSubsBuy(Activity activity,
                             final Goods.GoodsItem goodsItem,
                             final OrderInfo signedOrderInfo,
                             final UnlockInterface.Callback<String> googlePayCallback) {

        // This mirrors startInAppBuy but routes to IabHelper's subscription purchase.
        // signedOrderInfo must be non-null because its orderId is read here, and no caller check
        // is made.
        IabHelper.getInstance().purchaseSubs(activity, signedOrderInfo, signedOrderInfo.orderId, googlePayCallback);
    }
}
