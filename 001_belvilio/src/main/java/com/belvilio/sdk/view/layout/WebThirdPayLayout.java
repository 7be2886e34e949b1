/*
 * Payment page layout for a WebNewDialog. initViews fills the dialog full screen, turns on
 * JavaScript and DOM storage, and loads payUrl. Links that do not start with "http" go to an
 * ACTION_VIEW intent instead of the WebView. The close button, and the back key at the start of
 * history, both dismiss the dialog and report onCancel. No success or failure is reported from
 * this class. onKey has the dialog key-listener signature, so the dialog's owner can route keys to
 * it, and destroy releases the WebView.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilio.R;
import com.belvilio.UnlockInterface;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.dialog.WebNewDialog;

/**
 * 网页支付：在全屏WebView中打开支付页；非http(s)的链接（如支付App）交给系统打开
 */
public class WebThirdPayLayout extends BaseLayout {

	private WebNewDialog dialog;
	private String payUrl;
	private UnlockInterface.Callback<String> callback;

	private WebView webView;

	public WebThirdPayLayout(WebNewDialog dialog, Activity activity, String payUrl, UnlockInterface.Callback<String> callback) {
		super(activity);
		this.dialog = dialog;
		this.payUrl = payUrl;
		this.callback = callback;
	}

	@Override
	public void onResult(int code, ServerResponse result) {
	}

	@Override
	public void onResult(int code, ErrorCodes.SdkError error) {
	}

	@Override
	protected void initViews() {
		dialog.setContentView(R.layout.unlock_layout_web_third_pay);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		dialog.findViewById(R.id.web_third_pay_close_tv).setOnClickListener(this);

		webView = (WebView) dialog.findViewById(R.id.web_third_pay_wv);
		WebSettings settings = webView.getSettings();
		settings.setJavaScriptEnabled(true);
		settings.setDomStorageEnabled(true);
		webView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// The "http" prefix also matches https; returning false lets the WebView load the
				// page itself.
				if (url.startsWith("http")) {
					return false;
				}
				try {
					// Any other scheme opens an external app. If no app handles it, the error is
					// logged and the page stays as it was.
					activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				} catch (ActivityNotFoundException e) {
					Logger.error("WebThirdPayLayout no app for " + url);
				}
				// Returns true in both cases, so the WebView never tries to load a non-http URL.
				return true;
			}
		});
		Logger.debug("WebThirdPayLayout load " + payUrl);
		webView.loadUrl(payUrl);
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

	private void close() {
		dialog.dismiss();
		if (callback != null) {
			callback.onCancel();
		}
	}

	@Override
	public void onClick(View v) {
		// Only the close view gets this listener, so any click closes the page.
		close();
	}

	/**
	 * 返回键：网页能后退时后退，否则关闭支付页
	 */
	public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent event) {
		// Acts once per press, on ACTION_UP. The down event and all other keys return false and
		// keep their default handling.
		if (keyCode != KeyEvent.KEYCODE_BACK || event.getAction() != KeyEvent.ACTION_UP) {
			return false;
		}
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			close();
		}
		return true;
	}

	public void destroy() {
		if (webView != null) {
			webView.stopLoading();
			webView.destroy();
			// Setting the field to null makes a later onKey skip history and close directly.
			webView = null;
		}
	}
}
