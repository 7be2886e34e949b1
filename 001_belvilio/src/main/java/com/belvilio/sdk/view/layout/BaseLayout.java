/*
 * Shared base for the dialog layouts. Subclasses supply five abstract steps, and initDialog
 * adjusts the dialog window for the keyboard, then runs initViews, then attachPresenter, so
 * presenters attach only after the views exist. It implements LoadingController with one lazily
 * created LoadingView, and cancelling that view calls the subclass's cancelRequest. It also opens
 * the terms page in a WebDialog and ticks or unticks a terms view from the result. onTouch gives
 * pressed views a down and up animation.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.ui2.AnimUtil;
import com.belvilio.sdk.ui2.ConfigUtils;
import com.belvilio.sdk.ui2.KeyboardUtil;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.LoadingController;
import com.belvilio.sdk.view.dialog.WebDialog;
import com.belvilio.sdk.view.widget.LoadingView;
import com.belvilio.sdk.view.widget.UnlockTermServiceView;

import java.util.Locale;

/**
 * 视图定义基类
 *
 */

public abstract class BaseLayout implements View.OnClickListener,
		View.OnTouchListener, LoadingController {

	protected Context context;
	protected Activity activity;

	private LoadingView loadingView;

	// ---------------- Methods which should be implemented ----------------
	protected abstract void initViews();

	protected abstract void attachPresenter();

	protected abstract void saveState();

	protected abstract void restoreState();

	protected abstract void cancelRequest();

	// ---------------- Implement Loading Controller interface----------------

	public BaseLayout(Activity activity) {
		this.activity = activity;
		// The shown subclasses use the application context for toasts, strings and presenters, and
		// the activity for dialogs and windows.
		this.context = activity.getApplicationContext();
	}

	@Override
	public void showLoading() {
		// Created once per layout with its cancel listener attached, then reused on later calls.
		if (loadingView == null) {
			loadingView = new LoadingView(activity, true);

			// set the cancelListener
			loadingView
					.setOnCancelListener(new DialogInterface.OnCancelListener() {
						@Override
						public void onCancel(DialogInterface dialog) {
							cancelRequest();
						}
					});
		}

		// Shown only when LoadingView allows it and it is not already showing, so repeated calls
		// do not stack.
		if (loadingView.canShow() && !loadingView.isShowing()) {
			loadingView.show();
		}
	}

	@Override
	public void hideLoading() {
		if (loadingView != null) {
			loadingView.dismiss();
		}
	}
	//---------------- Other common methods ----------------
	/**
	 * 主要用于展示服务条款与隐私政策
	 * @param activity
	 *            上下文环境 Activity
	 * @param termView
	 *            服务条款与隐私政策的 View
	 */
	public void openTermsWebView(Activity activity, final UnlockTermServiceView termView) {
		// get Language
		Locale locale = Locale.getDefault();
		// Example: a default locale of fr_FR gives language=fr_fr.
		String langStr = locale.toString();
		langStr = langStr.toLowerCase();

		// get url
		String urlStr = ManifestMeta.getUserServiceTerm(activity);
		// A manifest value gets "?" before the language parameter, so a value X becomes
		// X?language=fr_fr. The ApiUrls fallback is joined with "&" instead.
		if (TextUtils.isEmpty(urlStr)) {
			urlStr = ApiUrls.getTermsUrl();
			urlStr += "&";
		} else {
			urlStr += "?";
		}
		urlStr = urlStr + "language=" + langStr;
		Logger.info("openTermsAndServiceWebView= "+ urlStr);
		// implement the WebDialog
		WebDialog.obtain(activity).loadUrl(urlStr, new UnlockInterface.Callback() {
			@Override
			public void onSuccess(Object data) {
				// Success ticks the terms view, failure unticks it, and cancel leaves it as it
				// was.
				onTermAccepted((String) data);
			}

			@Override
			public void onCancel() {
			}

			@Override
			public void onFail(int code, String msg) {
				termView.setTermIvUnClicked();
			}

			public void onTermAccepted(String msg) {
				termView.setTermIvClicked();
			}
		}).show();
	}

	public void initDialog(Dialog dialog) {
		// The order matters: views must be found by initViews before attachPresenter hands this
		// layout to a presenter.
		KeyboardUtil.adjustWindow(activity, dialog.getWindow());
		initViews();
		attachPresenter();
	}

	public void setDialogText(Dialog dialog, int id, int resourceId) {
		TextView tv = (TextView) dialog.findViewById(id);
		// Throws NullPointerException when the id is not in the dialog's current content view.
		tv.setText(resourceId);
	}

	public void setDialogTextByName(Dialog dialog, String resname, String resvalue) {
		// Works like setDialogText, but resolves both the view id and the string by resource name
		// through ConfigUtils.
		TextView tv = (TextView) dialog.findViewById(ConfigUtils.getId(context, resname));
		tv.setText(ConfigUtils.getString(context, resvalue));
	}

	// ---------------- onClickListener。onTouchListener ----------------
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// Other actions, such as ACTION_MOVE, leave the view unchanged.
		switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				AnimUtil.pressDown(v);
				break;

			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				AnimUtil.pressUp(v);
				break;
		}
		// Returning false leaves the touch unconsumed, so the view's click listener still fires.
		return false;
	}
}
