/*
 * Dialog with no content of its own that tracks whether it was visible when the activity hid, so
 * onReShow shows it again only in that case.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;

import com.belvilio.sdk.base.BaseDialog;

/**
 * 引导弹框：随游戏Activity隐藏与重新显示
 */
public class GuideDialog extends BaseDialog {

    /**
     * False means onHide hid a visible dialog and onReShow still owes a show; true means there is
     * nothing to restore.
     */
    private boolean shouldReshow = true;

    public GuideDialog(Activity activity) {
        super(activity);
    }

    @Override
    protected void initView() {
    }

    @Override
    public void onReShow() {
        if (!shouldReshow) {
            show();
            shouldReshow = true;
        }
    }

    @Override
    public void onHide() {
        if (isShowing()) {
            shouldReshow = false;
            hide();
        } else {
            shouldReshow = true;
        }
    }
}
