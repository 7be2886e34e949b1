/*
 * Shows a two-choice payment picker inside a PayChooseDialog: Google billing through
 * PaymentController, or a web payment page built from the order. The layout has no presenter, so
 * its result and state hooks do nothing. A click on either choice dismisses the dialog first and
 * then starts that flow.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.belvilio.R;
import com.belvilio.UnlockInterface;
import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.control.PaymentController;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.data.PayUrlBuilder;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.PayChooseDialog;
import com.belvilio.sdk.view.dialog.WebNewDialog;

public class PayChooseLayout extends BaseLayout {

	private PayChooseDialog dialog;

	/**
	 * Payments and the web dialog are started from this activity. context from the base class is
	 * only used for styling.
	 */
	private Activity hostActivity;

	private RelativeLayout googlePayLayout;
	private LinearLayout otherPayLayout;


	private OrderInfo orderInfo;
	private String url;
	private UnlockInterface.Callback<String> callback;

	public PayChooseLayout(PayChooseDialog dialog, Activity activity, OrderInfo orderInfo, String url, UnlockInterface.Callback<String> callback) {
		super(activity);
		this.dialog = dialog;
		this.hostActivity = activity;
		this.orderInfo = orderInfo;
		this.url = url;
		this.callback = callback;
	}

	private void payWithGoogle() {
		PaymentController.pay(hostActivity, orderInfo, callback);
	}

	private void openOtherPayUrl() {
		// A null or empty url is replaced with the pay-list URL. The field keeps that value, so
		// later clicks reuse it.
		if (TextUtils.isEmpty(url)) {
			url = ApiUrls.getPayListUrl();
		}
		String newUrl = new PayUrlBuilder(hostActivity, orderInfo, url).buildUrl();
		Logger.debug("newUrl = " + newUrl);
		// The web dialog gets no callback, so the result of a web payment never reaches the
		// callback passed to this layout.
		WebNewDialog.obtain(hostActivity).setPayUrlAndCallback(newUrl, null).show();
	}

	private void dismissDialog() {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}

	@Override
	public void onResult(int reqType, ServerResponse result) {
	}

	@Override
	public void onResult(int errorCode, SdkError error) {

	}

	@Override
	protected void initViews() {
		dialog.setContentView(R.layout.unlock_layout_pay_choose);
		googlePayLayout = (RelativeLayout) dialog.findViewById(R.id.pay_choose_google_rl);
		otherPayLayout = (LinearLayout) dialog.findViewById(R.id.pay_choose_other_ll);

		SelectorUtil.setTouchBackground(context, googlePayLayout, R.color.unlock_pay_choose_title_bg_color);
		googlePayLayout.setOnClickListener(this);

		SelectorUtil.setTouchBackground(context, otherPayLayout, R.color.unlock_pay_choose_title_bg_color);
		otherPayLayout.setOnClickListener(this);

		// A GAME_TYPE of 5 uses the h5 title string; every other type uses the default title.
		if (GameConfig.GAME_TYPE == 5) {
			setDialogText(dialog, R.id.pay_choose_title_tv, R.string.unlock_h5_pay_choose_title_text);
		} else {
			setDialogText(dialog, R.id.pay_choose_title_tv, R.string.unlock_pay_choose_title_text);
		}
		setDialogText(dialog, R.id.pay_choose_content_tv, R.string.unlock_pay_choose_content_text);
		setDialogText(dialog, R.id.pay_choose_other_tv, R.string.unlock_pay_choose_other_text);
	}

	@Override
	protected void attachPresenter() {
	}

	@Override
	protected void saveState() {

	}

	@Override
	protected void restoreState() {
	}

	@Override
	protected void cancelRequest() {

	}

	@Override
	public void onClick(View v) {
		if (googlePayLayout == v) {
			dismissDialog();
			payWithGoogle();
		} else if (otherPayLayout == v) {
			dismissDialog();
			openOtherPayUrl();
		}
		// This flag is set after every click this listener receives, including ones on neither
		// choice.
		dialog.shouldReshow = true;
	}

}
