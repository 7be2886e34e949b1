/*
 * Shows a spinning logo with the last login nickname, then repeats whichever kind of login last
 * succeeded according to LoginStore. initViews inflates the layout and calls restoreState, which
 * starts the rotation and clears the started flag. The first onAnimationStart then starts a thread
 * that waits one second and, back on the UI thread, picks the login method from the stored flag.
 * Each login goes through a LoginPresent attached by attachPresenter, and its result comes back
 * through the onResult overloads. Success marks the response as an automatic login and passes it
 * to the dialog, while any error falls back to the main layout.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;

/**
 * 自动登录的视图排列视图
 *
 */

public class AutoLoginView extends BaseLayout implements Animation.AnimationListener {

    /**
     * Limits the delayed login to one start per restoreState. onAnimationStart sets it and
     * restoreState clears it.
     */
    private boolean started;

    private String nickname;
    private LoginPresent loginPresenter;

    private LoginDialog dialog;

    private TextView nicknameTv;
    private ImageView loadingIv;
    private RotateAnimation rotateAnimation;

    public AutoLoginView(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * 用户认证登录
     */
    private void loginWithAccount() {
        // The credentials come from LoginStore's record of the last account login, not from any
        // input on this screen.
        String email = LoginStore.getLastLoginAccount(context);
        String password = LoginStore.getLastLoginPassword(context);

        loginPresenter.doAutoUnlockLogin(email, password);
    }

    /**
     * 游客登录
     */
    private void loginWithGuest() {
        loginPresenter.doAutoGuestLogin();
    }

    /**
     * 三方登录
     */
    private void loginWithFacebook() {
        loginPresenter.doAutoFacebookLogin();
    }

    private void loginWithGoogle() {
        loginPresenter.doAutoGoogleLogin();
    }

    private void loginWithTwitter() {
        loginPresenter.doAutoTwitterLogin(activity);
    }

    /**
     * The null check allows this to run before initViews has found the ImageView.
     */
    private void stopAnimation() {
        if (loadingIv != null) {
            loadingIv.clearAnimation();
        }
    }

    // result callbacks
    @Override
    public void onResult(int type, ServerResponse data) {
        Logger.debug("login successfully, so dismiss the dialog");
        // detach this view, then hand the result to the dialog
        loginPresenter.detachView(this);

        // The cast throws ClassCastException for anything other than a LoginResponse. The auto
        // flag is set before the dialog sees the response, so onLoginResult always receives it
        // already marked.
        LoginResponse login = (LoginResponse) data;
        login.setAutoLogin(true);
        dialog.onLoginResult(login);
        return;
    }

    @Override
    public void onResult(int type, SdkError data) {
        if (ErrorCodes.CODE_RESPONSE_NULL == data.getCode()) {
            Logger.error("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == data.getCode()) {
            Logger.error("user cancel the task");
        } else if (ErrorCodes.CODE_INVALID_CREDENTIALS == data.getCode()) {
            TipsDialog.obtain(activity).setTipType("invalid_username_or_password").show();
        } else {
            ToastUtils.showText(context, data.getMessage());
        }

        // Every error, including user cancel, moves the dialog to its main layout after the
        // message is shown.
        dialog.showMainLayout();
    }

    // the method extends BaseLayout
    @Override
    protected void initViews() {
        // Replaces the dialog's whole content, so the lookups below resolve only ids from the
        // auto-login layout.
        dialog.setContentView(R.layout.unlock_layout_autologin);

        // get the resource
        nicknameTv = (TextView)dialog.findViewById(R.id.autologin_nickname_tv);
        loadingIv = (ImageView) dialog.findViewById(R.id.autologin_loading_iv);

        // set display text for textview
        nicknameTv.setText(R.string.unlock_autologin_tv_nickname);
        // game type 5 uses the h5 account text
        if (GameConfig.GAME_TYPE == 5)
            setDialogText(dialog, R.id.autologin_unlock_account_tv,R.string.unlock_h5_autologin_tv_unlock_account);
        else
            setDialogText(dialog, R.id.autologin_unlock_account_tv,R.string.unlock_autologin_tv_unlock_account);
        setDialogText(dialog, R.id.autologin_loggingin_tv,R.string.unlock_autologin_tv_loggingin);

        // restore the state
        restoreState();
    }

    @Override
    protected void attachPresenter() {
        // create the presenter and call attachView(), after initViews()
        if (loginPresenter == null) {
            // Built once with the single-argument constructor and reused on later attaches.
            loginPresenter = new LoginPresent(context);
        }
        loginPresenter.attachView(this);
    }

    /**
     * Stops the rotation and records the shown nickname. restoreState later overwrites that
     * nickname with LoginStore's value, so the saved text is not read back.
     */
    @Override
    protected void saveState() {
        // we should stop the animation first.
        stopAnimation();

        // save the nickName
        nickname = nicknameTv.getText().toString();
    }

    /**
     * onAnimationStart arrives when the view next draws, after this method returns. Clearing
     * started at the end therefore still lets that callback begin the delayed login.
     */
    @Override
    protected void restoreState() {

        // loading unlock login logo , and starting the cycle animation
        startAnimation();

        // show the last login nickname
        nickname = LoginStore.getLastLoginNickname(context);
        nicknameTv.setText(nickname);

        // reset the previous status
        this.started = false;
    }

    @Override
    protected void cancelRequest() {
        loginPresenter.onCancel(1);
    }

    public void startAnimation() {
        // stop previous animation
        stopAnimation();

        // Built once and reused. It turns the image from 0 to 359 degrees about its centre (0.5 of
        // its own width and height) every 1000 ms at constant speed, repeating without end.
        if (rotateAnimation == null) {
            rotateAnimation = new RotateAnimation(0.0f, 359f,
                    Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF,
                    0.5f);
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(Animation.INFINITE);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(this);
        }

        // Without the ImageView the animation never starts, so onAnimationStart never fires and no
        // automatic login happens.
        if (null != loadingIv) {
            loadingIv.startAnimation(rotateAnimation);
        }
    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger.debug("onAnimationStart");
        // Runs on the UI thread. If startAnimation is called again without restoreState, started
        // is already true and no second delayed login is scheduled.
        if (this.started == false) {
            // wait a second, then log in again the way the last login succeeded
            new Thread(new Runnable() {
                public void run() {
                    try {
                        // Sleeping on this worker thread keeps the one-second wait off the UI
                        // thread.
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    // The login calls and layout changes go back to the UI thread because they
                    // touch the dialog's views.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // The dialog went on to another layout during the wait, so the stored
                            // login is no longer run.
                            if (dialog.findViewById(R.id.autologin_loading_iv) != loadingIv) {
                                return;
                            }
                            int loginSuccessFlag = LoginStore
                                    .getLoginSuccessFlag(activity);
                            // The stored flag picks the login to repeat: 1 account, 2
                            // loginWithFacebook, 3 loginWithGoogle, 4 guest, 5 loginWithTwitter;
                            // any other value, including none stored, shows the main layout.
                            if (loginSuccessFlag == 1) {
                                loginWithAccount();
                            } else if (loginSuccessFlag == 2) {
                                loginWithFacebook();
                            } else if (loginSuccessFlag == 3) {
                                loginWithGoogle();
                            } else if (loginSuccessFlag == 4) {
                                loginWithGuest();
                            } else if (loginSuccessFlag == 5) {
                                loginWithTwitter();
                            } else {
                                dialog.showMainLayout();
                            }
                        }
                    });
                }
            }).start();

            // Set right after the thread starts and before it wakes, so later onAnimationStart
            // calls find it true.
            this.started = true;
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    // the method of onClickListener interface
    @Override
    public void onClick(View v) {

    }
}
