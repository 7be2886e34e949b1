/*
 * Fetches the translation service URL and subscription key on a background thread, stores them in
 * SdkConstants' static fields, and reports the outcome to the listener saved by init.
 * translateText passes the strings straight to MicrosoftTranslateHelper and turns a synchronous
 * exception into a failure callback.
 */
package com.belvilio.sdk.control;

import android.content.Context;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ConfigRequests.TranslateConfigResponse;
import com.belvilio.sdk.data.request.ConfigRequests.TranslateRequest;
import com.belvilio.sdk.thirdparty.translate.MicrosoftTranslateHelper;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.ui2.Logger;

public class TranslateControl {

    public static final String TAG = "TranslateControl";

    /**
     * Shared by all calls: a later init replaces it, so a request started earlier that finishes
     * later reports to the newest listener.
     */
    private static UnlockInterface.InitListener initListener = null;

    public static void requestTranslateApiInfo(final Context context) {
        Logger.debug(TAG, "TranslateControl.getTranslateApiInfo() start do");
        // Each call starts its own thread and does the request, the parsing and the field writes
        // in order on it; two overlapping calls both write the SdkConstants fields, and whichever
        // finishes last decides them.
        new Thread(new Runnable() {
            @Override
            public void run() {
                TranslateRequest translateRequest = new TranslateRequest(context);
                String result = HttpUtils.request(translateRequest);
                TranslateConfigResponse translateConfigResponse = new TranslateConfigResponse(result);
                boolean available = translateConfigResponse.isSuccess();
                if (available) {
                    SdkConstants.TRANSLATE_API_URL = translateConfigResponse.getTranslateApiUrl();
                    SdkConstants.TRANSLATE_SUBSCRIPTION_KEY = translateConfigResponse.getSubscriptionKey();

                        Logger.info(TAG, "Translate Init Success , onAvailable = true", true);
                }else {
                    // On failure both values are reset to empty strings rather than kept from an
                    // earlier success.
                    SdkConstants.TRANSLATE_API_URL = "";
                    SdkConstants.TRANSLATE_SUBSCRIPTION_KEY = "";
                    Logger.info(TAG, "TranslateApiInfo -> ApiUrl:" + SdkConstants.TRANSLATE_API_URL + " SubscriptionKey:" + SdkConstants.TRANSLATE_SUBSCRIPTION_KEY);

                    Logger.error(TAG, "Translate Init Fail , onAvailable = false", true);
                }

                // onAvailable runs on this worker thread, not the main thread, so the listener has
                // to switch threads itself before touching views.
                if (initListener != null) {
                    initListener.onAvailable(available);
                }
            }
        }).start();
    }

    /**
     * A null listener stops init before any request is sent; otherwise the listener is stored
     * first, so the background thread can find it when the response arrives.
     */
    public static void init(final Context context, UnlockInterface.InitListener listener) {
        Logger.debug(TAG, "TranslateControl.init() start do");
        if (listener == null) {
            Logger.error(TAG, "UnlockInterface.InitListener parameter is abnormal/NULL", true);
            return;
        }
        initListener = listener;
        requestTranslateApiInfo(context);
    }

    public static void translateText(final Context context, String[] strings, String languageTo, UnlockInterface.Callback<String[]> callback) {
        Logger.debug(TAG,"TranslateControl.translateText() start do");
        // Only exceptions thrown synchronously by translate() are turned into a TRANSLATE_FAILED
        // callback.
        try {
            MicrosoftTranslateHelper.translate(strings, languageTo, callback);
        } catch (Exception e) {
            e.printStackTrace();
            Logger.error(TAG, "translateText Error -> " + e.toString());
            callback.onFail(ErrorCodes.TRANSLATE_FAILED.getCode(), ErrorCodes.TRANSLATE_FAILED.getMessage());
        }
    }
}
