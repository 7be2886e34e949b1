/*
 * GoogleIabAct calls exactly one of these per purchase, after finishing its activity.
 */
package com.belvilio.sdk.thirdparty.google.helper.callback;

import com.belvilio.sdk.data.ErrorCodes;

/**
 * Google购买结果回调
 */
public interface PayCallback {
    void onSuccess();

    void onError(ErrorCodes.SdkError error);

    void onCancel();
}
