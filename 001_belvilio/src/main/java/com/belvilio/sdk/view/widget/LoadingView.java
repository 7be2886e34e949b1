/*
 * Shows a title-less, transparent-background dialog holding only a spinning ProgressBar while a
 * request runs. The back key cancels it only when the constructor's flag allows, and a touch
 * outside never does. canShow lets callers skip showing it once the owning activity is finishing.
 */
package com.belvilio.sdk.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

/**
 * 请求进行中的加载框：可取消时返回键取消，取消监听由调用方设置
 */
public class LoadingView extends Dialog {

    private Activity activity;

    public LoadingView(Activity activity, boolean cancelable) {
        super(activity);
        this.activity = activity;
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (getWindow() != null) {
            getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        setContentView(new ProgressBar(activity));
        setCancelable(cancelable);
        setCanceledOnTouchOutside(false);
    }

    /**
     * @return false once the activity is finishing, when a dialog can no longer be shown
     */
    public boolean canShow() {
        // A null activity also reads as not showable.
        return activity != null && !activity.isFinishing();
    }
}
