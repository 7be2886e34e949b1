/*
 * Sends a log type and log content, together with the BaseRequest user, server and role fields, to
 * the log address from ApiUrls.
 */
package com.belvilio.sdk.data.request.report;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.util.SignedParams;

/**
 * 上报诊断页复制的日志信息
 */
public class LogInfoRequest extends BaseRequest {
    protected String logType;
    protected String logContent;

    public LogInfoRequest(Context context, String logType, String logContent) {
        super(context);
        this.logType = logType;
        this.logContent = logContent;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getGoogleSdkLogUrl();
    }

    @Override
    public SignedParams buildParams() {
        SignedParams params = super.buildParams();
        // Both values are stored at construction and only read here, when the request parameters
        // are built.
        params.putIfNotEmpty(Constants.ParamKeys.LOGINFO_TYPE, logType);
        params.putIfNotEmpty(Constants.ParamKeys.LOGINFO_CONTENT, logContent);
        return params;
    }
}
