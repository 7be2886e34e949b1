/*
 * Hosts the login flow for an activity and swaps which layout fills the dialog as the flow moves
 * between auto login, the main form, registration, password reset, mail binding and account
 * switching. Layouts call back into it. onLoginResult uses the login type to decide whether to
 * show a bind or success layout or to finish. onLoginSuccess hands the result string to the SDK
 * callback and reports analytics events. Server messages and mail results carry numeric type codes
 * that store tokens or move to another layout. The shouldReshow flag pairs onHide with onReShow,
 * so a dialog hidden while visible is shown again later.
 */
package com.belvilio.sdk.view.dialog;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;

import com.belvilio.R;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.BaseDialog;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.control.InitControl;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.request.AccountRequests;
import com.belvilio.sdk.data.request.AuthRequests;
import com.belvilio.sdk.data.request.SafeMailRequests;
import com.belvilio.sdk.thirdparty.adjust.AdjustEventHelper;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.AnimUtil;
import com.belvilio.sdk.ui2.KeyboardUtil;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.layout.AccountBindingView;
import com.belvilio.sdk.view.layout.AutoLoginView;
import com.belvilio.sdk.view.layout.EditPwdView;
import com.belvilio.sdk.view.layout.LogInfoLayout;
import com.belvilio.sdk.view.layout.LoginLayout;
import com.belvilio.sdk.view.layout.QuickLoginLayout;
import com.belvilio.sdk.view.layout.RegisterLayout;
import com.belvilio.sdk.view.layout.ResetPasswordLayout;
import com.belvilio.sdk.view.layout.SelectBindingLayout;
import com.belvilio.sdk.view.layout.SwitchLoginLayout;

/**
 * 首登界面弹框
 *
 */
public class LoginDialog extends BaseDialog {

    private Unlock.SdkCallback<String> callback;
    private boolean shouldReshow = true;
    private AutoLoginView autoLoginView;
    private QuickLoginLayout autoLoginLayout;
    private LoginLayout mainLayout;
    private AccountBindingView bindMailLayout;
    private EditPwdView editPwdView;
    private SwitchLoginLayout bindAccountLayout;
    private RegisterLayout registerLayout;
    private ResetPasswordLayout resetPasswordLayout;
    private SelectBindingLayout successLayout;
    /**
     * The tokens and the email are filled by server messages and setEmail and are read by the
     * layouts; the clear and take methods reset them to an empty string, not null.
     */
    String sessionToken;
    String codeToken;
    String email;
    /**
     * Holds the data of the last onLoginResult that found a callback; onLoginSuccess sends it when
     * called with code 0.
     */
    String resultData = "";

    private LoginDialog(Activity context) {
        super(context);
        setCanceledOnTouchOutside(false);
    }

    /**
     * One dialog per activity is kept in DialogControl; a new one is made and registered only when
     * the lookup returns null.
     */
    public static LoginDialog obtain(Activity context) {
        LoginDialog dialog = DialogControl.getInstance().findLoginDialog(context);
        if (dialog == null) {
            dialog = new LoginDialog(context);
            DialogControl.getInstance().addLoginDialog(dialog);
        }
        return dialog;
    }

    public LoginDialog setCallback(Unlock.SdkCallback<String> callback) {
        this.callback = callback;
        initView();
        return this;
    }

    @Override
    protected void initView() {
        //默认自动登录
        boolean autoLogin = LoginChecker.canAutoLogin(activity);
        // When auto login is possible, the AutoLoginComplete flag is written before the quick
        // login layout shows; otherwise the main login form is shown.
        if (autoLogin) {
            PrefsUtils.putBoolean(activity, "AutoLoginComplete", true);
            showAutoLoginLayout();
        } else {
            showMainLayout();
        }
    }

    public void onLoginSuccess(int code, String data) {
        // The default log report goes out even when no callback is set.
        LogReportControl.reportDefault(activity);
        if (callback == null) {
            return;
        }
        PrefsUtils.putBoolean(activity, "AutoLoginComplete", true);
        Logger.info("AutoLoginComplete Set true");
        shouldReshow = true;
        // Code 0 sends the stored resultData instead of data. onLoginResult calls this with code
        // 1, so in that case its own result data is sent.
        if (code == 0) {
            callback.onSuccess(resultData);
        } else {
            callback.onSuccess(data);
        }

        //Adjust
        AdjustEventHelper.reportRegisterGameAccount();
        AdjustEventHelper.reportLoginTwiceWithin5DaysFromActivation();
        AdjustEventHelper.reportLoginAfter7DaysFromActivation();
        AdjustEventHelper.reportFiveLoginsInDay();
    }

