/*
 * Lets the player pick a payment method for an order, choosing between two layouts based on the
 * app's installer and the SDK debug mode. showPay stores the payment callback and builds a fresh
 * layout each time, and releasing the back key reports onCancel to that callback. onHide and
 * onReShow share the shouldReshow flag, so a dialog hidden while visible is shown again later.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.KeyEvent;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.util.SystemUtils;
import com.belvilio.sdk.ui2.AnimUtil;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.layout.PayChooseLayout;
import com.belvilio.sdk.view.layout.PaymentOptionsLayout;

/**
 * 支付方式选择界面弹框
 *
 */
public class PayChooseDialog extends BaseDialog {
    private PayChooseLayout payLayout;
    private PaymentOptionsLayout payListLayout;
    public boolean shouldReshow = true;
    UnlockInterface.Callback<String> callback = null;

    private PayChooseDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(false);
        this.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Only the first release of the back key counts, so a held or repeated key reports
                // onCancel once. Returning false leaves the dialog's normal back handling in
                // place.
                if(keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP
                        && event.getRepeatCount() == 0) {   //防止多次触发
                    if(callback != null) {
                        callback.onCancel();
                    }
                }
                return false;
            }
        });
    }

    public static PayChooseDialog obtain(Activity context) {
        PayChooseDialog dialog  = DialogControl.getInstance().findPayChooseDialog(context);
        if (dialog == null) {
            dialog = new PayChooseDialog(context);
            DialogControl.getInstance().addPayChooseDialog(dialog);
        }
        return dialog;
    }

    private void showPayLayout(final OrderInfo orderInfo, String orderId, UnlockInterface.Callback<String> callback) {
        this.callback = callback;
        payLayout = new PayChooseLayout(this, activity, orderInfo, orderId,  callback);
        payLayout.initDialog(this);
        AnimUtil.shake(getWindow().getDecorView(), 10.0, 4.0);    //抖动动画
    }

    private void showPayListLayout(final OrderInfo orderInfo, String orderId, UnlockInterface.Callback<String> callback) {
        this.callback = callback;
        payListLayout = new PaymentOptionsLayout(this, activity, orderInfo, orderId,  callback);
        payListLayout.initDialog(this);
        AnimUtil.shake(getWindow().getDecorView(), 10.0, 4.0);    //抖动动画
    }

    public PayChooseDialog showPay(OrderInfo orderInfo, String orderId, UnlockInterface.Callback<String> callback) {
        // The single-choice layout is used only when the installer name does not start with
        // "com.amazon" and debug mode is off; otherwise the options list is shown.
        if((!isAmazonInstaller(activity)) && !SystemUtils.isSdkDebugMode(activity)) {
            showPayLayout(orderInfo, orderId,  callback);
        } else {
            showPayListLayout(orderInfo, orderId,  callback);
        }
        return this;
    }

    @Override
    protected void initView() {

    }

    /**
     * An empty or null installer name counts as no match; otherwise the result is whether the name
     * starts with "com.amazon".
     */
    public boolean isAmazonInstaller(Context context) {
        String packageName = SystemUtils.getInstallerPackageName(context);
        Logger.debug("installerPackageName -> " + packageName);

        boolean b = false;
        if (TextUtils.isEmpty(packageName)) {
            b = false;
        } else {
            b = packageName.startsWith("com.amazon");
            if(!b) {
                // Google Play 安装来源不做特殊处理
                if ("com.android.vending".equals(packageName)) {
                }
            }
        }
        return b;
    }

    @Override
    public void onReShow() {
        Logger.debug("PayChooseDialog onReShow() ");

        // The dialog shows again only after onHide hid it while visible, and then the flag resets.
        if (!shouldReshow) {
            show();
            shouldReshow = true;
        }
    }

    @Override
    public void onHide() {
        Logger.debug("PayChooseDialog onHide() isShowing = "+isShowing());
        // Hiding rather than dismissing keeps the chosen layout and callback for onReShow.
        if(isShowing()) {
            hide();
            shouldReshow = false;
        } else {
            shouldReshow = true;
        }
    }
}
