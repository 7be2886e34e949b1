/*
 * Runs the dialog screen where a user types an email, asks for a verification code and confirms
 * it. With BINDSECURITYEMAIL the requests go through SafeMailPresent to bind a security email to
 * the account; with RETRIEVEPWD they go through ChangePwdPresent to check a password-reset code.
 * The email and the countdown are static, so they outlive this instance: sendCode and saveState
 * write the email, and restoreState puts the email and the button's countdown state back when the
 * layout is rebuilt. Both presenters are created in attachPresenter and used without null checks
 * afterwards, so it must run before any click, result or cancel. Replies come back through the two
 * onResult overloads; successes are handed on to the dialog.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Message;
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
import com.belvilio.sdk.data.request.SafeMailRequests.MailResult;
import com.belvilio.sdk.data.request.AccountRequests.TokenResponse;
import com.belvilio.sdk.presenter.ChangePwdPresent;
import com.belvilio.sdk.presenter.SafeMailPresent;
import com.belvilio.sdk.ui.UsernameDropdownAdapter.ItemSelectListener;
import com.belvilio.sdk.util.InterfaceCheckLog;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.widget.UnlockEditText;
import com.belvilio.sdk.view.window.SpinerPopWindow;

public class MailVerificationCodeLayout extends BaseLayout implements UnlockEditText.OnEtDropListener {
	/**
	 * Purpose picks the presenter, the title and contact texts, and where the back icon leads:
	 * BINDSECURITYEMAIL returns to the bind-account layout, RETRIEVEPWD to the main layout.
	 */
	public enum Purpose {
		BINDSECURITYEMAIL, RETRIEVEPWD
	};

	private Purpose purpose;
	private LoginDialog dialog;

	private Context mContext;
	private ImageView backIv;
	private TextView titleTv;
	private UnlockEditText emailEt, vercodeEt;
	private static Button sendCodeBtn;
	private Button confirmBtn;

	private ChangePwdPresent mailRequester;
	private String nickname;
	private String account;
	private SafeMailPresent securityEmailRequester;

	private SpinerPopWindow emailPopup;

	/**
	 * Shared by every instance, so a new layout sees the address from the last send or save. It is
	 * compared exactly with the field in confirmCode.
	 */
	private static String email = "";
	/**
	 * A value of 120 means no countdown is running and the send button is usable. Any lower value
	 * means a countdown is in progress, which restoreState shows as disabled.
	 */
	private static int countdown = 120;

	/**
	 * The account and nickname are used only by the binding requests and to reopen the
	 * bind-account layout.
	 */
	public MailVerificationCodeLayout(LoginDialog dialog, Activity activity, Purpose purpose, String account,
			String nickname) {
		super(activity);
		this.dialog = dialog;
		this.mContext = activity;
		this.purpose = purpose;
		this.account = account;
		this.nickname = nickname;
	}

	/**
	 * 判断邮箱地址的合法性
	 */
	private boolean isValidEmail(String email) {
		// Trimming only changes this local copy for the check. sendCode has already stored the
		// untrimmed text in the static email, and that text is what gets sent.
		email = email.trim();
		boolean isValid = InterfaceCheckLog.isValidEmail(email);
		if (!isValid) {
			ToastUtils.showResToast(context, R.string.unlock_login_username_format_error);
			return false;
		}
		return true;
	}

	private void goBack() {

		// Both presenters are detached and the typed email saved before the dialog swaps its
		// content, so the address comes back if this screen is shown again.
		mailRequester.detachView(this);
		securityEmailRequester.detachView(this);

		saveState();
		if (Purpose.BINDSECURITYEMAIL.equals(purpose)) {
			dialog.showBindAccountLayout(account, nickname, "");
		} else {
			dialog.showMainLayout();
		}
	}

	private void sendCode() {
		// The address is stored before it is validated, so an address that fails the check still
		// becomes the value confirmCode compares against.
		email = emailEt.getInputText();
		if (isValidEmail(email)) {

			if (Purpose.BINDSECURITYEMAIL.equals(purpose)) {
				securityEmailRequester.attachView(this);

				securityEmailRequester.doSendBindCode(account, email);
			} else {
				mailRequester.attachView(this);
				mailRequester.sendChangePwdCode(email);
			}

			// The code field and the send button change as soon as the request is issued, without
			// waiting for the reply.
			vercodeEt.setEnabled(true);
			sendCodeBtn.setEnabled(false);
			sendCodeBtn.setBackgroundResource(R.drawable.unlock_button_bg_unenabled);

			// A tick chain is started only when none is running. A second chain would decrement
			// the shared countdown twice per second.
			if (countdown == 120) {
				countdownHandler.sendEmptyMessage(1);
			}
		}
	}

	/**
	 * Runs three checks in order before asking the server: a code email has been stored, the field
	 * still shows exactly that address, and then the per-purpose precondition.
	 */
	private void confirmCode() {
		// The static email stays empty until sendCode or saveState stores the field's text.
		if (TextUtils.isEmpty(email)) {
			ToastUtils.showResToast(context, R.string.unlock_vercode_email_not_obtain);
		} else {

			// Editing the address after sending makes it differ from the stored one, so the user
			// must send a new code to the changed address.
			if (email.equals(emailEt.getInputText())) {
				String vercode = vercodeEt.getInputText();

				if (Purpose.BINDSECURITYEMAIL.equals(purpose)) {

					if (!TextUtils.isEmpty(vercode)) {
						securityEmailRequester.attachView(this);
						securityEmailRequester.doBindSecurityEmail(account, email, vercode);
					} else {
						ToastUtils.showResToast(context, R.string.unlock_first_get_vercode);
					}

				} else {
					// This path checks only the dialog's code token. An empty vercode is passed
					// on unchecked.
					String codeToken = dialog.getCodeToken();
					if (!TextUtils.isEmpty(codeToken)) {
						if (!Purpose.BINDSECURITYEMAIL.equals(purpose)) {
							mailRequester.attachView(this);
							mailRequester.checkChangePwdCode(vercode, codeToken);
						} else {
							securityEmailRequester.attachView(this);
							securityEmailRequester.doBindSecurityEmail(account, email, vercode);
						}
					} else {
						ToastUtils.showResToast(context, R.string.unlock_first_get_vercode);
					}
				}

			} else {
				ToastUtils.showResToast(context, R.string.unlock_vercode_email_inconsistent);
			}
		}
	}

	private void showEmailPopup() {
		if (emailPopup == null) {
			emailPopup = new SpinerPopWindow(mContext);
			emailPopup.setWidth(emailEt.getWidth());

			emailPopup.setSelectListener(new ItemSelectListener() {

				@Override
				public void onItemSelected(String selectedItem) {
					emailEt.setInputText(selectedItem);
				}
			});
		}
		emailPopup.showDropDown(emailEt, 0);
	}

	@Override
	public void onResult(int reqType, ServerResponse result) {
		Logger.debug("edit pwd successfully, so dismiss the dialog's content view");
		// Both presenters are detached on every result, so sendCode and confirmCode attach the
		// needed presenter again before each request.
		mailRequester.detachView(this);
		securityEmailRequester.detachView(this);

		// The dialog's email is set for every successful response, whatever the reqType.
		dialog.setEmail(email);
		// reqType 2001 to 2003 must carry a TokenResponse and 2004 to 2005 a MailResult, otherwise
		// the cast throws. Other types only update the email.
		if (reqType == 2003 || reqType == 2002 || reqType == 2001) {
			// Only an accepted code (2002) uses up the token of the sent code; a rejected one can
			// be corrected and confirmed again.
			if (reqType == 2002) {
				dialog.clearCodeToken();
			}
			dialog.onServerMessage((TokenResponse) result);
		} else if (reqType == 2005 || reqType == 2004) {
			dialog.onMailResult((MailResult) result);
		}
	}

	@Override
	public void onResult(int reqType, SdkError error) {
		if (ErrorCodes.CODE_RESPONSE_NULL == error.getCode()) {
			Logger.error("response is null");
			ToastUtils.showResToast(context, R.string.unlock_network_error);
		} else if (ErrorCodes.CODE_USER_CANCEL == error.getCode()) {
			Logger.error("user cancel the task");
		} else {
			ToastUtils.showText(context, error.getMessage());
		}
		// A failed request shortens any longer remaining wait to 10 seconds. For example, 95
		// becomes 10, and the button is re-enabled about ten ticks later. Values already below 10
		// are kept.
		if (countdown < 10) {
			countdown = 10;
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// A touch on the back icon is also passed to the base handler as a touch on the title, and
		// then handled for the icon itself.
		if (backIv == v) {
			super.onTouch(titleTv, event);
		}
		return super.onTouch(v, event);
	}

	/**
	 * Counts the send-code button down once per second, then re-enables it.
	 */
	private Handler countdownHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Each tick shows the current value, then decrements and reschedules itself one second
			// later. Starting from 120, the button reads 120S down to 1S. The tick that finds 0
			// restores the label, background and enabled state and resets the countdown to 120.
			if (msg.what == 1) {
				if (countdown > 0) {
					sendCodeBtn.setText(countdown + "S");
					countdown--;
					countdownHandler.sendEmptyMessageDelayed(1, 1000);
				} else {
					try {
						sendCodeBtn.setText(mContext.getString(R.string.unlock_btn_sendcode));
						sendCodeBtn.setBackgroundResource(R.drawable.unlock_button_bg);
						sendCodeBtn.setEnabled(true);
						countdown = 120;
					} catch (Resources.NotFoundException e) {
						e.printStackTrace();
					}
				}
			}
		}
	};

	@Override
	protected void initViews() {
		// Replaces the dialog's content with this screen. It ends with restoreState so the shared
		// email and countdown are shown on the new views.
		dialog.setContentView(R.layout.unlock_layout_mailverificationcode);

		backIv = (ImageView) dialog.findViewById(R.id.mailverificationcode_back_iv);
		titleTv = (TextView) dialog.findViewById(R.id.mailverificationcode_title_tv);
		emailEt = (UnlockEditText) dialog.findViewById(R.id.mailverificationcode_bindingemail_et);
		vercodeEt = (UnlockEditText) dialog.findViewById(R.id.mailverificationcode_vercode_et);
		sendCodeBtn = (Button) dialog.findViewById(R.id.mailverificationcode_sendcode_btn);
		confirmBtn = (Button) dialog.findViewById(R.id.mailverificationcode_confirm_btn);

		backIv.setOnClickListener(this);
		backIv.setOnTouchListener(this);
		titleTv.setOnClickListener(this);
		titleTv.setOnTouchListener(this);
		emailEt.setOnEtDropListener(this);
		sendCodeBtn.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_white, R.color.unlock_pressed_orange));
		sendCodeBtn.setOnClickListener(this);
		sendCodeBtn.setOnTouchListener(this);
		confirmBtn.setTextColor(SelectorUtil.createColorStateList(activity, R.color.unlock_white, R.color.unlock_pressed_orange));
		confirmBtn.setOnClickListener(this);
		confirmBtn.setOnTouchListener(this);
		emailEt.setBaseDialog(dialog);

		// Purpose only changes the title and the contact-customer text here. The fields and
		// buttons are the same for both flows.
		if (Purpose.BINDSECURITYEMAIL.equals(purpose)) {
			setDialogText(dialog, R.id.mailverificationcode_title_tv, R.string.unlock_bindmail_tv_title);
			setDialogText(dialog, R.id.mailverificationcode_contact_customer_tv, R.string.unlock_bindmail_contact_customer);
		} else {
			setDialogText(dialog, R.id.mailverificationcode_title_tv, R.string.unlock_retrievepwd_tv_title);
			setDialogText(dialog, R.id.mailverificationcode_contact_customer_tv, R.string.unlock_retrievepwd_contact_customer);
		}
		emailEt.setInputHint(mContext.getString(R.string.unlock_mail_et_hint));
		vercodeEt.setInputHint(mContext.getString(R.string.unlock_vercode_et_hint));
		sendCodeBtn.setText(R.string.unlock_btn_sendcode);
		confirmBtn.setText(R.string.unlock_button_confirm);

		restoreState();
	}

	@Override
	protected void attachPresenter() {
		// Presenters are created once per instance and re-attached on each call. Both are
		// attached, even though only one serves the current purpose.
		if (mailRequester == null) {
			mailRequester = new ChangePwdPresent(context);
		}
		mailRequester.attachView(this);
		if (securityEmailRequester == null) {
			securityEmailRequester = new SafeMailPresent(context);
		}
		securityEmailRequester.attachView(this);
	}

	@Override
	protected void saveState() {
		email = emailEt.getInputText();
	}

	@Override
	protected void restoreState() {
		// An empty stored email leaves whatever text the field already has.
		if (!TextUtils.isEmpty(email)) {
			emailEt.setInputText(email);
		}
		emailEt.requestEtFocus();
		// The code field stays disabled until a code has been sent, and is enabled again while its
		// countdown runs.
		vercodeEt.setEnabled(countdown < 120);
		Logger.info("mBindingEmail = " + email + " mTime = " + countdown);
		// Nothing sets the countdown above 120, so one of these two branches always runs.
		if (countdown < 120) {
			sendCodeBtn.setBackgroundResource(R.drawable.unlock_button_bg_unenabled);
			sendCodeBtn.setText(countdown + "S");
			sendCodeBtn.setEnabled(false);
		} else if (countdown == 120) {
			sendCodeBtn.setBackgroundResource(R.drawable.unlock_button_bg);
			sendCodeBtn.setText(mContext.getString(R.string.unlock_btn_sendcode));
			sendCodeBtn.setEnabled(true);
		}

		// The popup takes its width from emailEt, so it is created only after the view has been
		// laid out; before layout the width is 0.
		emailEt.post(new Runnable() {
			@Override
			public void run() {
				showEmailPopup();
			}
		});
	}

	@Override
	protected void cancelRequest() {
		// Both presenters receive the same cancel code 1, whichever one has a request in flight.
		mailRequester.onCancel(1);
		securityEmailRequester.onCancel(1);
	}

	@Override
	public void onClick(View v) {
		if (backIv == v) {
			goBack();
		} else if (sendCodeBtn == v) {
			sendCode();
		} else if (confirmBtn == v) {
			confirmCode();
		}
	}

	@Override
	public void onEtDrop(View v, boolean isDropOn) {
		// emailPopup must already exist. It is created by the call that restoreState posts.
		if (!emailPopup.isShown()) {
			emailPopup.showDropDown(emailEt, 0);
		}
		emailPopup.showAsDropDown(emailEt);
	}

}
