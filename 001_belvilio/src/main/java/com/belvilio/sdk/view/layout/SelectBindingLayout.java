/*
 * Shows the signed-in nickname with ways to bind the account: a sign-up entry, Facebook, Google
 * and Twitter rows, and a continue button. The social rows are shown or hidden by SdkConstants
 * flags. Each social binding re-attaches this layout to the presenter and starts binding for
 * UserManager's current user id; success passes the LoginResponse to the dialog and failure shows
 * a toast. The switch and sign-up entries detach and move to other layouts, and continue reports
 * success with code 0 and empty data, then dismisses the dialog.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.thirdparty.google.GoogleApi;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.LoginDialog;

/*
 * 帐号绑定布局
 */
public class SelectBindingLayout extends BaseLayout {
    private TextView nicknameText;                // 昵称文本
    private LinearLayout switchLayout;              // 切换按钮

    private RelativeLayout unlockSignupLayout;      // unlock注册布局
    private Button continueButton;                // 继续按钮

    /**
     * Each provider has a row and a separate link view; initViews shows or hides both together
     * from the same config flag.
     */
    private RelativeLayout facebookLayout;
    private View facebookLinkView;
    private RelativeLayout googleLayout;
    private View googleLinkView;
    private RelativeLayout twitterLayout;
    private View twitterLinkView;

    private LoginPresent loginController;            // 帐号绑定控制器
    private LoginDialog dialog;                     // 帐号绑定窗口

    /**
     * 构造函数
     *
     * @param dialog   登录窗口
     * @param activity 登录布局渲染的上下文
     */
    public SelectBindingLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    private void openFacebookLink() {
        // Re-attaches before each binding because the switch and sign-up paths detach this layout
        // from the presenter.
        loginController.attachView(this);
        loginController.doFacebookBinding(UserManager.getInstance().getUserId());
    }

    private void openGoogleLink() {
        loginController.attachView(this);
        loginController.doGoogleBinding(UserManager.getInstance().getUserId());
    }

    private void openTwitterLink() {
        loginController.attachView(this);
        loginController.doTwitterBinding(UserManager.getInstance().getUserId());
    }

    /**
     * 切换到注册界面，用于绑定游戏帐号
     */
    private void openSignUp() {
        // Detaches and then calls the dialog's showResetPasswordLayout.
        loginController.detachView(this);
        dialog.showResetPasswordLayout();
    }

    /**
     * 关闭帐号绑定窗口
     */
    private void closeSelectBinding() {
        loginController.detachView(this);
        dialog.showMainLayout();
    }

    /**
     * 登录成功回调函数
     */
    @Override
    public void onResult(int code, ServerResponse result) {

        Logger.debug("login successfully, so dismiss the dialog");
        loginController.detachView(this);
        // A successful binding ends the same way as a login, through onLoginResult.
        dialog.onLoginResult((LoginResponse) result);
    }

