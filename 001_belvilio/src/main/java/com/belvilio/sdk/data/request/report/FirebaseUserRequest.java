/*
 * Reports the Firebase push id and push token for a given user, on top of the user, server and
 * role fields from BaseRequest.
 */
package com.belvilio.sdk.data.request.report;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.thirdparty.firebase.FirebaseApi;
import com.belvilio.sdk.util.SignedParams;

/**
 * 上报用户的Firebase推送ID与推送令牌
 */
public class FirebaseUserRequest extends BaseRequest {

    public FirebaseUserRequest(Context context, String userId) {
        super(context);
        // Replaces the current-user id captured by the parent constructor, so the report names the
        // user passed in.
        this.userId = userId;
    }

    @Override
    public String getUrl() {
        return ApiUrls.getPushTokenUrl();
    }

    @Override
    public SignedParams buildParams() {
        SignedParams params = super.buildParams();
        params.putIfNotEmpty(Constants.ParamKeys.PUSH_ID, FirebaseApi.getInstance().getPushId());
        params.putIfNotEmpty(Constants.ParamKeys.PUSH_TOKEN, FirebaseApi.getInstance().getPushToken());
        return params;
    }
}
