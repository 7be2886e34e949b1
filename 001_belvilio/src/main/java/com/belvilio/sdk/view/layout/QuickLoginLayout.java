/*
 * Shows a quick-login panel that slides in from the top, spins a loading icon and cycles dots
 * after a "logging in" label, then starts an automatic login chosen from a stored success flag.
 * initViews inflates the views, calls restoreState, which starts the rotation and a background dot
 * thread, and then starts the slide-in. The rotation's first onAnimationStart schedules the login
 * once, guarded by autoLoginStarted. The presenter's success callback runs an exit slide that
 * reports the result to the dialog when it starts and dismisses the dialog when it ends. A failure
 * shows a message and returns to the main layout. The loading flag is shared between the UI thread
 * and the dot thread and is the only thing that ends that thread's loop.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.OvershootInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;

import java.util.Locale;

/*
* 快速登录布局
* */
public class QuickLoginLayout extends BaseLayout implements Animation.AnimationListener {
    private LinearLayout containerLayout;           // 快速登录布局区域容器
    private ImageView loadingIcon;                  // 加载图标
    private TextView accountText;                 // 账号名称
    private TextView loginText;                   // 登录文本
    private LinearLayout switchLayout;              // 切换按钮
    private String accountName;                   // 账号名称

    private RotateAnimation rotateAnimation;        // 旋转动画
    private LoginPresent loginController;            // 快速登录控制器
    private LoginDialog dialog;                     // 快速登录窗口

    /**
     * Reset to false in restoreState and set true once onAnimationStart has scheduled the delayed
     * login, so later starts of the rotation do not send a second login request.
     */
    private boolean autoLoginStarted;               // 自动登录请求是否已经开始
    /**
     * Keeps the dot thread running. It is cleared on login error, on switching account and at the
     * end of the exit slide, which lets that thread finish.
     */
    private boolean loading;                        // 是否进行登录中
    /**
     * Set in the runnable posted from initViews to the logging-in string minus its last character;
     * the dot thread appends one, two or three dots to it.
     */
    private String loadingPrefix;                 // 加载中前缀

