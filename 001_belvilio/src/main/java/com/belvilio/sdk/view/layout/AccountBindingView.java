/*
 * Builds and runs the account-binding screen inside a LoginDialog. BaseLayout.initDialog calls
 * initViews first, which inflates the layout, wires the listeners and restores the saved username,
 * and then attachPresenter, which connects a LoginPresent. Pressing the login button validates the
 * email and password, checks that the terms box is ticked, and asks the presenter to bind those
 * credentials to the UserManager user id. The presenter answers through the two onResult
 * overloads. Success detaches this view and passes the response to the dialog, while errors show a
 * toast or a tips dialog and leave the view attached for another try.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.AuthRequests.LoginResponse;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.ui.UsernameDropdownAdapter;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;
import com.belvilio.sdk.view.widget.UnlockTermServiceView;
import com.belvilio.sdk.view.window.SpinerPopWindow;

/**
 * 帐号绑定的视图排列视图
 *
 */

public class AccountBindingView extends BaseLayout implements
		UnlockEditText.OnEtDropListener, UnlockEditText.OnEtFocusChangeListener,
		UnlockTermServiceView.OnTvClickListener {

	/**
	 * Username kept across layout switches. saveState copies the input here, restoreState puts it
	 * back, and picking a dropdown entry also sets it.
	 */
	private String username;
	/**
	 * Holds "username" or "pwd" after the matching field gains focus. restoreState focuses the
	 * password field only when this is "pwd", so null or any other value focuses the username
	 * field.
	 */
	private String focusedField;
	private LoginPresent loginPresenter;

	private TextView registerTv;
	private UnlockEditText usernameEt, pwdEt;
	private Button loginBtn;
	private UnlockTermServiceView termTv;
	private TextView backToGameTv;

	/**
	 * Created lazily by the first showUsernameDropdown call and reused after that, so its width is
	 * read from the username field only once.
	 */
	private SpinerPopWindow accountPopup;
	private LoginDialog dialog;

	public AccountBindingView(LoginDialog dialog, Activity activity) {
		super(activity);
		this.dialog = dialog;
	}

	/**
	 * Returns false and shows a format toast when the trimmed input is not a valid email by
	 * InterfaceCheckLog's test. A null argument would throw on trim.
	 */
	private boolean validateUsername(String usernameStr) {
		boolean isOk = true;

		// format check
		if (!InterfaceCheckLog.isValidEmail(usernameStr.trim())) {
			isOk = false;
			ToastUtils.showResToast(context,
					R.string.unlock_login_username_format_error);
		}

		return isOk;
	}

	private boolean validateCredentials(String usernameStr, String pwdStr) {
		// The ternary short-circuits, so a bad username skips the password check and at most one
		// format toast appears per attempt.
		return validateUsername(usernameStr) ? validatePassword(pwdStr) : false;
	}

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
	 * 注册点击跳转操作
	 */
	private void openRegister() {
		// get data, switch the view, set the data
		loginPresenter.detachView(this);
		// The username is saved before the dialog swaps its content, so restoreState can refill it
		// if this view is built again.
		saveState();

		dialog.showResetPasswordLayout();
	}

	/**
	 * Activity点击登录的操作
	 */
	private void submitLogin() {
		String usernameStr = usernameEt.getInputText();
		String pwdStr = pwdEt.getInputText();

		// Binding runs only when both formats pass and the terms box is ticked. An unticked box
		// gets its own toast, and a failed format has already shown a toast inside
		// validateCredentials.
		if (validateCredentials(usernameStr, pwdStr)) {
			if (termTv.isTermIvClicked()) {
				// Links the typed email and password to the user id held by UserManager. The
				// outcome arrives later through one of the onResult methods.
				loginPresenter.doUnlockBinding(usernameStr, pwdStr,UserManager.getInstance().getUserId());
			}else{
				ToastUtils.showResToast(context,
						R.string.unlock_read_accepted_terms);
			}
		}
	}

	private void showUsernameDropdown() {
		if (accountPopup == null) {
			// The width is copied from the username field so the list lines up under it. A 0 width
			// would follow if the field had not been measured yet.
			accountPopup = new SpinerPopWindow(activity);
			accountPopup.setWidth(usernameEt.getWidth());
			accountPopup
					.setSelectListener(new UsernameDropdownAdapter.ItemSelectListener() {
						@Override
						public void onItemSelected(String username) {
							// Picking a saved account fills the username field and looks up that
							// account's stored password in LoginStore.
							usernameEt.setInputText(username);
							AccountBindingView.this.username = username;

							// set the current user's password
							String accountPwd = LoginStore.loadPassword(
									activity, username);
							// A missing or empty stored password shows the expired-information
							// toast and clears the field. Otherwise setAutoPwd_On is called, the
							// stored text is filled in, and then setPwdOff is called.
							if (TextUtils.isEmpty(accountPwd)) {
								ToastUtils.showResToast(context,
										R.string.unlock_alidation_information_expired);
								pwdEt.setInputText("");
								pwdEt.setPwdOn();
							} else {
								Logger.debug("accountPwd = ******");
								pwdEt.setAutoPwd_On();
								pwdEt.setInputText(accountPwd);
								pwdEt.setPwdOff();
							}
						}
					});
		}
		// Runs on every call, whether the popup was just built or reused, anchored at the username
		// field with offset 0.
		accountPopup.showDropDown(usernameEt, 0);
	}

	// result callbacks
	@Override
	public void onResult(int type, ServerResponse data) {
		// detach this view, then hand the result to the dialog
		Logger.debug("login successfully, so dismiss the dialog");
		loginPresenter.detachView(this);

		// Throws ClassCastException if the presenter delivers anything but a LoginResponse.
		dialog.onLoginResult((LoginResponse) data);
		return;
	}

	@Override
	public void onResult(int type, SdkError data) {

		// Four outcomes: a null response shows the network-error toast, user cancel only logs,
		// invalid credentials open a TipsDialog, and any other code toasts the server message. No
		// branch detaches the view, so the user can retry.
		if (ErrorCodes.CODE_RESPONSE_NULL == data.getCode()) {
			Logger.error("response is null");
			ToastUtils.showResToast(context, R.string.unlock_network_error);
		} else if (ErrorCodes.CODE_USER_CANCEL == data.getCode()) {
			Logger.error("user cancel the task");
		} else if (ErrorCodes.CODE_INVALID_CREDENTIALS == data.getCode()) {
			TipsDialog.obtain(activity) .setTipType("invalid_username_or_password").show();
		} else {
			ToastUtils.showText(context, data.getMessage());
		}
	}

	// the method extends BaseLayout class

	@Override
	protected void initViews() {
		// Replaces the dialog's whole content, so every findViewById below must come after this
		// call and only finds ids from this layout.
		dialog.setContentView(R.layout.unlock_layout_accountbinding);

		// register, userName et, password et, login btn, term and service
		// textView, backToGame
		registerTv = (TextView) dialog.findViewById(R.id.accountbinding_register_tv);
		usernameEt = (UnlockEditText) dialog.findViewById(R.id.accountbinding_username_et);
		pwdEt = (UnlockEditText) dialog.findViewById(R.id.accountbinding_pwd_et);
		loginBtn = (Button) dialog.findViewById(R.id.accountbinding_login_btn);
		termTv = (UnlockTermServiceView)dialog.findViewById(R.id.accountbinding_term_tv);
		backToGameTv = (TextView)dialog.findViewById(R.id.accountbinding_backtogame_tv);

		// set listeners for these views
		registerTv.setOnClickListener(this);
		usernameEt.setOnEtDropListener(this);
		usernameEt.setOnEtFocusChangeListener(this);
		pwdEt.setOnEtFocusChangeListener(this);
		loginBtn.setOnClickListener(this);
		// The shared BaseLayout.onTouch gives the login button its press-down and press-up
		// animation.
		loginBtn.setOnTouchListener(this);
		termTv.setOnTvClickListener(this);
		backToGameTv.setOnClickListener(this);

		usernameEt.setBaseDialog(dialog);

		// set display text for text view
		setDialogText(dialog, R.id.accountbinding_login_tv,R.string.unlock_login_tv_title);
		registerTv.setText(R.string.unlock_register_tv_title);
		usernameEt.setInputHint(activity.getString(R.string.unlock_user_et_hint));
		pwdEt.setInputHint(activity.getString(R.string.unlock_password_et_hint));
		// game type 5 uses the h5 button text
		if (GameConfig.GAME_TYPE == 5)
			loginBtn.setText(R.string.unlock_h5_accountbinding_button_content);
		else
			loginBtn.setText(R.string.unlock_accountbinding_button_content);
		loginBtn.setTextColor(SelectorUtil.createColorStateList(activity,R.color.unlock_white, R.color.unlock_pressed_orange));
		backToGameTv.setText(R.string.unlock_binding_tv_back);
		backToGameTv.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_term_begin_color,R.color.unlock_term_begin_pressed_color));

		// restore the state
		restoreState();
	}

	@Override
	protected void attachPresenter() {
		if (loginPresenter == null) {
			// The field keeps the presenter across detach and later attachPresenter calls, so only
			// the first call constructs it, with false as its second argument.
			loginPresenter = new LoginPresent(context,false);
		}
		loginPresenter.attachView(this);
	}

	@Override
	protected void saveState() {
		this.username = usernameEt.getInputText();
	}

	@Override
	protected void restoreState() {
		// A null or empty saved username leaves the field as the layout inflated it.
		if (!TextUtils.isEmpty(this.username)) {
			usernameEt.setInputText(this.username);
		}

		// reset the password input state
		pwdEt.setPwdOn();

		// set the default focus
		("pwd".equals(focusedField) ? pwdEt : usernameEt).requestEtFocus();

		// Posting runs the dropdown on a later pass of the UI message queue, after the current
		// setup returns. This gives the field a chance to be measured before showUsernameDropdown
		// reads its width.
		usernameEt.post(new Runnable() {
			@Override
			public void run() {
				showUsernameDropdown();
			}
		});

	}

	@Override
	protected void cancelRequest() {
		// Reached when the user cancels the loading dialog created in BaseLayout.showLoading. The
		// value 1 is passed to the presenter unchanged.
		loginPresenter.onCancel(1);
	}

	// the method implements onclicklistener
	@Override
	public void onClick(View v) {
		if (registerTv == v) {
			openRegister();
		} else if (loginBtn == v) {
			submitLogin();
		} else if(backToGameTv == v){
			// Sleeps 300 ms on the calling thread, then reports success to the dialog with 0 and
			// an empty string and closes it.
			try {
				Thread.sleep(300);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			dialog.onLoginSuccess(0, "");
			dialog.dismiss();
		}
	}

	// the method implements OnEtDropListener

	@Override
	public void onEtDrop(View v, boolean isDrop) {
		// Requires accountPopup to exist already, which the posted showUsernameDropdown in
		// restoreState provides. Before that runs, the field is null.
		if (!accountPopup.isShown()) {
			accountPopup.showDropDown(usernameEt, 0);
		}
		accountPopup.showAsDropDown(usernameEt);
	}

	// the method implements OnEtFocusChangedListener

	@Override
	public void onEtFocusChange(View v, boolean hasFocus) {
		// Only gaining focus is recorded, and losing focus keeps the old value, so focusedField
		// names the most recently focused field.
		if (usernameEt == v) {
			if (hasFocus)
				focusedField = "username";
		} else if (pwdEt == v) {
			if (hasFocus)
				focusedField = "pwd";
		}
	}

	@Override
	public void onTvClick(View v) {
		// Ticking or unticking the terms view happens in the WebDialog callback in
		// BaseLayout.openTermsWebView. submitLogin later reads that state through isTermIvClicked.
		openTermsWebView(activity, termTv);
	}
}
