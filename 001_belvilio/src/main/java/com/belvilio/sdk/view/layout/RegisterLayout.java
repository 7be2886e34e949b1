/*
 * Builds a registration form with email and password fields, a terms-of-service view and a link
 * back to login. Submitting checks the email format, then the password format (each failure shows
 * its own toast), then requires the terms to be accepted before asking the presenter to register.
 * Success detaches the layout and passes the LoginResponse to the dialog; failure shows a message
 * and keeps the form. saveState and restoreState carry the typed text and the last focused field
 * across layout switches.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;
import com.belvilio.sdk.view.widget.UnlockTermServiceView;

/*
 * 注册布局
 */
public class RegisterLayout extends BaseLayout implements
        UnlockEditText.OnEtFocusChangeListener, UnlockTermServiceView.OnTvClickListener {
    private UnlockEditText usernameInput;        // 用户名输入框
    private UnlockEditText passwordInput;        // 密码输入框
    private UnlockTermServiceView termsView;       // 条款服务
    private TextView loginLinkText;
    // 登录跳转按钮
    private Button signupButton;                  // 注册按钮

    private LoginPresent registerController;         // 注册控制器
    private LoginDialog dialog;                     // 注册窗口
    private Activity hostActivity;

    /**
     * Filled by saveState when the user leaves for login and written back into the fields by
     * restoreState when the form is rebuilt.
     */
    private String savedUsername;                 // 保存的用户名
    private String savedPassword;                 // 保存的密码
    /**
     * Changed only when a field gains focus, so losing focus keeps the last value; null behaves
     * like "username" in restoreState.
     */
    private String focusedField;                  // 编辑框有焦点事件 "username"为用户名编辑框；"pwd"为密码输入框


    /**
     * 构造函数
     *
     * @param dialog   注册窗口
     * @param activity 注册布局渲染的上下文
     */
    public RegisterLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
        this.hostActivity = activity;
    }

    /**
     * 验证邮箱
     */
    private boolean isUsernameValid(String username) {
        boolean val = true;

        // The check runs on the trimmed text and shows the format-error toast when it fails.
        if (!InterfaceCheckLog.isValidEmail(username.trim())) {
            val = false;
            ToastUtils.showResToast(context,
                    R.string.unlock_login_username_format_error);
        }
        return val;
    }

    /**
     * 验证邮箱及密码
     */
    private boolean isCredentialsValid(String username, String password) {
        // The password is checked only after the username passes, so at most one format toast
        // appears per attempt.
        boolean val = true;

        if (isUsernameValid(username)) {
            if (isPasswordValid(password)) {
                val = true;
            } else {
                val = false;
            }
        } else {
            val = false;
        }

        return val;
    }

    /**
     * 验证密码
     */
    private boolean isPasswordValid(String password) {
        boolean val = true;
        if (!InterfaceCheckLog.isValidPassword(password.trim())) {
            val = false;
            ToastUtils.showResToast(context, R.string.unlock_login_password_format_error);
        }

        return val;
    }

    /**
     * 注册动作
     */
    private void submitRegistration() {
        String username = usernameInput.getInputText();
        String password = passwordInput.getInputText();

        // check username & password
        if (isCredentialsValid(username, password)) {
            // The terms must be accepted after both format checks pass; otherwise only a reminder
            // toast is shown and no request is sent.
            if (termsView.isTermIvClicked()) {
                registerController.doUnlockRegister(username, password);
            } else {
                ToastUtils.showResToast(context, R.string.unlock_read_accepted_terms);
            }
        }
    }

    /**
     * 切换到登录界面
     */
    private void returnToLogin() {
        // Detaches first so this form stops being the presenter's view, then saves the inputs so
        // they reappear when the user comes back.
        registerController.detachView(this);
        saveState();
        dialog.showMainLayout();
    }

    /**
     * 注册成功回调函数
     */
    @Override
    public void onResult(int code, ServerResponse result) {

        Logger.debug("register successfully, so dismiss the dialog");
        registerController.detachView(this);
        // Registration success reuses the dialog's login result path, so the result is cast to
        // LoginResponse.
        dialog.onLoginResult((LoginResponse) result);
    }

    /**
     * 注册失败回调函数
     */
    @Override
    public void onResult(int code, SdkError error) {
        // No branch leaves the form, so the user can correct the input and retry.
        if (ErrorCodes.CODE_RESPONSE_NULL == error.getCode()) {
            Logger.e("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == error.getCode()) {
            Logger.e("user cancel the task");
        } else {
            ToastUtils.showText(context, error.getMessage());
        }
    }

    @Override
    protected void initViews() {
        dialog.setContentView(R.layout.unlock_layout_register);

        // findview
        loginLinkText = (TextView) dialog.findViewById(R.id.register_login_tv);
        usernameInput = (UnlockEditText) dialog.findViewById(R.id.register_username_et);
        passwordInput = (UnlockEditText) dialog.findViewById(R.id.register_pwd_et);
        signupButton = (Button) dialog.findViewById(R.id.register_signup_btn);
        termsView = (UnlockTermServiceView) dialog.findViewById(R.id.register_term_tv);

        // 自定义控件的文字颜色
        loginLinkText.setTextColor(SelectorUtil.createColorStateList(hostActivity, R.color.unlock_title_unfocus_text_color, R.color.unlock_orange));

        // set listener
        loginLinkText.setOnClickListener(this);

        usernameInput.setOnEtFocusChangeListener(this);
        passwordInput.setOnEtFocusChangeListener(this);

        signupButton.setTextColor(SelectorUtil.createColorStateList(hostActivity, R.color.unlock_white, R.color.unlock_pressed_orange));
        signupButton.setOnClickListener(this);
        signupButton.setOnTouchListener(this);

        termsView.setOnTvClickListener(this);

        // set text
        loginLinkText.setText(R.string.unlock_login_tv_title);
        setDialogText(dialog, R.id.register_register_tv, R.string.unlock_register_tv_title);

        usernameInput.setInputHint(context.getString(R.string.unlock_user_et_hint));
        passwordInput.setInputHint(context.getString(R.string.unlock_password_et_hint));

        signupButton.setText(R.string.unlock_signup_button_content);

        // restore data
        restoreState();
    }

    @Override
    protected void attachPresenter() {
        if (null == registerController) {
            registerController = new LoginPresent(context);
        }
        registerController.attachView(this);
    }

    /**
     * 切换界面之前保存用户输入的信息
     */
    @Override
    protected void saveState() {
        savedUsername = usernameInput.getInputText();
        savedPassword = passwordInput.getInputText();
    }


    @Override
    protected void restoreState() {
        // 恢复注册信息的输入信息
        if (!TextUtils.isEmpty(savedUsername)) {
            usernameInput.setInputText(savedUsername);
        }
        if (!TextUtils.isEmpty(savedPassword)) {
            passwordInput.setInputText(savedPassword);
        } else {
            passwordInput.setPwdOn();
        }

        // 显示焦点
        UnlockEditText focusedEt = null;
        // Only "pwd" restores focus to the password field; anything else, including null, focuses
        // the username.
        if ("pwd".equals(focusedField)) {
            focusedEt = passwordInput;
        } else {
            focusedEt = usernameInput;
        }
        focusedEt.requestEtFocus();
    }

    @Override
    protected void cancelRequest() {
        registerController.onCancel(1);
    }

    @Override
    public void onClick(View v) {
        if (loginLinkText == v) {
            // 切换界面之前保存用户输入的信息
            returnToLogin();
        } else if (signupButton == v) {
            // 注册
            submitRegistration();
        }
    }

    /**
     * 获取编辑框的焦点事件
     */
    @Override
    public void onEtFocusChange(View who, boolean focus) {
        // A field losing focus returns early, so focusedField always names the field focused most
        // recently.
        String focusField = null;
        if (usernameInput == who) {
            if (focus) {
                focusField = "username";
            } else {
                return;
            }
        } else if (passwordInput == who) {
            if (focus) {
                focusField = "pwd";
            } else {
                return;
            }
        } else {
            return;
        }
        focusedField = focusField;
    }

    @Override
    public void onTvClick(View who) {
        // Any click on the terms text opens the terms web view for this activity.
        openTermsWebView(hostActivity, termsView);
    }
}
