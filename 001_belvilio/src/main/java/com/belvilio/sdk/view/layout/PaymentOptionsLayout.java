/*
 * Shows the order summary (nickname, trade id, game name, role and server) and three payment
 * choices: Amazon, Google billing through PaymentController, and a web payment page. The Google
 * and web choices dismiss the dialog and then start their flow; Amazon starts its payment first
 * and dismisses afterwards. The web URL is built on a worker thread, and the web dialog is shown
 * back on the UI thread. Amazon and Google both report through the callback passed to the
 * constructor. The web dialog gets no callback. The lifecycle and result hooks are empty because
 * no presenter is used.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilio.R;
import com.belvilio.UnlockInterface;
import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.control.PaymentController;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.data.PayUrlBuilder;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.thirdparty.amazon.AmazonApi;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.view.dialog.PayChooseDialog;
import com.belvilio.sdk.view.dialog.WebNewDialog;
import com.belvilio.sdk.view.widget.UnlockOrderInfoItem;

public class PaymentOptionsLayout extends BaseLayout {

	private PayChooseDialog dialog;
	private Activity hostActivity;
	private UnlockOrderInfoItem nickNameItem;
	private UnlockOrderInfoItem tradeIdItem;
	private UnlockOrderInfoItem gameNameItem;
	private UnlockOrderInfoItem roleNameItem;
	private RelativeLayout amazonLayout;
	private RelativeLayout googleLayout;
	private RelativeLayout otherLayout;

	/**
	 * initViews reads order fields directly, so the order must be non-null before the layout is
	 * built.
	 */
	private OrderInfo order;
	private String url;
	private UnlockInterface.Callback<String> callback;

	public PaymentOptionsLayout(PayChooseDialog dialog,
			Activity activity,
			OrderInfo orderInfo,
			String url,
			UnlockInterface.Callback<String> callback
	) {
		super(activity);
		this.dialog = dialog;
		this.hostActivity = activity;
		this.order = orderInfo;
		this.url = url;
		this.callback = callback;
	}

	private void payWithAmazon() {
		// SystemClock.currentThreadTimeMillis returns the CPU time of the calling thread, not
		// wall-clock time, and "8888" is appended as text. For example, 5234 becomes "52348888".
		String orderId = SystemClock.currentThreadTimeMillis() + "8888";
		// Amazon receives order.thirdGoodsId and this generated id, not order.cpTradeSn.
		AmazonApi.getInstance().pay(hostActivity, orderId, order.thirdGoodsId, callback);
	}

	private void payWithGoogle() {
		PaymentController.pay(hostActivity, order, callback);
	}

	private void openOtherPayUrl() {
		// The fallback is written on the UI thread before the worker starts, so the worker always
		// reads a non-empty url.
		if (TextUtils.isEmpty(url)) {
			url = ApiUrls.getPayListUrl();
		}

		// buildUrl runs on a new thread. Only the dialog is shown through runOnUiThread, because
		// views must be touched on the UI thread.
		new Thread(new Runnable() {
			@Override
			public void run() {
				final String newUrl = new PayUrlBuilder(hostActivity, order, url).buildUrl();
				Logger.info("newUrl = " + newUrl);
				hostActivity.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						WebNewDialog
								.obtain(hostActivity)
								.setPayUrlAndCallback(newUrl, null)
								.show();
					}
				});
			}
		}).start();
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
		dialog.setContentView(R.layout.unlock_layout_payment_options);

		nickNameItem = (UnlockOrderInfoItem) dialog.findViewById(R.id.payment_options_order_details_nick_name_item);
		// The nickname comes from UserManager, not from the order.
		nickNameItem.setValueTvContent(UserManager.getInstance().getNickname());
		tradeIdItem = (UnlockOrderInfoItem) dialog.findViewById(R.id.payment_options_order_details_trade_id_item);
		tradeIdItem.setValueTvContent(order.cpTradeSn);
		gameNameItem = (UnlockOrderInfoItem) dialog.findViewById(R.id.payment_options_order_details_game_name_item);
		gameNameItem.setValueTvContent(order.gameName);
		roleNameItem = (UnlockOrderInfoItem) dialog.findViewById(R.id.payment_options_order_details_role_name_item);
		// Role and server share one row joined by " | ", for example "Knight | S1"; a null part is
		// printed as "null".
		roleNameItem.setValueTvContent(order.roleName + " | " + order.serverName);

		amazonLayout = (RelativeLayout) dialog.findViewById(R.id.payment_options_pay_type_amazon_rl);
		// Each option row swaps its go-arrow image between normal and pressed drawables while it
		// is touched.
		SelectorUtil.setTouchImageDrawable(context, amazonLayout, R.id.payment_options_pay_type_amazon_go_iv, R.drawable.unlock_binding_goto, R.drawable.unlock_binding_goto_pressed);
		amazonLayout.setOnClickListener(this);
		amazonLayout.setOnTouchListener(this);

		googleLayout = (RelativeLayout) dialog.findViewById(R.id.payment_options_pay_type_google_rl);
		SelectorUtil.setTouchImageDrawable(context, googleLayout, R.id.payment_options_pay_type_google_go_iv, R.drawable.unlock_binding_goto, R.drawable.unlock_binding_goto_pressed);
		googleLayout.setOnClickListener(this);
		googleLayout.setOnTouchListener(this);

		otherLayout = (RelativeLayout) dialog.findViewById(R.id.payment_options_pay_type_other_rl);
		SelectorUtil.setTouchImageDrawable(context, otherLayout, R.id.payment_options_pay_type_other_go_iv, R.drawable.unlock_binding_goto, R.drawable.unlock_binding_goto_pressed);
		otherLayout.setOnClickListener(this);
		otherLayout.setOnTouchListener(this);

		// A GAME_TYPE of 5 selects the h5 title string, as in the two-choice picker.
		if (GameConfig.GAME_TYPE == 5) {
			setDialogText(dialog, R.id.payment_options_title_tv, R.string.unlock_h5_pay_choose_title_text);
		} else {
			setDialogText(dialog, R.id.payment_options_title_tv, R.string.unlock_pay_choose_title_text);
		}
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
		if (googleLayout == v) {
			dismissDialog();
			payWithGoogle();
		} else if (otherLayout == v) {
			dismissDialog();
			openOtherPayUrl();
		} else if (amazonLayout == v) {
			payWithAmazon();
			dismissDialog();
		}
		// This flag is set after every click this listener receives, whichever row was hit.
		dialog.shouldReshow = true;
	}
}
