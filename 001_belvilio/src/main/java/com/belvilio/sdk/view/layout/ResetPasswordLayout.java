/*
 * Shows a sign-up binding form inside the login dialog. It collects an email and a password,
 * validates both, requires the terms checkbox, and then asks the presenter to bind the new account
 * to the current user id. Entered text and the last focused field live in fields, so switching
 * away and back refills the form: `saveState` fills them and `initViews` ends with `restoreState`.
 * Server results come back through the two `onResult` overloads, and click and focus callbacks
 * drive everything else.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.request.AuthRequests;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;
import com.belvilio.sdk.view.widget.UnlockTermServiceView;

/**
 * 绑定邮箱（注册账号）视图
 */

public class ResetPasswordLayout extends BaseLayout implements UnlockEditText.OnEtFocusChangeListener, UnlockTermServiceView.OnTvClickListener {
    /**
     * Used where an `Activity` rather than the base `context` is passed: the colour selectors and
     * the terms web view.
     */
    private Activity hostActivity;
    /** 视图 */
    private TextView loginTextView;
    private UnlockEditText usernameInput;
    private UnlockEditText passwordInput;
    private Button signupButton;
    private UnlockTermServiceView termView;
    private TextView backToGameView;

    /**
     * Set by `onEtFocusChange` to "username" or "pwd"; `restoreState` focuses the password field
     * only for "pwd", so null or any other value focuses the username field.
     */
    private String focusedField;
    /**
     * `savedUsername` and `savedPassword` are snapshots filled by `saveState` and reapplied by
     * `restoreState` only when non-empty.
     */
    private String savedUsername;
    private String savedPassword;

    private LoginDialog dialog;
    /**
     * Null until `attachPresenter` runs, so `cancelRequest` and `submitRegister` depend on it
     * having been called first.
     */
    private LoginPresent presenter;