    public void onServerMessage(AccountRequests.TokenResponse response) {
        // The type string must parse as an int. 2001 stores the code token, 2002 stores the
        // session token and opens the password edit view, and 2003 returns to the main form with a
        // success toast; any other type is ignored.
        int type = Integer.parseInt(response.getType());
        if (type == 2001) {
            codeToken = response.getToken();
        } else if (type == 2002) {
            sessionToken = response.getToken();
            Logger.info("sessionToken received");
            showEditPwdView();
        } else if (type == 2003) {
            showMainLayout();
            ToastUtils.showResToast(activity, R.string.unlock_account_change_pwd_success);
        }
    }

    public void onLoginResult(AuthRequests.LoginResponse result) {
        // With no callback set, none of the login type checks run and the method goes straight to
        // success and dismissal.
        if (callback != null) {
            resultData = result.getData();

            // Type 4 compares the guest user id and the API URL stored from the last guest login
            // with this login, then saves the new values.
            if (result.getLoginType().equals("4")) {
                // The default is the new id, so a first login with nothing stored reads as the
                // same id and lands on the success layout. A stored empty id skips to the success
                // call at the end instead.
                String oldUserId = PrefsUtils.getString(activity, "GuestUserId", result.getUserId());
                PrefsUtils.putString(activity, "GuestUserId", result.getUserId());
                String oldApiUrl = PrefsUtils.getString(activity, "GuestApiUrl", ApiUrls.getThirdLoginUrl());
                PrefsUtils.putString(activity, "GuestApiUrl", ApiUrls.getThirdLoginUrl());
                if (!TextUtils.isEmpty(oldUserId)) {
                    if (oldUserId.equals(result.getUserId())) {
                        showSuccessLayout();
                        return;
                    }
                    Logger.info("UserId 已更改 old = " + oldUserId + " new = " + result.getUserId());
                    // If the id changed and the stored URL matches the current third login URL,
                    // the switch layout and the already-bound tip appear; if the URL differs, the
                    // success layout is shown.
                    if (oldApiUrl.equals(ApiUrls.getThirdLoginUrl())) {
                        showBindAccountLayout(result.getData(), result.getNickname(), result.getBindMail());
                        TipsDialog.obtain(activity).setTipType(TipsDialog.DialogType.alreadyBound).show();
                        return;
                    }
                    showSuccessLayout();
                    return;
                }
            } else if (result.getLoginType().equals("1")) {
                // Type 1 passes the bound mail through, while types 2, 3, 5, 6 and 7 pass "GONE"
                // in its place; any other type finishes the login.
                Logger.info("!!mNickname = " + result.getNickname());
                showBindAccountLayout(result.getData(), result.getNickname(), result.getBindMail());
                return;
            } else if (result.getLoginType().equals("2") || result.getLoginType().equals("3") || result.getLoginType().equals("5") || result.getLoginType().equals("6") || result.getLoginType().equals("7")) {
                Logger.error("!!Third mNickname = " + result.getNickname());
                showBindAccountLayout(result.getData(), result.getNickname(), "GONE");
                return;
            }
        }
        // Reached for any unhandled type or when no callback is set. It reports success with code
        // 1, so this result's own data is sent, then it closes.
        onLoginSuccess(1, result.getData());
        dismiss();
    }

    public void showBindAccountLayout(String responseData, String nickname, String bindEmail) {
        // A new switch layout is built on every call because it carries the account data.
        bindAccountLayout = new SwitchLoginLayout(this, activity, responseData, nickname, bindEmail);
        bindAccountLayout.initDialog(this);
    }

