// Stand-in for the Facebook SDK's LikeDialog: likes an object and answers with what was liked.
package com.facebook.share.internal;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.internal.FacebookDialogBase;

public class LikeDialog extends FacebookDialogBase<LikeContent, LikeDialog.Result> {

    public LikeDialog(Activity activity) {
        super(activity, 0xFB04);
    }

    @Override
    protected boolean canShowContent(LikeContent content) {
        return true;
    }

    @Override
    protected Bundle send(LikeContent content) {
        // Unlike the SDK's dialog, no screen is shown here. Content with an object id is answered
        // at once as liked.
        if (content == null || TextUtils.isEmpty(content.getObjectId())) {
            return null;
        }
        Bundle data = new Bundle();
        data.putString("object_id", content.getObjectId());
        data.putString("object_type", content.getObjectType());
        data.putBoolean("liked", true);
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
