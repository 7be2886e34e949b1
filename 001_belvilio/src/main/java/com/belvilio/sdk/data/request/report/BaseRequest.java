/*
 * Base for reports tied to a user. The user id is taken from UserManager when the request is
 * created. buildParams adds the user, server and role values to the parent's parameters, and
 * subclasses add their own fields after calling it.
 */
package com.belvilio.sdk.data.request.report;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.SdkData;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.request.Request;
import com.belvilio.sdk.util.SignedParams;

/**
 * 上报请求：带当前用户ID与游戏角色、区服信息；用户ID为空时不发送
 */
public abstract class BaseRequest extends Request {
    protected String userId;

    public BaseRequest(Context context) {
        super(context);
        // Snapshot of the current user at construction; later login changes are not seen unless
        // setUserId is called.
        this.userId = UserManager.getInstance().getUserId();
    }

    /**
     * @return true when the user id is not empty
     */
    public boolean isValid() {
        return !TextUtils.isEmpty(userId);
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    @Override
    public SignedParams buildParams() {
        SignedParams params = super.buildParams();
        // Server and role data are read here, when parameters are built, so they reflect SdkData
        // at that moment rather than at construction.
        SdkData sdkData = SdkData.getInstance();
        params.putIfNotEmpty(Constants.ParamKeys.USER_ID, userId);
        params.putIfNotEmpty(Constants.ParamKeys.SERVER_ID, sdkData.getServerId());
        params.putIfNotEmpty(Constants.ParamKeys.SERVER_NAME, sdkData.getServerName());
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_ID, sdkData.getRoleId());
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_NAME, sdkData.getRoleName());
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_LEVEL, sdkData.getRoleLevel());
        return params;
    }
}
