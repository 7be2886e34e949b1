/*
 * Shows one prompt dialog per activity, with its content picked by a tip type string: the feedback
 * type gets the feedback layout and every other type gets a tips layout built for that type. The
 * permission entry points first store the request code, permissions, message, cancelable flag and
 * callback, because the later actions read them when the player answers. Each action dismisses the
 * dialog if it is showing. It then opens settings, asks for permissions, cancels the pending
 * request, opens customer service or moves to the login dialog's retrieve-password view.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.config2.ShareLauncher;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.control.PermissionControl;
import com.belvilio.sdk.ui2.KeyboardUtil;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.layout.FeedbackLayout;
import com.belvilio.sdk.view.layout.MailVerificationCodeLayout;
import com.belvilio.sdk.view.layout.TipsLayout;

/**
 * 手机权限界面弹框
 *
 */
public class TipsDialog extends BaseDialog {

    private boolean shouldReshow = true;
    private String tipType;
    private Unlock.SdkCallback<String> permissionCallback;

    /**
     * 请求权限相关
     */
    public String message;
    /**
     * The request code stays zero until showSettingsTip or showPermissionTip sets it. It picks the
     * settings result code and is passed to PermissionControl.
     */
    private int requestCode;
    public boolean cancelable;
    private String[] permissions;

    private TipsDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    public static TipsDialog obtain(Activity context) {
        TipsDialog dialog  = DialogControl.getInstance().findTipsDialog(context);
        if (dialog == null) {
            dialog = new TipsDialog(context);
            DialogControl.getInstance().addTipsDialog(dialog);
        }

        return dialog;
    }

    private void showTipLayout() {
        // A new layout is built on every call, so the current tipType always decides its content.
        new TipsLayout(this, activity, tipType).initDialog(this);

    }

    public Dialog showSettingsTip(int requestCode, String message, boolean cancelable) {

        this.requestCode = requestCode;
        this.message = message;
        this.cancelable = cancelable;

        return setTipType(DialogType.jumpAppSettings);
    }

    public Dialog showPermissionTip(int requestCode, String[] permissions,
                                    String message, boolean cancelable, Unlock.SdkCallback<String> callback) {
        this.requestCode = requestCode;
        this.permissions = permissions;
        this.message = message;
        this.cancelable = cancelable;
        this.permissionCallback = callback;
        return setTipType(DialogType.requestPermissions);
    }

    /**
     * The two show methods call this, and so do other dialogs, such as LoginDialog with
     * alreadyBound; setting the type rebuilds the content at once.
     */
    public TipsDialog setTipType(String type) {
        this.tipType = type;
        initView();
        return this;
    }

    @Override
    protected void initView() {

        if(DialogType.gameFeedback.equals(tipType)) {
            showFeedbackLayout();
        } else {
            showTipLayout();
        }
    }

    @Override
    public void onReShow() {
        Logger.debug("TipsDialog onReShow() ");

        if (!shouldReshow) {
            show();
            shouldReshow = true;
        }
    }

    @Override
    public void onHide() {
        Logger.debug("TipsDialog onHide() isShowing = "+isShowing());
        if(isShowing()) {
            shouldReshow = false;

            hide();
        } else {
            shouldReshow = true;
        }
    }

    /**
     * The empty body means the back key cannot close a tip.
     */
    @Override
    public void onBackPressed() {
    }

    public void showRetrievePasswordLayout() {
        dismissIfShowing();
        // The retrieve-password view is shown inside the activity's login dialog; if no login
        // dialog is registered, nothing more happens.
        LoginDialog dialog = DialogControl.getInstance().findLoginDialog(activity);
        if(null != dialog) {
            new MailVerificationCodeLayout(dialog, activity, MailVerificationCodeLayout.Purpose.RETRIEVEPWD, "", "").initDialog(dialog);
        }
    }

    public void showFeedbackLayout() {
         new FeedbackLayout(this, activity).initDialog(this);
    }

    public void showGuideLayout() {
        // The keyboard is hidden before the dialog goes away.
        KeyboardUtil.hideKeyboard(activity, getWindow());
        dismissIfShowing();
    }

    public void showServiceLayout() {
        dismissIfShowing();
        ShareLauncher.openCustomerService(activity);
    }

    public void openPermissionSettings() {
        dismissIfShowing();
        //跳转到手机app设置页面打开对应权限
        Uri packageURI = Uri.fromParts("package", activity.getApplicationContext().getPackageName(), null);
        Intent jumpPermissionIntent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, packageURI);
        // The splash request code gets result code 17100 and any other code gets
        // REQUEST_CODE_EXTRA, so the two cases can be told apart when the settings page returns.
        if (requestCode == PermissionControl.REQUEST_CODE_SPLASH) {
            activity.startActivityForResult(jumpPermissionIntent, 17100);
        } else {
            activity.startActivityForResult(jumpPermissionIntent, PermissionControl.REQUEST_CODE_EXTRA);
        }
    }

    public void requestPermissions() {
        // The dialog is dismissed first, then the stored request data goes back to
        // PermissionControl with its last flag set to false.
        dismissIfShowing();
        //发起需要对应权限的请求
        PermissionControl.requestPermissions(activity, requestCode, permissions, message, cancelable, permissionCallback, false);

    }

    public void handlePermissionCancel() {
        // PermissionControl learns which request was cancelled from the stored code.
        dismissIfShowing();
        //权限请求被取消处理
        PermissionControl.cancelCallback(requestCode);
    }

    /**
     * The isShowing guard lets every action call this whether or not the dialog is on screen.
     */
    public void dismissIfShowing() {
        if (isShowing()) {
            dismiss();
        }
    }

    /**
     * These are the tip type keys passed to setTipType and on to TipsLayout; only gameFeedback is
     * checked here.
     */
    public interface DialogType {

        String invalidCredentials = "invalid_username_or_password";
        String alreadyBound = "already_binding_account";
        String jumpAppSettings = "jump_app_settings_page";
        String requestPermissions = "request_permissions";
        String praiseGooglePlay = "google_play_praise";
        String gameFeedback = "game_feedback";
    }
}
