/*
 * Shows the welcome step of the login dialog for a given account: the nickname, a switch-account
 * link, a continue button and a row that either shows the bound security email or offers to bind
 * one. initViews sets the dialog's content, wires the clicks and sets fixed texts, then calls
 * restoreState, which fills in the account-specific parts from the constructor values. A
 * LoginPresent created in attachPresenter reports back through the two onResult methods. A success
 * hands the LoginResponse to the dialog, and an error becomes a toast or a TipsDialog. Clicks
 * either finish the login, return to the main layout or open MailVerificationCodeLayout to bind an
 * email.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.Layout;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;

public class SwitchLoginLayout extends BaseLayout {
    public static final String GONE_VALUE = "GONE"; /*bindEmail 等於此值時，隱藏綁定郵箱相關的 Layout*/
    private LoginDialog dialog;
    private LoginPresent loginManager;
    private String username = "";
    private String nickname = "";
    private String bindEmail = "";

    private LinearLayout switchLayout;
    private ImageView accountIcon;
    private TextView nicknameText;
    private TextView switchText;
    private LinearLayout emailTextLayout;
    private LinearLayout emailButtonLayout;
    private TextView emailText;
    private Button continueButton;

    private MailVerificationCodeLayout bindEmailLayout;

    /**
     * Only stores the values, and no view is touched here, so restoreState can read them once
     * initViews has found the views. bindEmail decides the email row: it can be empty, an address
     * or GONE_VALUE.
     */
    public SwitchLoginLayout(LoginDialog dialog, Activity activity, String username, String nickname, String bindEmail) {
        super(activity);
        this.dialog = dialog;
        this.username = username;
        this.nickname = nickname;
        this.bindEmail = bindEmail;
    }


    /**
     * Detaches from the presenter before passing the result on, so this layout gets no further
     * callbacks. The result is cast to LoginResponse, so the presenter must deliver that subtype.
     */
    @Override
    public void onResult(int type, ServerResponse loginResult) {
        Logger.info("login successfully, so dismiss the dialog");
        loginManager.detachView(this);
        dialog.onLoginResult((LoginResponse) loginResult);
    }

    @Override
    public void onResult(int type, SdkError sdkError) {
        // The error code picks the reaction. A null response gives the network-error toast, a user
        // cancel only logs, and invalid credentials open a TipsDialog of type
        // invalid_username_or_password, whose buttons offer password retrieval or retry. Any other
        // code shows the error's own message.
        if (ErrorCodes.CODE_RESPONSE_NULL == sdkError.getCode()) {
            Logger.error("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == sdkError.getCode()) {
            Logger.error("user cancel the task");
        } else if (ErrorCodes.CODE_INVALID_CREDENTIALS == sdkError.getCode()) {
            TipsDialog.obtain(activity)
                    .setTipType("invalid_username_or_password")
                    .show();
        } else {
            ToastUtils.showText(context, sdkError.getMessage());
        }
    }

    @Override
    protected void initViews() {
        // The content view must be set first, since every findViewById below searches this layout.
        dialog.setContentView(R.layout.unlock_layout_switchlogin);

        switchLayout = (LinearLayout) dialog.findViewById(R.id.switchlogin_switch_ll);
        accountIcon = (ImageView) dialog.findViewById(R.id.switchlogin_account_iv);
        nicknameText = (TextView) dialog.findViewById(R.id.switchlogin_nickname_tv);
        switchText = (TextView) dialog.findViewById(R.id.switchlogin_switch_tv);
        emailTextLayout = (LinearLayout) dialog.findViewById(R.id.switchlogin_security_email_text_ll);
        emailButtonLayout = (LinearLayout) dialog.findViewById(R.id.switchlogin_security_email_btn_ll);
        emailText = (TextView) dialog.findViewById(R.id.switchlogin_security_email_tv);
        continueButton = (Button) dialog.findViewById(R.id.switchlogin_continue_bt);

        /** switch login成切換文字時，切換帳號文字顏色 **/
        SelectorUtil.setTouchTextColor(activity, switchLayout, R.id.switchlogin_switch_tv, R.color.unlock_title_unfocus_text_color,
                R.color.unlock_title_unfocus_text_pressed_color);
        // This layout is the click and touch listener for the switch row, the icon, the continue
        // button and the email button, and onClick below tells them apart by identity.
        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        accountIcon.setOnClickListener(this);
        accountIcon.setOnTouchListener(this);

        continueButton.setOnClickListener(this);
        continueButton.setOnTouchListener(this);

        SelectorUtil.setTouchImageDrawable(activity, emailButtonLayout, R.id.switchlogin_security_email_btn_ll_iv, R.drawable.unlock_vercode_white, R.drawable.unlock_vercode_white_pressed);
        emailButtonLayout.setOnClickListener(this);
        emailButtonLayout.setOnTouchListener(this);

        TextView welcomeTv = ((TextView) dialog.findViewById(R.id.switchlogin_welcome_tv));
        welcomeTv.setText(context.getText(R.string.unlock_welcome) + " ,");

        // A placeholder nickname, which restoreState replaces with the real one.
        nicknameText.setText(R.string.unlock_autologin_tv_nickname);
        switchText.setText(R.string.unlock_switch);

        continueButton.setText(R.string.unlock_selectbinding_button_content);
        continueButton.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_white, R.color.unlock_pressed_orange));

        // Runs last, so every view field above has already been found.
        restoreState();
    }


    @Override
    protected void attachPresenter() {
        // One presenter is reused across re-attachments; onResult detaches it again.
        if (loginManager == null) {
            loginManager = new LoginPresent(context);
        }
        loginManager.attachView(this);
    }

    @Override
    protected void saveState() {
    }


    @Override
    protected void restoreState() {
        // An empty nickname falls back to the last stored login nickname.
        nicknameText.setText(TextUtils.isEmpty(nickname) ? LoginStore.getLastLoginNickname(context) : nickname);
        // Posted so it runs after the text has been laid out; before that, getLayout can return
        // null and nothing would be measured.
        nicknameText.post(new Runnable() {
            @Override
            public void run() {
                // 暱稱被省略顯示時，按可見字數比例縮小字體
                Layout layout = nicknameText.getLayout();
                if (layout != null) {
                    int line = layout.getLineCount();
                    if (line > 0) {
                        int ellipsisCount = layout.getEllipsisCount(line - 1);
                        if (ellipsisCount > 0) {
                            String text = nicknameText.getText().toString();
                            int textLength = text.length();
                            float textSize = nicknameText.getTextSize();
                            // Scales the size by the share of characters still shown. Example: 20
                            // characters with 5 hidden by the ellipsis at a 40 px size gives 15 *
                            // 40 / 20 = 30 px, which px2sp converts before it goes to setTextSize.
                            float textSizeToFit = (textLength - ellipsisCount) * textSize / textLength;
                            int fitTextSize = DensityUtil.px2sp(nicknameText.getContext(), textSizeToFit);
                            nicknameText.setTextSize(fitTextSize);
                        }
                    }
                }
            }
        });
        // An empty bindEmail shows the bind button, and any other value shows the address with a
        // leading space.
        if (TextUtils.isEmpty(bindEmail)) {
            emailTextLayout.setVisibility(View.GONE);
            emailButtonLayout.setVisibility(View.VISIBLE);
        } else {
            emailTextLayout.setVisibility(View.VISIBLE);
            emailButtonLayout.setVisibility(View.GONE);
            emailText.setText(" " + bindEmail);
        }
        // Checked after the branch above: GONE_VALUE is not empty, so it first takes the else
        // path, and this step then hides both rows.
        if (bindEmail.equals(GONE_VALUE)) {
            emailTextLayout.setVisibility(View.GONE);
            emailButtonLayout.setVisibility(View.GONE);
        }
        Logger.debug("Bindmail = " + bindEmail);
    }

    @Override
    protected void cancelRequest() {
        // Relies on attachPresenter having created loginManager.
        loginManager.onCancel(1);
    }

    @Override
    public void onClick(View v) {
        // Continue reports success to the dialog with 0 and an empty string before closing it.
        if (continueButton == v) {
            dialog.onLoginSuccess(0, "");
            dialog.dismiss();
        } else if (switchLayout == v) {
            // Notifies LoginChecker of the account switch before the dialog goes back to its main
            // layout.
            LoginChecker.onSwitchAccount(activity);
            dialog.showMainLayout();
        } else if (emailButtonLayout == v) {
            // Built once and reused on later clicks, while initDialog runs on every click to show
            // it in the same dialog.
            if (bindEmailLayout == null) {
                bindEmailLayout = new MailVerificationCodeLayout(dialog, activity, MailVerificationCodeLayout.Purpose.BINDSECURITYEMAIL, username, nickname);
            }
            bindEmailLayout.initDialog(dialog);
        }
    }

}
