/*
 * Holds the Bundle returned by the invite dialog; getData returns the same reference that was
 * passed in.
 */
package com.belvilio.sdk.thirdparty.facebook.model;

import android.os.Bundle;

/**
 * Facebook 邀请好友结果：邀请对话框返回的数据
 */
public class AppInviteResult {

    private Bundle data;

    public AppInviteResult(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
