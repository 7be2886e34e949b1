/*
 * First-launch device report that sends the base Request parameters to the user-init address from
 * ApiUrls.
 */
package com.belvilio.sdk.data.request.report;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.request.Request;

/**
 * 首次启动上报设备
 */
public class InitRequest extends Request {

    public InitRequest(Context context) {
        super(context);
    }

    @Override
    public String getUrl() {
        return ApiUrls.getUserInitUrl();
    }
}
