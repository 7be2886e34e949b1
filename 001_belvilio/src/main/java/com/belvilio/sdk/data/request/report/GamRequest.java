/*
 * Share report carrying a share channel, content kind and stage, beside the BaseRequest user,
 * server and role fields, sent to the address from ApiUrls.getDownloadUrl.
 */
package com.belvilio.sdk.data.request.report;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.util.SignedParams;

/**
 * 分享上报：分享渠道（facebook / messenger）、分享内容（sharelink / sharephoto / sharemedia /
 * sharevideo）与阶段（0 开始，1 完成），用户为当前登录用户
 */
public class GamRequest extends BaseRequest {
    protected String shareType;
    protected String gamName;
    protected int gamValue;

    public GamRequest(Context context, String shareType, String gamName, int gamValue) {
        super(context);
        this.shareType = shareType;
        this.gamName = gamName;
        this.gamValue = gamValue;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getDownloadUrl();
    }

    @Override
    public SignedParams buildParams() {
        SignedParams params = super.buildParams();
        params.putIfNotEmpty(Constants.ParamKeys.SHARE_TYPE, shareType);
        params.putIfNotEmpty(Constants.ParamKeys.TYPE, gamName);
        // The stage number is sent as decimal text, e.g. 1 becomes "1"; shareType goes under
        // SHARE_TYPE and gamName under TYPE.
        params.putIfNotEmpty(Constants.ParamKeys.STATE, gamValue + "");
        return params;
    }
}
