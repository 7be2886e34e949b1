/*
 * Base for SDK dialogs. The constructor removes the title bar and makes the window background
 * transparent, and subclasses supply view setup plus hide and re-show hooks.
 */
package com.belvilio.sdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;

/**
 * SDK对话框基类：记录所属的游戏Activity，随Activity隐藏、重新显示
 */
public abstract class BaseDialog extends Dialog {

    public Activity activity;

    public BaseDialog(Activity activity) {
        super(activity);
        this.activity = activity;
        // requestWindowFeature must run before any content is set, which is why it sits in the
        // constructor ahead of a subclass's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
    }

    protected abstract void initView();

    public abstract void onReShow();

    public abstract void onHide();
}
