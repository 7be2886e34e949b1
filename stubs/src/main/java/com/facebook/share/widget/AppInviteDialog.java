// Stand-in for the Facebook SDK's AppInviteDialog: sends an app invite through the Facebook app, which must be installed.
package com.facebook.share.widget;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.internal.FacebookDialogBase;
import com.facebook.share.model.AppInviteContent;

public class AppInviteDialog extends FacebookDialogBase<AppInviteContent, AppInviteDialog.Result> {

    public AppInviteDialog(Activity activity) {
        super(activity, 0xFB03);
    }

    public static boolean canShow() {
        return isAppInstalled("com.facebook.katana");
    }

    @Override
    protected boolean canShowContent(AppInviteContent content) {
        return canShow();
    }

    @Override
    protected Bundle send(AppInviteContent content) {
        // Unlike the SDK, no invite screen is shown here. Content with an app link is answered at
        // once with the link and the promotion code.
        if (content == null || TextUtils.isEmpty(content.getApplinkUrl())) {
            return null;
        }
        Bundle data = new Bundle();
        data.putString("applink_url", content.getApplinkUrl());
        data.putString("promotion_code", content.getPromotionCode());
        return data;
    }

    @Override
    protected Result createResult(Bundle data) {
        return new Result(data);
    }

    public static final class Result {
        private final Bundle data;

        private Result(Bundle data) {
            this.data = data;
        }

        public Bundle getData() {
            return data;
        }
    }
}
