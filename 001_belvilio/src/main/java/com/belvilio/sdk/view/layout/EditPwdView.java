/*
 * Lets the user set a new password with a session token held by the LoginDialog, and offers a back
 * arrow to the main layout. initViews inflates the layout and, through restoreState, fills the
 * email field from dialog.takeEmail; attachPresenter then attaches a ChangePwdPresent. Confirm
 * needs a non-empty token, two matching entries and a valid password format before it calls
 * changePwd. A successful change detaches the view and passes the TokenResponse to the dialog,
 * while errors only show a message and keep the view attached.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.AccountRequests.TokenResponse;
import com.belvilio.sdk.presenter.ChangePwdPresent;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;

/**
 * 修改新密码的视图排列视图
 *
 */

public class EditPwdView extends BaseLayout {

    private ChangePwdPresent presenter;

    private LoginDialog dialog;

    // for initView
    private ImageView backIv;
    /**
     * titleTv is wired for clicks and touches so that it animates together with backIv through
     * onTouch.
     */
    private TextView titleTv, emailTv;
    private UnlockEditText newPwdEt, confirmPwdEt;
    private Button confirmBtn;

    public EditPwdView(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * Returns false and shows the format toast when the trimmed password fails InterfaceCheckLog's
     * test.
     */
    private boolean validatePassword(String pwdStr) {
        boolean isOk = true;
        // format check
        if (!InterfaceCheckLog.isValidPassword(pwdStr.trim())) {
            isOk = false;
            ToastUtils.showResToast(context,
                    R.string.unlock_login_password_format_error);
        }

        return isOk;
    }

    /**
     * Detaches the presenter from this view before the dialog switches to its main layout.
     */
    private void onBackClick() {
        presenter.detachView(this);
        dialog.showMainLayout();
    }

    /**
     * Activity点击确认时的操作方法
     */
    private void onConfirmClick() {
        // get token, and check the token
        String token = dialog.getSessionToken();
        // With no token, the click does nothing and shows no toast.
        if (TextUtils.isEmpty(token)) {
            return;
        }

        String pwdStr1 = newPwdEt.getInputText();
        String pwdStr2 = confirmPwdEt.getInputText();

        // Matching is checked before format and on the raw text, while the format check trims. So
        // " abc123" and "abc123" count as different, and only the mismatch toast appears.
        if (pwdStr1.equals(pwdStr2)) {
            if (validatePassword(pwdStr1)) {
                presenter.changePwd(pwdStr1, token);
            }
        } else {
            ToastUtils.showResToast(context,
                    R.string.unlock_password_notmatch_content);
        }
    }

    // result callbacks
    @Override
    public void onResult(int type, ServerResponse data) {
        // detach this view, then hand the result to the dialog
        Logger.debug("edit pwd successfully, so dismiss the dialog's content view");
        presenter.detachView(this);
        // The token is cleared only once the password is changed, so a failed request can be
        // confirmed again with it.
        dialog.clearSessionToken();

        dialog.onServerMessage((TokenResponse) data);
        return;
    }

    @Override
    public void onResult(int type, SdkError data) {
        // There is no invalid-credentials branch here. Apart from a null response and user cancel,
        // every code shows the server's message.
        if (ErrorCodes.CODE_RESPONSE_NULL == data.getCode()) {
            Logger.error("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == data.getCode()) {
            Logger.error("user cancel the task");
        } else {
            ToastUtils.showText(context, data.getMessage());
        }
    }

    // the method extends BaseLayout
    @Override
    protected void initViews() {
        // Replaces the dialog's content, so the lookups below resolve only ids from the
        // new-password layout.
        dialog.setContentView(R.layout.unlock_layout_editnewpwd);

        // get the resource id
        backIv = (ImageView) dialog.findViewById(R.id.editnewpwd_back_iv);
        titleTv = (TextView) dialog.findViewById(R.id.editnewpwd_title_tv);
        emailTv = (TextView) dialog.findViewById(R.id.editnewpwd_bindingemail_tv);
        newPwdEt = (UnlockEditText) dialog.findViewById(R.id.editnewpwd_inputpassword_et);
        confirmPwdEt = (UnlockEditText) dialog.findViewById(R.id.editnewpwd_confirmpassword_et);
        confirmBtn = (Button) dialog.findViewById(R.id.editnewpwd_confirmchange_btn);

        // set listener for views
        backIv.setOnClickListener(this);
        // backIv and confirmBtn take BaseLayout's press animation through onTouch.
        backIv.setOnTouchListener(this);
        titleTv.setOnClickListener(this);
        titleTv.setOnTouchListener(this);
        confirmBtn.setTextColor(SelectorUtil.createColorStateList(activity,
                R.color.unlock_white, R.color.unlock_pressed_orange));
        confirmBtn.setOnClickListener(this);
        confirmBtn.setOnTouchListener(this);

        // set display text
        setDialogText(dialog, R.id.editnewpwd_title_tv,R.string.unlock_editnewpwd_tv_title);
        setDialogText(dialog, R.id.editnewpwd_mail_tv,R.string.unlock_mail);
        emailTv.setText(R.string.unlock_mail_content);
        newPwdEt.setInputHint(context.getString(R.string.unlock_password_et_hint));
        confirmPwdEt.setInputHint(context.getString(R.string.unlock_password_et_hint));
        confirmBtn.setText(R.string.unlock_editnewpwd_btn_comfirmchange);

        // we need restore state for email address
        restoreState();
    }

    @Override
    protected void attachPresenter() {
        // The field keeps the presenter, so only the first attach constructs it.
        if (presenter == null) {
            presenter = new ChangePwdPresent(context);
        }
        presenter.attachView(this);
    }

    @Override
    protected void saveState() {
        // do nothing
    }

    @Override
    protected void restoreState() {
        // takeEmail is called on every restoreState, and here that means once per initViews.
        String email = dialog.takeEmail();
        // Shows the email from the dialog in the email field, replacing the unlock_mail_content
        // text set earlier in initViews.
        emailTv.setText(email);
    }

    @Override
    protected void cancelRequest() {
        presenter.onCancel(1);
    }

    @Override
    public void onClick(View v) {
        if (backIv == v) {
            onBackClick();
        } else if (confirmBtn == v) {
            onConfirmClick();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // the back icon also animates the title
        if (backIv == v) {
            // The same event is fed to titleTv first. Then the arrow's own animation runs, and the
            // false return from BaseLayout.onTouch lets the click still fire.
            super.onTouch(titleTv, event);
        }
        return super.onTouch(v, event);
    }
}
