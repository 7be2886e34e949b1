/*
 * Hosts a web page layout for a third-party payment, built from the URL and callback given to
 * setPayUrlAndCallback. The layout is built once and kept until dismiss destroys it on the UI
 * thread, so a new URL takes effect only after a dismiss. Key events go to the layout while it
 * exists.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.view.KeyEvent;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.layout.WebThirdPayLayout;

/**
 * 第三方支付网页弹框
 *
 */
public class WebNewDialog extends BaseDialog implements DialogInterface.OnKeyListener{

    static Context appContext;

    private String payUrl;
    private UnlockInterface.Callback<String> callback;

    private WebThirdPayLayout thirdPayLayout;

    public WebNewDialog(Activity activity) {
        super(activity);
        setOnKeyListener(this);
    }

    public static WebNewDialog obtain(Activity activity) {
        WebNewDialog dialog  = DialogControl.getInstance().findWebNewDialog(activity);
        if (dialog == null) {
            dialog = new WebNewDialog(activity);
            DialogControl.getInstance().addWebNewDialog(dialog);
        }

        return dialog;
    }

    private void showThirdPayLayout() {
        // A layout left from an earlier call is reused, along with its old URL and callback.
        if (thirdPayLayout == null) {
            thirdPayLayout = new WebThirdPayLayout(this, activity, payUrl,callback);
        }
        thirdPayLayout.initDialog(this);
    }

    public WebNewDialog setPayUrlAndCallback(String payUrl, UnlockInterface.Callback<String> callback) {
        this.payUrl = payUrl;
        this.callback = callback;
        initView();
        return this;
    }

    @Override
    protected void initView() {
       showThirdPayLayout();
    }

    @Override
    public void onReShow() {
        Logger.debug("WebNewDialog onReShow()");
    }

    @Override
    public void onHide() {
        Logger.debug("WebNewDialog onReShow()");
    }

    @Override
    public void dismiss() {
        if(null != thirdPayLayout && null != activity) {
            // Destroy runs on the UI thread. Any error from it is ignored, so the field is still
            // cleared and the next call builds a fresh layout.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {
                        thirdPayLayout.destroy();
                    }catch (Exception e){

                    }
                    thirdPayLayout = null;
                }
            });
        }
        super.dismiss();
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Without a layout, returning false lets the dialog handle the key as usual.
        if (thirdPayLayout != null) {
            return thirdPayLayout.onKey(dialog, keyCode, event);
        }
        return false;
    }
}
