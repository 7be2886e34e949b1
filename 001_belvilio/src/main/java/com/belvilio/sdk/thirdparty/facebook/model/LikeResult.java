/*
 * Holds the Bundle returned by the like dialog and hands the same reference back from getData.
 */
package com.belvilio.sdk.thirdparty.facebook.model;

import android.os.Bundle;

/**
 * Facebook 点赞结果：点赞对话框返回的数据
 */
public class LikeResult {

    private Bundle data;

    public LikeResult(Bundle data) {
        this.data = data;
    }

    public Bundle getData() {
        return data;
    }
}