    /**
     * 登录失败回调函数
     */
    @Override
    public void onResult(int code, SdkError error) {
        // Failures leave this screen open so another binding option can be tried.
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
        dialog.setContentView(R.layout.unlock_layout_selectbinding);

        // findview
        nicknameText = (TextView) dialog.findViewById(R.id.selectbinding_account_tv);
        switchLayout = (LinearLayout) dialog.findViewById(R.id.selectbinding_switch_ll);
        unlockSignupLayout = (RelativeLayout) dialog.findViewById(R.id.selectbinding_unlocksignup_rl);

        facebookLayout = (RelativeLayout) dialog.findViewById(R.id.selectbinding_facebook_rl);
        facebookLinkView = dialog.findViewById(R.id.selectbinding_facebook_link_v);
        // 根据配置显示facebook 登录
        facebookLayout.setVisibility(SdkConstants.facebookLoginEnabled ? View.VISIBLE : View.GONE);
        facebookLinkView.setVisibility(SdkConstants.facebookLoginEnabled ? View.VISIBLE : View.GONE);
        googleLayout = (RelativeLayout) dialog.findViewById(R.id.selectbinding_google_rl);
        googleLinkView = dialog.findViewById(R.id.selectbinding_google_link_v);
        // 根据配置显示google 登录
        googleLayout.setVisibility(SdkConstants.googleLoginEnabled ? View.VISIBLE : View.GONE);
        googleLinkView.setVisibility(SdkConstants.googleLoginEnabled ? View.VISIBLE : View.GONE);
        twitterLayout = (RelativeLayout) dialog.findViewById(R.id.selectbinding_twitter_rl);
        twitterLinkView = dialog.findViewById(R.id.selectbinding_twitter_link_v);
        // 根据配置显示Twitter 登录
        twitterLayout.setVisibility(SdkConstants.twitterLoginEnabled ? View.VISIBLE : View.GONE);
        twitterLinkView.setVisibility(SdkConstants.twitterLoginEnabled ? View.VISIBLE : View.GONE);
        continueButton = (Button) dialog.findViewById(R.id.selectbinding_continue_bt);

        // 自定义控件的文字颜色
        SelectorUtil.setTouchTextColor(context, switchLayout, R.id.selectbinding_switch_tv,
                R.color.unlock_title_unfocus_text_color, R.color.unlock_title_unfocus_text_pressed_color);
        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        SelectorUtil.setTouchImageDrawable(context, unlockSignupLayout, R.id.selectbinding_unlocksignup_go_iv,
                R.drawable.unlock_binding_goto, R.drawable.unlock_binding_goto_pressed);
        unlockSignupLayout.setOnClickListener(this);
        unlockSignupLayout.setOnTouchListener(this);
        SelectorUtil.setTouchImageDrawable(context, facebookLayout, R.id.selectbinding_facebook_go_iv,
                R.drawable.unlock_binding_goweb, R.drawable.unlock_binding_goweb_pressed);
        facebookLayout.setOnClickListener(this);
        facebookLayout.setOnTouchListener(this);
        SelectorUtil.setTouchImageDrawable(context, googleLayout, R.id.selectbinding_google_go_iv,
                R.drawable.unlock_binding_goweb, R.drawable.unlock_binding_goweb_pressed);
        googleLayout.setOnClickListener(this);
        googleLayout.setOnTouchListener(this);
        SelectorUtil.setTouchImageDrawable(context, twitterLayout, R.id.selectbinding_twitter_go_iv,
                R.drawable.unlock_binding_goweb, R.drawable.unlock_binding_goweb_pressed);
        twitterLayout.setOnClickListener(this);
        twitterLayout.setOnTouchListener(this);

        continueButton.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_white, R.color.unlock_pressed_orange));
        continueButton.setOnClickListener(this);
        continueButton.setOnTouchListener(this);

        // 设置帐号绑定布局文本
        setDialogText(dialog, R.id.selectbinding_welcome_tv, R.string.unlock_welcome);
        // Placeholder text; restoreState replaces it with the current nickname at the end of
        // initViews.
        nicknameText.setText(R.string.unlock_autologin_tv_nickname);
        setDialogText(dialog, R.id.selectbinding_switch_tv, R.string.unlock_switch);
        // A GAME_TYPE of 5 selects the h5 string for both the game text and the sign-up text; any
        // other value uses the standard string.
        if (GameConfig.GAME_TYPE == 5) {
            setDialogText(dialog, R.id.selectbinding_unlockgame_tv, R.string.unlock_h5_selectbinding_unlockgame);
            setDialogText(dialog, R.id.selectbinding_unlocksignup_tv, R.string.unlock_h5_selectbinding_unlockgame);
        } else {
            setDialogText(dialog, R.id.selectbinding_unlockgame_tv, R.string.unlock_selectbinding_unlockgame);
            setDialogText(dialog, R.id.selectbinding_unlocksignup_tv, R.string.unlock_selectbinding_unlockgame);
        }
        setDialogText(dialog, R.id.selectbinding_facebook_tv, R.string.unlock_selectbinding_facebook);
        setDialogText(dialog, R.id.selectbinding_google_tv, R.string.unlock_selectbinding_google);
        setDialogText(dialog, R.id.selectbinding_twitter_tv, R.string.unlock_selectbinding_twitter);
        setDialogText(dialog, R.id.selectbinding_declaration_tv, R.string.unlock_selectbinding_declaration);
        continueButton.setText(R.string.unlock_selectbinding_button_content);

        // restore data
        restoreState();
    }

    @Override
    protected void attachPresenter() {
        if (null == loginController) {
            // Created once with a false second argument to LoginPresent and reused on later
            // attaches.
            loginController = new LoginPresent(context, false);
        }
        loginController.attachView(this);
    }

    @Override
    protected void saveState() {

    }

    /**
     * 恢复界面所有数据
     */
    @Override
    protected void restoreState() {
        // 设置昵称
        nicknameText.setText(UserManager.getInstance().getNickname());
    }

    @Override
    protected void cancelRequest() {
        loginController.onCancel(1);
    }

    @Override
    public void onClick(View v) {
        if (switchLayout == v) {
            // 切换
            LoginChecker.onSwitchAccount(activity);
            closeSelectBinding();
        } else if (unlockSignupLayout == v) {
            // 切换界面到unlock注册，用于游戏帐号绑定
            openSignUp();
        } else if (facebookLayout == v) {
            // 开启FACEBOOK连接
            openFacebookLink();
        } else if (googleLayout == v) {
            // Google Play 服务可用时开启GOOGLE连接
            if (GoogleApi.getInstance().isPlayServicesAvailable(activity)) {
                openGoogleLink();
            }
        } else if (twitterLayout == v) {
            // 开启TWITTER连接
            openTwitterLink();
        } else if (continueButton == v) {
            // 关闭绑定页面
            dialog.onLoginSuccess(0, "");
            dialog.dismiss();
        }
    }

}
