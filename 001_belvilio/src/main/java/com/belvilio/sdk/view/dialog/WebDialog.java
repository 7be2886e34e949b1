/*
 * Shows a URL in a WebView dialog and reports one outcome to the caller's callback. loadUrl stores
 * the callback, creates the WebView once, and attaches JsBridge only when
 * WebViewJsControl.isSecureUrl accepts the URL. Otherwise it removes the bridge, so a reused
 * WebView does not keep it. Outcomes go through finish or onBackPressed. Both clear the callback
 * before calling it, so a later error, page call or back press cannot report a second outcome.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.control.WebViewJsControl;
import com.belvilio.sdk.ui2.Logger;

/**
 * 网页弹框（服务条款）：只有白名单内的https页面才能通过 JS 接口 unlocksdk 回传结果；
 * 页面接受条款为 onSuccess，页面加载失败为 onFail，返回键关闭为 onCancel
 */
public class WebDialog extends BaseDialog {

    private WebView webView;

    private UnlockInterface.Callback callback;

    private WebDialog(Activity activity) {
        super(activity);
        // Outside touches do not cancel the dialog, since that would close it without answering
        // the callback.
        setCanceledOnTouchOutside(false);
    }

    /**
     * Reuses a dialog that DialogControl already holds for this activity; only a newly made one is
     * registered.
     */
    public static WebDialog obtain(Activity activity) {
        WebDialog dialog = DialogControl.getInstance().findWebDialog(activity);
        if (dialog == null) {
            dialog = new WebDialog(activity);
            DialogControl.getInstance().addWebDialog(dialog);
        }
        return dialog;
    }

    public WebDialog loadUrl(String url, UnlockInterface.Callback callback) {
        this.callback = callback;
        initView();
        // The bridge decision is made per call, so it follows whichever URL was loaded last.
        if (WebViewJsControl.isSecureUrl(url)) {
            WebViewJsControl.addJsInterface(webView, new JsBridge());
        } else {
            WebViewJsControl.removeJsInterface(webView);
        }
        Logger.debug("WebDialog loadUrl -> " + url);
        webView.loadUrl(url);
        return this;
    }

    @Override
    protected void initView() {
        // The WebView is built once per dialog; later loadUrl calls reuse it, along with its
        // history.
        if (webView != null) {
            return;
        }
        webView = new WebView(activity);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                Logger.error("WebDialog onReceivedError -> " + errorCode + " " + description);
                // Any reported load error ends the dialog as a failure carrying the WebView error
                // code and description.
                finish(false, errorCode, description);
            }
        });
        DisplayMetrics dm = activity.getResources().getDisplayMetrics();
        // The WebView takes 90% of the screen in each dimension; for example, 1080x1920 gives
        // 972x1728.
        setContentView(webView, new ViewGroup.LayoutParams(dm.widthPixels * 9 / 10, dm.heightPixels * 9 / 10));
    }

    private void finish(boolean accepted, int code, String message) {
        UnlockInterface.Callback cb = callback;
        // The callback is cleared before the dialog is dismissed and the callback is called, so
        // each load reports at most once.
        callback = null;
        // Dismisses only when showing, because an error can arrive before the dialog was shown.
        if (isShowing()) {
            dismiss();
        }
        if (cb != null) {
            if (accepted) {
                cb.onSuccess(message);
            } else {
                cb.onFail(code, message);
            }
        }
    }

    @Override
    public void onBackPressed() {
        UnlockInterface.Callback cb = callback;
        callback = null;
        // Back always dismisses the dialog, but reports a cancel only if no outcome has been given
        // yet.
        dismiss();
        if (cb != null) {
            cb.onCancel();
        }
    }

    @Override
    public void onReShow() {
        Logger.debug("WebDialog onReShow()");
    }

    @Override
    public void onHide() {
        Logger.debug("WebDialog onHide() isShowing = " + isShowing());
        if (isShowing()) {
            // Hiding a visible dialog counts as backing out, so the caller gets onCancel.
            onBackPressed();
        }
    }

    /**
     * 页面调用 unlocksdk.acceptTerms(msg) 表示已接受条款
     */
    public class JsBridge {
        @JavascriptInterface
        public void acceptTerms(final String msg) {
            // JavaScript interface methods run on a WebView background thread, so dismissing and
            // calling back are moved to the main thread.
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish(true, 0, msg);
                }
            });
        }
    }
}