    public void onMailResult(SafeMailRequests.MailResult result) {
        // 2004 only toasts that the code mail was sent. 2005 reopens the switch layout with the
        // stored email and toasts the bind success. Any other type returns without a toast.
        int type = Integer.parseInt(result.getType());
        int msgId;
        Logger.debug("safeMailType = " + type);
        switch (type) {
            case 2004:
                msgId = R.string.unlock_vercode_email_send_success;
                break;
            case 2005:
                showBindAccountLayout("", UserManager.getInstance().getNickname(), email);
                msgId = R.string.unlock_security_email_bind_success;
                break;
            default:
                return;
        }
        ToastUtils.showResToast(activity, msgId);
    }

    public void onLoginFailed(ErrorCodes.SdkError error) {
        if (callback != null) {
            callback.onError(error);
        }
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void showResetPasswordLayout() {
        if (resetPasswordLayout == null) {
            resetPasswordLayout = new ResetPasswordLayout(this, activity);
        }

        resetPasswordLayout.initDialog(this);
    }

    public void showEditPwdView() {
        if (editPwdView == null) {
            editPwdView = new EditPwdView(this, activity);
        }

        editPwdView.initDialog(this);
    }

    public String getCodeToken() {
        return codeToken;
    }

    public void clearCodeToken() {
        codeToken = "";
    }

    public String getSessionToken() {
        return sessionToken;
    }

    public String takeEmail() {
        // Hands out the stored email once and blanks it; a null email yields an empty string.
        String name = email;
        if (email != null) {
            email = "";
            return name;
        } else {
            return "";
        }
    }

    public void clearSessionToken() {
        this.sessionToken = "";
    }

    @Override
    public void onReShow() {
        Logger.debug("LoginDialog onReShow() ");

        // shouldReshow is false only after onHide hid the dialog while it was showing.
        if (!shouldReshow) {
            show();

            // If the main form was never built, the auto login view's animation restarts, provided
            // that view exists.
            if (mainLayout == null) {
                if (autoLoginView != null) {
                    autoLoginView.startAnimation();
                }
            }

            shouldReshow = true;
        }
    }

    @Override
    public void onHide() {
        Logger.debug("LoginDialog onHide() isShowing = " + isShowing());
        // A visible dialog is hidden rather than dismissed, so its current layout and fields
        // survive until onReShow.
        if (isShowing()) {
            shouldReshow = false;
            hide();
        } else {
            shouldReshow = true;
        }
    }

    @Override
    public void show() {
        super.show();
        // This runs after every show, including the one from onReShow.
        InitControl.activate(activity);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Lifting a finger on a touch that reaches the dialog hides the soft keyboard.
        if (ev.ACTION_UP == ev.getAction()) {
            KeyboardUtil.hideKeyboard(activity, getWindow());
        }
        return super.onTouchEvent(ev);
    }

    /**
     * The empty body means the back key cannot close the login dialog.
     */
    @Override
    public void onBackPressed() {
    }

    /**
     * The view is reused, and each call plays a shake on the window's decor view.
     */
    public void showAutoLoginView() {
        if (autoLoginView == null) {
            autoLoginView = new AutoLoginView(this, activity);
        }
        autoLoginView.initDialog(this);
        AnimUtil.shake(getWindow().getDecorView(), 10.0, 4.0);    //抖动动画
    }

    //自动登录
    public void showAutoLoginLayout() {
        if (autoLoginLayout == null) {
            autoLoginLayout = new QuickLoginLayout(this, activity);
        }

        autoLoginLayout.initDialog(this);
    }

    public void showMainLayout() {
        if (mainLayout == null) {
            mainLayout = new LoginLayout(this, activity);
        }
        mainLayout.initDialog(this);
    }

    public void showRegisterLayout() {
        if (registerLayout == null) {
            registerLayout = new RegisterLayout(this, activity);
        }

        registerLayout.initDialog(this);
    }

    public void showLogInfoLayout() {
        // Unlike the other layouts, this one is built fresh on each call.
        LogInfoLayout layout = new LogInfoLayout(this, activity);
        layout.initDialog(this);
    }

    public void showSuccessLayout() {
        if (successLayout == null) {
            successLayout = new SelectBindingLayout(this, activity);
        }
        successLayout.initDialog(this);
    }

    public void showBindMailLayout() {
        if (bindMailLayout == null) {
            bindMailLayout = new AccountBindingView(this, activity);
        }

        bindMailLayout.initDialog(this);
    }
}
