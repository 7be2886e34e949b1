/*
 * Builds and drives the login screen shown inside a LoginDialog. initViews sets the dialog's
 * content, binds the fields, registers this object as click, touch, focus and text listener, and
 * shows one of two icon rows depending on the Google-commend manifest flag; it then calls
 * restoreState to refill the username and password. Clicks go through onClick to a login method
 * that checks the terms box, and for account login the email and password format, then records
 * loginType and calls LoginPresent. The presenter answers through the two onResult overloads:
 * success passes the response to the dialog, while errors show a toast or a tips dialog. Before
 * the dialog switches to the register or log-info layout, the presenter is detached and the typed
 * username saved, so restoreState can put it back.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.ui.UsernameDropdownAdapter;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.thirdparty.google.GoogleApi;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;
import com.belvilio.sdk.view.widget.UnlockTermServiceView;
import com.belvilio.sdk.view.window.SpinerPopWindow;

/**
 * Login layout, which is used for login
 *
 */
public class LoginLayout extends BaseLayout implements
        UnlockEditText.OnDropTextChangedListener, UnlockEditText.OnEtDropListener,
        UnlockEditText.OnEtFocusChangeListener, UnlockTermServiceView.OnTvClickListener {
    /**
     * Icon views of the full login row, bound only when the Google-commend flag is off; in the
     * other mode they stay null.
     */
    private ImageView logIv;
    private ImageView facebookIv;
    private ImageView googleIv;
    private ImageView twitterIv;
    private ImageView wechatIv;
    private ImageView amazonIv;
    private ImageView playNowIv;

    private TextView loginTv;
    private TextView registerTv;
    private UnlockEditText usernameEt;
    private UnlockEditText pwdEt;
    private Button loginBtn;
    private UnlockTermServiceView termView;
    private LoginPresent loginPresenter;

    /**
     * Username kept across layout switches; saveState and a drop-down selection write it, and
     * restoreState reads it.
     */
    private String savedUsername;
    /**
     * Last field that gained focus, either "username" or "pwd", or null before any focus event;
     * restoreState uses it to pick which field gets focus.
     */
    private String focusedField;
    /**
     * Created on first use by showAccountDropdown and reused afterwards, so its width is taken
     * from the username field only once.
     */
    private SpinerPopWindow accountDropdown;
    /**
     * Code of the method last started (1 account, 2 Facebook, 3 Google, 4 guest, 5 Twitter, 6
     * WeChat, 7 Amazon). It is reported by onResult, so each method sets it before calling the
     * presenter.
     */
    private int loginType = 1;
    /**
     * Uptime stamps of the last four taps on the login title, oldest first; starts as zeros.
     */
    long[] tapTimes = new long[4];
    // Sub-icon views for Google-commend layouts
    private ImageView fbIconIv;
    private ImageView googleIconIv;
    private ImageView playNowIconIv;
    /**
     * Owning dialog, which supplies the views and performs the switches to other layouts.
     */
    private LoginDialog dialog;
    public LoginLayout(LoginDialog dialog, Activity activity) {
        super(activity);
        this.dialog = dialog;
    }


    /**
     * Trims the input and checks it as an email address; on failure it shows a format toast and
     * returns false.
     */
    private boolean checkUsername(String username) {
        boolean valid;
        if(!InterfaceCheckLog.isValidEmail(username.trim())) {
            valid = false;
            ToastUtils.showResToast(context, R.string.unlock_login_username_format_error);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Short-circuits, so the password is checked, and its toast shown, only when the username
     * passes; at most one toast appears per attempt.
     */
    private boolean checkCredentials(String username, String password) {
        return this.checkUsername(username) ? this.checkPassword(password):false;
    }

    /**
     * Validates the trimmed password; on failure it shows the password-format toast and returns
     * false.
     */
    private boolean checkPassword(String password) {
        boolean valid;
        if(!InterfaceCheckLog.isValidPassword(password.trim())) {
            valid = false;
            ToastUtils.showResToast(context, R.string.unlock_login_password_format_error);
        } else {
            valid = true;
        }

        return valid;
    }

    /**
     * Detects four taps on the login title within 600 ms by shifting the window left and storing
     * the newest time in the last slot.
     */
    private void onRapidTap() {
        System.arraycopy(this.tapTimes, 1, this.tapTimes, 0, this.tapTimes.length - 1);
        this.tapTimes[this.tapTimes.length - 1] = SystemClock.uptimeMillis();
        // The oldest of the four stamps must lie within 600 ms of now: taps at 1000, 1150, 1300
        // and 1450 ms give 1000 >= 1450 - 600 = 850, so the hidden action fires. Because the array
        // starts as zeros, the first three taps cannot trigger it unless uptime is still under 600
        // ms.
        if(this.tapTimes[0] >= SystemClock.uptimeMillis() - 600L) {
            if(ManifestMeta.isGoogleCommendControl(this.context)) {
                this.openLogInfo();
            } else {
                // In the full row the hidden log icon is revealed, which changes the visible icon
                // count, so the margins are recomputed.
                this.logIv.setVisibility(View.VISIBLE);
                this.updateIconMargins();
            }

            // Resets the window so the next trigger needs four fresh taps.
            this.tapTimes = null;
            this.tapTimes = new long[4];
        }

    }

    /**
     * Counts the visible icons among the seven in the full row and picks a horizontal margin for
     * them. It needs the full-row views bound, because they are null in Google-commend mode.
     */
    private void updateIconMargins() {
        int iconCount = 0;
        if(this.facebookIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        if(this.googleIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        if(this.twitterIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        if(this.amazonIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        if(this.wechatIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        if(this.playNowIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        if(this.logIv.getVisibility() == View.VISIBLE) {
            ++iconCount;
        }

        Logger.info("icon_num = " + iconCount);
        // One LayoutParams object, taken from the Facebook icon, is applied to all seven icons, so
        // they all end up with the same margins.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams)this.facebookIv.getLayoutParams();
        float margin;
        // Fewer icons get wider margins: 1 to 3 icons get 8 dp per side, 4 or 5 get 6 dp, and 6
        // get 4 dp. Any other count, meaning 0 or all 7, falls to 1.5 dp. For example, Facebook,
        // Google and guest visible gives 3 and 8 dp; revealing the log icon makes 4 and 6 dp.
        switch(iconCount) {
            case 1:
            case 2:
            case 3:
                margin = 8.0F;
                params.leftMargin = DensityUtil.dip2px(this.activity, margin);
                params.rightMargin = DensityUtil.dip2px(this.activity, margin);
                break;
            case 4:
            case 5:
                margin = 6.0F;
                params.leftMargin = DensityUtil.dip2px(this.activity, margin);
                params.rightMargin = DensityUtil.dip2px(this.activity, margin);
                break;
            case 6:
                margin = 4.0F;
                params.leftMargin = DensityUtil.dip2px(this.activity, margin);
                params.rightMargin = DensityUtil.dip2px(this.activity, margin);
                break;
            default:
                margin = 1.5F;
                params.leftMargin = DensityUtil.dip2px(this.activity, margin);
                params.rightMargin = DensityUtil.dip2px(this.activity, margin);
        }

        this.facebookIv.setLayoutParams(params);
        this.googleIv.setLayoutParams(params);
        this.twitterIv.setLayoutParams(params);
        this.amazonIv.setLayoutParams(params);
        this.wechatIv.setLayoutParams(params);
        this.playNowIv.setLayoutParams(params);
        this.logIv.setLayoutParams(params);
    }

    /**
     * Detaches the presenter and saves the typed username before asking the dialog for the
     * log-info layout, so restoreState can reuse the value when this layout is shown again.
     */
    private void openLogInfo() {
        this.loginPresenter.detachView(this);
        this.saveState();
        this.dialog.showLogInfoLayout();
    }

    private void openRegister() {
        this.loginPresenter.detachView(this);
        this.saveState();
        this.dialog.showRegisterLayout();
    }

    /**
     * Account login runs in this order: format checks, then the terms box, then it records type 1
     * and sends the raw input to the presenter. If any step fails, a toast is shown and no request
     * is made.
     */
    private void doLogin() {
        String username = this.usernameEt.getInputText();
        String password = this.pwdEt.getInputText();
        if(this.checkCredentials(username, password)) {
            if(this.termView.isTermIvClicked()) {
                this.loginType = 1;
                this.loginPresenter.doUnlockLogin(username, password);
            } else {
                ToastUtils.showResToast(this.context, R.string.unlock_read_accepted_terms);
            }
        }

    }
    /**
     * Google login additionally requires Play services; when they are unavailable this method
     * shows nothing and sends no request, and anything further is left to GoogleApi.
     */
    private void doGoogleLogin() {
        Logger.debug("doGoogleLogin() is called");

        if (GoogleApi.getInstance().isPlayServicesAvailable(activity)) {
            if (termView.isTermIvClicked()) {
                loginType = 3;
                loginPresenter.doGoogleLogin();
            } else {
                ToastUtils.showResToast(
                        context, R.string.unlock_read_accepted_terms);
            }
        }
    }
    /**
     * Each third-party and guest method follows the same gate: the terms box must be ticked, and
     * loginType is set before the presenter call so a later failure is reported under the right
     * method.
     */
    private void doFacebookLogin() {
        Logger.debug("doFacebookLogin() is called");
        if(this.termView.isTermIvClicked()) {
            this.loginType = 2;
            this.loginPresenter.doFacebookLogin();
        } else {
            ToastUtils.showResToast(this.context, R.string.unlock_read_accepted_terms);
        }

    }
    private void doTwitterLogin() {
        Logger.debug("doTwitterLogin() is called");
        if(this.termView.isTermIvClicked()) {
            this.loginType = 5;
            // Twitter is the only method that passes the activity to the presenter.
            this.loginPresenter.doTwitterLogin(this.activity);
        } else {
            ToastUtils.showResToast(this.context, R.string.unlock_read_accepted_terms);
        }

    }


    private void doWechatLogin() {
        Logger.debug("doWechatLogin() is called");
        if(this.termView.isTermIvClicked()) {
            this.loginType = 6;
            this.loginPresenter.doWechatLogin();
        } else {
            ToastUtils.showResToast(this.context, R.string.unlock_read_accepted_terms);
        }

    }

    private void doAmazonLogin() {
        Logger.debug("doAmazonLogin() is called");
        if(this.termView.isTermIvClicked()) {
            this.loginType = 7;
            this.loginPresenter.doAmazonLogin();
        } else {
            ToastUtils.showResToast(this.context, R.string.unlock_read_accepted_terms);
        }

    }


    private void doGuestLogin() {
        Logger.debug("doGuestLogin() is called");
        if(this.termView.isTermIvClicked()) {
            this.loginType = 4;
            this.loginPresenter.doGuestLogin();
        } else {
            ToastUtils.showResToast(this.context, R.string.unlock_read_accepted_terms);
        }

    }
    /**
     * Fills the last stored account and password. If an account exists but its password is empty,
     * it shows the expired-information toast and leaves the password field empty.
     */
    private void fillSavedCredentials() {
        String username = LoginStore.getLastLoginAccount(activity);
        String pwd = LoginStore.getLastLoginPassword(activity);

        if(!TextUtils.isEmpty(username)) {
            usernameEt.setInputText(username);
            // Password could be wrong or expired
            if(!TextUtils.isEmpty(pwd)){
                pwdEt.setAutoPwd_On();
                pwdEt.setInputText(pwd);
            } else {
                ToastUtils.showResToast(context, R.string.unlock_alidation_information_expired);
            }
        }

        // An empty stored password switches the password field's input type, whether or not an
        // account was stored.
        if(TextUtils.isEmpty(pwd)) {
            pwdEt.setInputTypeText();
        }
    }

    /**
     * Builds the popup once, wiring the selection callback, then shows it anchored under the
     * username field.
     */
    private void showAccountDropdown() {
        if (accountDropdown == null) {
            accountDropdown = new SpinerPopWindow(activity);
            // The popup width is copied from the field at creation time; if the field has not been
            // laid out yet this value is 0.
            accountDropdown.setWidth(usernameEt.getWidth());
            /**
             * Notify the login layout when the item of the pop-window
             * is selected.
             */
            accountDropdown.setSelectListener(
                    new UsernameDropdownAdapter.ItemSelectListener() {
                        @Override
                        public void onItemSelected(String username) {
                            usernameEt.setInputText(username);
                            // Storing the choice in savedUsername makes a later restoreState keep
                            // it instead of reloading the last login.
                            savedUsername = username;
                            // Fill the password
                            String password = LoginStore.loadPassword(activity, username);
                            // The password is looked up per selected account; an empty result
                            // clears the field and shows the expired toast, while a stored one is
                            // filled in.
                            if(TextUtils.isEmpty(password)) {
                                ToastUtils.showResToast(context, R.string.unlock_alidation_information_expired);
                                pwdEt.setInputText("");
                                pwdEt.setPwdOn();
                            } else {
                                pwdEt.setAutoPwd_On();
                                pwdEt.setInputText(password);
                                pwdEt.setPwdOff();
                            }
                        }
                    }
            );
        }
        accountDropdown.showDropDown(usernameEt, 0);
    }

    @Override
    public void onResult(int code, ServerResponse result) {
        Logger.debug("login successfully, so dismiss the dialog");
        // Detaches before handing over, so this layout no longer acts as the presenter's view once
        // the dialog processes the login.
        loginPresenter.detachView(this);
        // Assumes the presenter delivers a LoginResponse; any other ServerResponse throws
        // ClassCastException.
        dialog.onLoginResult((LoginResponse) result);
    }

    /**
     * Maps the error code to feedback. A null response gives a network toast, a user cancel is
     * only logged, and invalid credentials open a tips dialog. Any other code shows the server
     * message and reports the failure with the current loginType; only this last branch reports
     * it.
     */
    @Override
    public void onResult(int requestCode, SdkError error) {
        if (ErrorCodes.CODE_RESPONSE_NULL == error.getCode()) {
            Logger.error("response is null");
            ToastUtils.showResToast(context, R.string.unlock_network_error);
        } else if (ErrorCodes.CODE_USER_CANCEL == error.getCode()) {
            Logger.error("user cancel the task");
        } else if (ErrorCodes.CODE_INVALID_CREDENTIALS == error.getCode()) {
            // UI for user credentials is invalid
            TipsDialog.obtain(activity)
                    .setTipType("invalid_username_or_password").show();
        } else {
            ToastUtils.showText(context, error.getMessage());
            LoginChecker.onLoginFailed(context, loginType);
        }
    }

    /**
     * Inflates the login layout into the dialog and binds views; it must run before restoreState,
     * which it calls last, because that method writes into the bound fields.
     */
    @Override
    protected void initViews() {
        // UI views
        dialog.setContentView(R.layout.unlock_layout_login);
        loginTv = (TextView) dialog.findViewById(R.id.login_login_tv);
        registerTv = (TextView) dialog.findViewById(R.id.login_register_tv);
        usernameEt = (UnlockEditText) dialog.findViewById(R.id.login_username_et);
        // Set an identity tag
        usernameEt.setTag("UsernameEt");
        pwdEt = (UnlockEditText) dialog.findViewById(R.id.login_pwd_et);
        // Set an identity tag
        pwdEt.setTag("PwdEt");
        loginBtn = (Button) dialog.findViewById(R.id.login_login_btn);
        termView = (UnlockTermServiceView) dialog.findViewById(R.id.login_term_tv);

        // UI sign and data
        loginTv.setOnClickListener(this);
        registerTv.setTextColor(SelectorUtil.createColorStateList(activity,
                R.color.unlock_title_unfocus_text_color, R.color.unlock_orange));
        registerTv.setOnClickListener(this);


        usernameEt.setOnEtDropListener(this);
        usernameEt.setOnEtFocusChangeListener(this);
        usernameEt.setDropEtTextChangedListener(this);
        pwdEt.setOnEtFocusChangeListener(this);


        loginBtn.setTextColor(SelectorUtil.createColorStateList(activity,
                R.color.unlock_white, R.color.unlock_pressed_orange));
        termView.setOnTvClickListener(this);
        usernameEt.setBaseDialog(dialog);

        loginTv.setText(R.string.unlock_login_tv_title);
        registerTv.setText(R.string.unlock_register_tv_title);
        usernameEt.setInputHint(activity.getString(R.string.unlock_user_et_hint));
        pwdEt.setInputHint(activity.getString(R.string.unlock_password_et_hint));
        loginBtn.setText(R.string.unlock_login_button_content);
        loginBtn.setOnClickListener(this);
        loginBtn.setOnTouchListener(this);

        // Google-commend mode hides the full row and shows a compact row of Facebook, Google and
        // guest icons. Each icon is shown only when its SdkConstants flag is on, so 0 to 3 icons
        // appear.
        if(ManifestMeta.isGoogleCommendControl(context)){
            // Google-commend: icon row with at most 3 icons
            View iconLayout = dialog.findViewById(R.id.login_type_icon_ll);
            iconLayout.setVisibility(View.VISIBLE);
            dialog.findViewById(R.id.login_type_ll).setVisibility(View.GONE);
            View otherMethods = dialog.findViewById(R.id.login_other_login_methods);
            otherMethods.setVisibility(View.VISIBLE);

            fbIconIv = (ImageView) dialog.findViewById(R.id.login_icon_facebook_iv);
            googleIconIv = (ImageView) dialog.findViewById(R.id.login_icon_google_iv);
            playNowIconIv = (ImageView) dialog.findViewById(R.id.login_icon_playnow_iv);
            // Set icon background
            fbIconIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.sdk_login_icon_facebook, R.drawable.sdk_login_icon_facebook));
            fbIconIv.setVisibility(SdkConstants.facebookLoginEnabled ? View.VISIBLE:View.GONE);
            googleIconIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.sdk_login_icon_google, R.drawable.sdk_login_icon_google));
            googleIconIv.setVisibility(SdkConstants.googleLoginEnabled ? View.VISIBLE:View.GONE);
            playNowIconIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.sdk_login_icon_play_now, R.drawable.sdk_login_icon_play_now));
            playNowIconIv.setVisibility(SdkConstants.guestLoginEnabled ? View.VISIBLE:View.GONE);

            // Set click listener
            fbIconIv.setOnClickListener(this);
            googleIconIv.setOnClickListener(this);
            playNowIconIv.setOnClickListener(this);
            // Set touch listener
            fbIconIv.setOnTouchListener(this);
            googleIconIv.setOnTouchListener(this);
            playNowIconIv.setOnTouchListener(this);
        } else{
            facebookIv = (ImageView) dialog.findViewById(R.id.login_facebook_iv);
            googleIv = (ImageView) dialog.findViewById(R.id.login_google_iv);
            twitterIv = (ImageView) dialog.findViewById(R.id.login_twitter_iv);
            wechatIv = (ImageView) dialog.findViewById(R.id.login_wechat_iv);
            amazonIv = (ImageView) dialog.findViewById(R.id.login_amazon_iv);
            playNowIv = (ImageView) dialog.findViewById(R.id.login_playnow_iv);
            logIv = (ImageView) dialog.findViewById(R.id.login_log_iv);

            // Set icon background
            facebookIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_facebook, R.drawable.unlock_login_facebook_pressed));
            facebookIv.setVisibility(SdkConstants.facebookLoginEnabled ? View.VISIBLE:View.GONE);
            googleIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_google, R.drawable.unlock_login_google_pressed));
            googleIv.setVisibility(SdkConstants.googleLoginEnabled ? View.VISIBLE:View.GONE);
            twitterIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_twitter, R.drawable.unlock_login_twitter_pressed));
            twitterIv.setVisibility(SdkConstants.twitterLoginEnabled ? View.VISIBLE:View.GONE);
            amazonIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_amazon, R.drawable.unlock_login_amazon_pressed));
            amazonIv.setVisibility(SdkConstants.amazonLoginEnabled ? View.VISIBLE:View.GONE);
            wechatIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_wechat, R.drawable.unlock_login_wechat_pressed));
            wechatIv.setVisibility(SdkConstants.wechatLoginEnabled ? View.VISIBLE:View.GONE);
            playNowIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_playnow, R.drawable.unlock_login_playnow_pressed));
            playNowIv.setVisibility(SdkConstants.guestLoginEnabled ? View.VISIBLE:View.GONE);
            logIv.setBackground(SelectorUtil.createStateDrawable(activity, R.drawable.unlock_login_log, R.drawable.unlock_login_log_pressed));
            // Margins are computed here, after each icon's visibility has been set from its flag,
            // because the count drives the margin size.
            this.updateIconMargins();

            // set onclick listener
            facebookIv.setOnClickListener(this);
            googleIv.setOnClickListener(this);
            twitterIv.setOnClickListener(this);
            wechatIv.setOnClickListener(this);
            amazonIv.setOnClickListener(this);
            playNowIv.setOnClickListener(this);
            logIv.setOnClickListener(this);

            // set touch listener
            loginBtn.setOnTouchListener(this);
            facebookIv.setOnTouchListener(this);
            googleIv.setOnTouchListener(this);
            twitterIv.setOnTouchListener(this);
            wechatIv.setOnTouchListener(this);
            amazonIv.setOnTouchListener(this);
            playNowIv.setOnTouchListener(this);
            logIv.setOnTouchListener(this);
        }
        // Runs after every view is bound, so restored text and focus land on live fields.
        restoreState();
    }

    /**
     * The presenter is created once and reused, but it is attached on every call, matching the
     * detach done before each layout switch and on success.
     */
    @Override
    protected void attachPresenter() {
        if (loginPresenter == null) {
            loginPresenter = new LoginPresent(context);
        }
        loginPresenter.attachView(this);
    }

    /**
     * Only the username is saved; the password is reloaded from LoginStore when the layout is
     * restored.
     */
    @Override
    protected void saveState() {
        savedUsername = usernameEt.getInputText();
    }

    /**
     * A saved username that differs from the last login account is restored as typed, with the
     * password field switched to plain input. Otherwise, including when nothing was saved, the
     * stored credentials are filled. Focus returns to the password field only if it was the last
     * focused field, and to the username field otherwise.
     */
    @Override
    protected void restoreState() {
        // Restore the typed username, otherwise fill in the last saved login
        if (!TextUtils.isEmpty(savedUsername)
                && !LoginStore.getLastLoginAccount(activity).equals(savedUsername)) {
            usernameEt.setInputText(savedUsername);
            pwdEt.setInputTypeText();
        } else {
            fillSavedCredentials();
        }
        // Restore focus of edit texts
        ("pwd".equals(focusedField)?pwdEt:usernameEt).requestEtFocus();
        // Posting defers the drop-down until the field's message queue runs it, after the current
        // setup pass, so the popup is created against a field that has been attached.
        usernameEt.post(new Runnable() {
            @Override
            public void run() {
                showAccountDropdown();
            }
        });
    }

    @Override
    protected void cancelRequest() {
        loginPresenter.onCancel(1);
    }

    /**
     * Identity comparisons route each click. Fields of the inactive icon mode are null and never
     * equal a real view, so one dispatcher serves both modes.
     */
    @Override
    public void onClick(View view) {
        if (registerTv == view) {
            openRegister();
        } else if (loginTv == view) {
            // A tap on the login title only feeds the rapid-tap counter; nothing happens until
            // four taps arrive within 600 ms.
            onRapidTap();
        } else if (loginBtn == view) {
            doLogin();
        } else if (facebookIv == view || fbIconIv == view) {
            doFacebookLogin();
        } else if (googleIv == view || googleIconIv == view) {
            doGoogleLogin();
        } else if (twitterIv == view) {
            doTwitterLogin();
        } else if (wechatIv == view) {
            doWechatLogin();
        } else if (amazonIv == view) {
            doAmazonLogin();
        } else if (playNowIv == view || playNowIconIv == view) {
            doGuestLogin();
        } else if (logIv == view) {
            openLogInfo();
        }
    }

    /**
     * Shows the account drop-down {@link #accountDropdown} when the drop icon
     * of the username field is clicked.
     */
    @Override
    public void onEtDrop(View view, boolean isDropOn) {
        if(!accountDropdown.isShown()){
            accountDropdown.showDropDown(usernameEt, 0);
        }
        accountDropdown.showAsDropDown(usernameEt);
    }

    /**
     * Records a field only when it gains focus; losing focus leaves the last value in place.
     */
    @Override
    public void onEtFocusChange(View view, boolean hasFocus) {
        if (usernameEt == view && hasFocus) {
            focusedField = "username";
        } else if (pwdEt == view && hasFocus) {
            focusedField = "pwd";
        }
    }


    /**
     * Clears the password whenever the username text changes, so the previous account's password
     * is not submitted with a different name. The null check covers a callback arriving before the
     * password field is bound.
     */
    @Override
    public void onTextChanged() {
        if(pwdEt != null){
            pwdEt.setInputText("");
            pwdEt.setPwdOn();
            Logger.info("onTextChanged -> mPwdEt != null");
        }else{
            Logger.error("onTextChanged -> mPwdEt == null");
        }
    }

    /**
     * Opens the terms page through the base layout's helper, using this activity and the terms
     * view.
     */
    @Override
    public void onTvClick(View view) {
        openTermsWebView(this.activity, this.termView);
    }
}