    /**
     * 构造函数
     *
     * @param dialog   快速登录窗口
     * @param activity 快速登录界面渲染的上下文
     */
    public QuickLoginLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }

    /**
     * Used when the stored success flag is 1: it replays the last stored account name and password
     * through the presenter's auto login.
     */
    private void loginByAccount() {
        String username = LoginStore.getLastLoginAccount(context);
        String password = LoginStore.getLastLoginPassword(context);
        loginController.doAutoUnlockLogin(username, password);
    }

    private void loginByGuest() {
        loginController.doAutoGuestLogin();
    }

    private void loginByFacebook() {
        loginController.doAutoFacebookLogin();
    }

    private void loginByGoogle() {
        loginController.doAutoGoogleLogin();
    }

    private void loginByTwitter() {
        // Twitter is the only auto-login variant that needs the activity passed in.
        loginController.doAutoTwitterLogin(activity);
    }

    /**
     * 清除登录加载动画
     */
    private void clearLoadingAnimation() {
        // loadingIcon is assigned only in initViews, so this check covers calls made before the
        // views exist.
        if (null != loadingIcon) {
            loadingIcon.clearAnimation();
        }
    }


    /**
     * 登录成功回调函数
     */
    @Override
    public void onResult(int code, ServerResponse result) {
        Logger.debug("login successfully, so dismiss the dialog");
        // Detaches before the exit animation starts, so this layout is no longer attached to the
        // presenter while it slides out.
        loginController.detachView(this);
        LoginResponse loginResponse = (LoginResponse) result;
        // Marks the response as an automatic login before it reaches the dialog at the start of
        // the exit animation.
        loginResponse.setAutoLogin(true);
        startExitAnimation(loginResponse);
    }

    /**
     * 登录失败回调函数
     */
    @Override
    public void onResult(int code, SdkError error) {
        // Every failure branch ends by returning to the main layout and clearing loading, which
        // stops the dot thread after its current sleep.
        if (ErrorCodes.CODE_RESPONSE_NULL == error.getCode()) {
            Logger.e("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == error.getCode()) {
            Logger.e("user cancel the task");
        } else if (ErrorCodes.CODE_INVALID_CREDENTIALS == error.getCode()) {
            // Wrong credentials get a tips dialog rather than a toast.
            TipsDialog.obtain(activity).setTipType("invalid_username_or_password").show();
        } else {
            ToastUtils.showText(context, error.getMessage());
        }
        dialog.showMainLayout();
        loading = false;
    }

    /**
     * 登录成功后启动退场动画，动画开始时回调登录结果，动画结束时关闭窗口
     */
    public void startExitAnimation(final LoginResponse result) {
        if (null != containerLayout) {
            // Posted so getHeight() is read after layout. For example, with a 200 px container and
            // a 5 dp gap at density 2.0, the end offset is -(200 + 10) = -210 px, so the panel
            // moves fully above its position.
            containerLayout.post(new Runnable() {
                @Override
                public void run() {
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, -(containerLayout.getHeight()
                            + DensityUtil.dip2px(activity, 5.0f)));
                    translateAnimation.setDuration(800);
                    translateAnimation.setInterpolator(new OvershootInterpolator());
                    translateAnimation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationStart(Animation animation) {
                            // Switching is disabled for the 800 ms slide. The login result is
                            // handed to the dialog with code 1 as soon as the slide begins, not
                            // after it ends.
                            switchLayout.setEnabled(false);
                            dialog.onLoginSuccess(1, result.getCallbackData());
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animation animation) {
                            // Stops the dot thread, re-enables switching and closes the dialog
                            // once the panel has left.
                            loading = false;
                            switchLayout.setEnabled(true);
                            dialog.dismiss();
                        }
                    });
                    containerLayout.startAnimation(translateAnimation);
                }
            });
        }

    }


    @Override
    protected void initViews() {
        // The dialog content is replaced each time, so every view below must be looked up again
        // from the dialog.
        dialog.setContentView(R.layout.unlock_layout_quicklogin);

        // findview
        containerLayout = (LinearLayout) dialog.findViewById(R.id.quicklogin_ll);
        loadingIcon = (ImageView) dialog.findViewById(R.id.quicklogin_loading_iv);
        accountText = (TextView) dialog.findViewById(R.id.quicklogin_account_tv);
        loginText = (TextView) dialog.findViewById(R.id.quicklogin_in_login);
        switchLayout = (LinearLayout) dialog.findViewById(R.id.quicklogin_switch_ll);

        // 正在登录宽度适配
        loginText.post(new Runnable() {
            @Override
            public void run() {
                // 日语适配
                try {
                    String lang = Locale.getDefault().getLanguage();
                    if ("ja".equals(lang)) {
                        // Japanese text is shrunk by 2 sp: the current size in px is converted to
                        // sp, reduced by 2 (14 sp becomes 12 sp) and set back, since setTextSize
                        // takes sp. Any exception is swallowed and the size is left as it was.
                        loginText.setTextSize(DensityUtil.px2sp(activity, loginText.getTextSize()) - 2);
                    }
                } catch (Exception e) {

                }
                // 固定宽度，防止文字变化时移动
                int width = loginText.getWidth();
                // Fixing the width at its measured value keeps the label from moving as the dot
                // count changes.
                loginText.setWidth(width);
                String string = activity.getString(R.string.unlock_autologin_tv_loggingin);
                // The last character is dropped so the dot thread can supply one to three dots in
                // its place.
                loadingPrefix = string.substring(0, string.length() - 1);
                loginText.setText(loadingPrefix);
            }
        });

        // 设置监听器
        switchLayout.setOnClickListener(this);
        switchLayout.setOnTouchListener(this);

        // restore state
        restoreState();

        // 启动入场动画
        startSlideAnimation();
    }

    @Override
    protected void attachPresenter() {
        // The presenter is created once and reused; each call only re-attaches this layout.
        if (null == loginController) {
            loginController = new LoginPresent(context);
        }
        loginController.attachView(this);
    }

    @Override
    protected void saveState() {
        // Stops the spinner and keeps the displayed name when the layout is left.
        clearLoadingAnimation();

        // save
        accountName = accountText.getText().toString();
    }

    @Override
    protected void restoreState() {
        // 开启旋转动画
        startLoadingAnimation();
        String nickname = LoginStore.getLastLoginNickname(context);
        if (!TextUtils.isEmpty(nickname) && nickname.contains("@")) {
            nickname = nickname.substring(0, nickname.indexOf("@"));
        }
        accountName = nickname;
        // 恢复数据
        accountText.setText(accountName);
        // Allows the next rotation start to schedule a new login; loading is set before the thread
        // starts so its loop runs.
        autoLoginStarted = false;
        loading = true;

        // Every 500 ms the thread posts the prefix plus ".", "..", "..." in turn to the UI thread.
        // It checks loading only after each sleep, so one more update can be posted after loading
        // is cleared.
        new Thread(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                String s[] = new String[]{".", "..", "..."};
                while (loading) {
                    try {
                        // An interrupt is only logged; the loop continues while loading is true.
                        Thread.sleep(500);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    if (loginText != null) {
                        // Copied into a final local because i advances before the posted runnable
                        // runs.
                        final String dot = s[i];
                        loginText.post(new Runnable() {
                            @Override
                            public void run() {
                                loginText.setText(loadingPrefix + dot);
                            }
                        });
                        // Wraps the index after 2, so the sequence repeats 1, 2, 3 dots.
                        i = i + 1;
                        if (i > 2) {
                            i = 0;
                        }
                    }
                }
            }
        }).start();
    }

    @Override
    protected void cancelRequest() {
        loginController.onCancel(1);
    }

    /**
     * 启动顶部滑动多行自动登录布局的动画效果
     */
    public void startSlideAnimation() {
        if (null != containerLayout) {
            containerLayout.post(new Runnable() {
                @Override
                public void run() {
                    // Starts the panel above its final position by its height plus 5 dp and drops
                    // it into place over 600 ms with an overshoot.
                    TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, 0,
                            Animation.ABSOLUTE, 0, Animation.ABSOLUTE, -(containerLayout
                            .getHeight() + DensityUtil.dip2px(activity, 5.0f)),
                            Animation.ABSOLUTE, 0);
                    translateAnimation.setDuration(600);
                    translateAnimation.setInterpolator(new OvershootInterpolator());
                    containerLayout.startAnimation(translateAnimation);
                }
            });

        }
    }

    /**
     * 启动旋转动画效果
     */
    public void startLoadingAnimation() {
        clearLoadingAnimation();

        // create
        if (null == rotateAnimation) {
            // A 0 to 359 degree turn about the icon's centre, linear over 1000 ms, repeating
            // indefinitely (-1) and keeping its last frame. This layout is the listener, so the
            // start of the spin triggers the auto login.
            rotateAnimation = new RotateAnimation(0, 359, Animation.RELATIVE_TO_SELF,
                    0.5f, Animation.RELATIVE_TO_SELF, 0.5f);

            // set
            rotateAnimation.setInterpolator(new LinearInterpolator());
            rotateAnimation.setDuration(1000);
            rotateAnimation.setRepeatCount(-1);
            rotateAnimation.setFillAfter(true);
            rotateAnimation.setAnimationListener(this);
        }

        // start
        if (null != loadingIcon) {
            loadingIcon.startAnimation(rotateAnimation);
        }

    }

    @Override
    public void onAnimationStart(Animation animation) {
        Logger.debug("onAnimationStart");
        // 启动登录线程
        if (autoLoginStarted) {
            return;
        }
        // 注意避免将请求启动两次
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(2000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        int flag = LoginStore.getLoginSuccessFlag(activity);
                        if (flag == 1) {
                            loginByAccount();
                        } else if (flag == 2) {
                            loginByFacebook();
                        } else if (flag == 3) {
                            loginByGoogle();
                        } else if (flag == 4) {
                            loginByGuest();
                        } else if (flag == 5) {
                            loginByTwitter();
                        } else {
                            dialog.showMainLayout();
                        }

                    }
                });
            }
        }).start();
        // Set synchronously on the UI thread right after the thread starts, before any later
        // animation callback can check it.
        autoLoginStarted = true;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onClick(View v) {
        // Detach before switching so this layout stops receiving the presenter's login callbacks,
        // and stop the dot thread.
        if (switchLayout == v) {
            // 切换
            loginController.detachView(this);
            loading = false;
            LoginChecker.onSwitchAccount(activity);
            dialog.showMainLayout();
        }
    }
}
