/*
 * Reports one screen-recording event with its state, elapsed time and file size. The duration is
 * worked out when the parameters are built, not when the request is created.
 */
package com.belvilio.sdk.data.request.record;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.request.report.BaseRequest;
import com.belvilio.sdk.util.SignedParams;

/**
 * 上报录屏的开始与结束：事件、状态、时长（秒，自开始时间起）与文件大小
 */
public class RecordScreenRequest extends BaseRequest {
    protected String event;
    protected int state;
    protected long startTime;
    protected long fileSize;

    public RecordScreenRequest(Context context, String event, int state, long startTime, long fileSize) {
        super(context);
        this.event = event;
        this.state = state;
        this.startTime = startTime;
        this.fileSize = fileSize;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getRecordLogUrl();
    }

    @Override
    public SignedParams buildParams() {
        SignedParams params = super.buildParams();
        // startTime is in epoch milliseconds, and the duration is the whole seconds since then,
        // rounded down; for example, a start 2500 ms ago gives 2. A startTime of 0 or less sends
        // 0.
        long duration = startTime > 0 ? (System.currentTimeMillis() - startTime) / 1000 : 0;
        params.putIfNotEmpty(Constants.ParamKeys.RECORDSCREEN_EVENT, event);
        // The state, duration and file size are never empty strings, so they are always sent, zero
        // values included.
        params.putIfNotEmpty(Constants.ParamKeys.RECORDSCREEN_STATE, state + "");
        params.putIfNotEmpty(Constants.ParamKeys.RECORDSCREEN_DURATION, duration + "");
        params.putIfNotEmpty(Constants.ParamKeys.RECORDSCREEN_FILESIZE, fileSize + "");
        return params;
    }
}
