/*
 * Activation report request that sends only the base Request parameters to the user-activate
 * address from ApiUrls.
 */
package com.belvilio.sdk.data.request.report;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.request.Request;

/**
 * 首次拉起登录窗口时上报激活
 */
public class ActivateRequest extends Request {

    public ActivateRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getUserActiveUrl();
    }
}