    public ResetPasswordLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.hostActivity = activity;
    }

    /********************自定义验证结果处理********************/
    /** 校验用户 */
    private boolean isUsernameValid(String username) {
        boolean valid = true;
        // Only the check trims; `submitRegister` passes the untrimmed text on to the presenter.
        if (!InterfaceCheckLog.isValidEmail(username.trim())) {
            ToastUtils.showResToast(context, R.string.unlock_login_username_format_error);
            valid = false;
        }
        return valid;
    }

    /** 校验输入 */
    private boolean isInputValid(String username, String password) {
        boolean valid = false;
        // The password is checked only when the username passes, so at most one toast appears: a
        // bad email plus a bad password shows just the username format error.
        if (isUsernameValid(username)) {
            valid = isPasswordValid(password);
        }
        return valid;
    }

    /** 验证用户密码 */
    private boolean isPasswordValid(String password) {
        boolean valid = true;
        if (!InterfaceCheckLog.isValidPassword(password.trim())) {
            ToastUtils.showResToast(context, R.string.unlock_login_password_format_error);
            valid = false;
        }
        return valid;
    }

    /** 提交注册 */
    private void submitRegister() {
        final String username = usernameInput.getInputText();
        final String password = passwordInput.getInputText();
        // Each failed check has already shown its own toast, so this only stops the submit.
        if (!isInputValid(username, password)) {
            return;
        }
        // 点击了注册按钮
        if (termView.isTermIvClicked()) {
            // 如果用户同意了协议，就提交注册
            presenter.doSignUpBinding(username, password, UserManager.getInstance().getUserId());
        } else {
            // 如果用户没有同意协议，就获取提示信息
            ToastUtils.showResToast(context, R.string.unlock_read_accepted_terms);
        }
    }

    private void openLogin() {
        // The presenter is detached before the layout switch so late responses no longer reach
        // this view, and the state is saved so returning here restores the typed text.
        presenter.detachView(this);
        saveState();
        dialog.showBindMailLayout();
    }

    /********************接口方法********************/
    @Override
    public void onResult(int action, ServerResponse userResponse) {
        // Assumes the response is a LoginResponse; any other type fails the cast. The presenter is
        // detached first, so no further callbacks reach this view.
        Logger.debug("register successfully, so dismiss the dialog");
        presenter.detachView(this);
        // 登录游戏
        dialog.onLoginResult((AuthRequests.LoginResponse)userResponse);
    }

    @Override
    public void onResult(int action, ErrorCodes.SdkError error) {
        // A null response shows a network error toast, a user cancel is only logged, and any other
        // error shows the server's message text.
        if (ErrorCodes.CODE_RESPONSE_NULL == error.getCode()) {
            Logger.error("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == error.getCode()) {
            Logger.error("user cancel the task");
        } else {
            ToastUtils.showText(context, error.getMessage());
        }
    }

    /********************继承方法********************/
    @Override
    protected void initViews() {
        // Replaces the dialog content, so the `findViewById` calls below only resolve ids from
        // this sign-up layout.
        dialog.setContentView(R.layout.unlock_layout_signupbinding);
        loginTextView = (TextView) dialog.findViewById(R.id.signupbinding_login_tv);
        usernameInput = (UnlockEditText) dialog.findViewById(R.id.signupbinding_username_et);
        passwordInput = (UnlockEditText) dialog.findViewById(R.id.signupbinding_pwd_et);
        signupButton = (Button) dialog.findViewById(R.id.signupbinding_signup_btn);
        termView = (UnlockTermServiceView) dialog.findViewById(R.id.signupbinding_term_tv);
        backToGameView = (TextView) dialog.findViewById(R.id.signupbinding_backtogame_tv);

        loginTextView.setOnClickListener(this);
        usernameInput.setOnEtFocusChangeListener(this);
        passwordInput.setOnEtFocusChangeListener(this);
        signupButton.setOnClickListener(this);
        signupButton.setOnTouchListener(this);
        termView.setOnTvClickListener(this);
        backToGameView.setOnClickListener(this);

        //设置文本
        loginTextView.setText(R.string.unlock_login_tv_title);
        this.setDialogText(dialog, R.id.signupbinding_register_tv, R.string.unlock_register_tv_title);

        /**
         * 设置文本内容
         */
        usernameInput.setInputHint(context.getString(R.string.unlock_user_et_hint));
        passwordInput.setInputHint(context.getString(R.string.unlock_password_et_hint));
        signupButton.setText(R.string.unlock_signupbinding_button_content);
        signupButton.setTextColor(SelectorUtil.createColorStateList(hostActivity, R.color.unlock_white, R.color.unlock_pressed_orange));
        backToGameView.setText(R.string.unlock_binding_tv_back);
        backToGameView.setTextColor(SelectorUtil.createColorStateList(hostActivity, R.color.unlock_term_begin_color, R.color.unlock_term_begin_pressed_color));

        // Runs last because it writes into the input views looked up above.
        restoreState();
    }

    @Override
    protected void attachPresenter() {
        // The presenter is created once and reused, but `attachView` runs on every attach because
        // `openLogin` and `onResult` detach it.
        if (presenter == null) {
            presenter = new LoginPresent(context, false);
        }
        presenter.attachView(this);
    }

    @Override
    protected void saveState() {
        savedUsername = usernameInput.getInputText();
        savedPassword = passwordInput.getInputText();
    }

    @Override
    protected void restoreState() {
        // Empty saved values are skipped so the inputs keep their layout defaults on first show;
        // an empty password also switches the field to masked display.
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameInput.setInputText(savedUsername);
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setInputText(savedPassword);
        } else {
            // 默认显示密码为密文
            passwordInput.setPwdOn();
        }
        // 恢复焦点
        if ("pwd".equals(focusedField)) {
            // 重新获取焦点是为了显示光标
            passwordInput.requestEtFocus();
        } else {
            usernameInput.requestEtFocus();
        }
    }

    @Override
    protected void cancelRequest() {
        // Delegates cancellation to the presenter with code 1.
        presenter.onCancel(1);
    }

    /********************接口实现********************/
    @Override
    public void onClick(View v) {
        if (loginTextView == v) {
            openLogin();
        } else if (signupButton == v) {
            submitRegister();
        } else if (backToGameView == v) {
            // 点击了 返回之前界面 按钮
            try {
                // Waits 300 ms, then reports success to the dialog with 0 and an empty string
                // before closing it; an interrupt only prints the trace and carries on.
                Thread.sleep(300);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
            dialog.onLoginSuccess(0, "");
            dialog.dismiss();
        }
    }

    @Override
    public void onEtFocusChange(View v, boolean hasFocus) {
        // Returns early so the password check is skipped; losing focus never clears
        // `focusedField`, so the field that most recently gained focus is the one remembered.
        if (usernameInput == v) {
            if (hasFocus) {
                focusedField = "username";
            }
            return;
        }
        if (passwordInput == v) {
            if (hasFocus) {
                focusedField = "pwd";
            }
        }
    }

    @Override
    public void onTvClick(View v) {
        // Tapping the terms text opens the terms page using the host activity and the term view.
        this.openTermsWebView(hostActivity, termView);
    }
}
