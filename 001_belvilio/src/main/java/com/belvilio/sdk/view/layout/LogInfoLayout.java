/*
 * Builds a log-information page inside the login dialog with three tabs: stored Google order
 * records, network state and abnormal errors, the last two only ever showing "No info". initViews
 * inflates the layout, makes this class the click and touch listener for every tab icon and label,
 * tags each icon and label pair with a shared type string, and then calls restoreState to open the
 * first tab. Each tab handler goes through selectTab, which highlights an icon and records
 * currentType, and then rewrites contentText, the plain-text contentBuffer and childCount
 * together. The copy button copies text near the scroll position to the clipboard and reports it
 * at most once per ten seconds.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.SystemClock;
import android.text.ClipboardManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.data.ErrorCodes.SdkError;
import com.belvilio.sdk.data.request.Goods;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.thirdparty.google.helper.PayResultDb;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.util.ToastUtils;
import com.belvilio.sdk.view.dialog.LoginDialog;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LogInfoLayout extends BaseLayout {
	private static final String TAG = "LogInfoLayout";
	/**
	 * Owning dialog, which supplies the content view and every child view; goBack hands control
	 * back to it.
	 */
	private LoginDialog dialog;

	private ImageView backIcon;
	private TextView titleText;

	private ImageView failedOrderIcon;
	private TextView failedOrderText;
	private ImageView networkStateIcon;
	private TextView networkStateText;
	private ImageView abnormalErrorIcon;
	private TextView abnormalErrorText;

	private ScrollView scrollView;
	private TextView contentText;
	private Button copyButton;
	private TextView versionText;

	/**
	 * Tab icons in display order; restoreState opens the tab whose icon is first, and selectTab
	 * resets every icon here before highlighting one.
	 */
	private ImageView[] tabIcons = null;

	/**
	 * Tag strings set on each icon and label pair; currentType is only ever assigned from these
	 * tags.
	 */
	private interface LogInfoType {
		String googleOrderTag = "GOOGLE_ORDER";
		String networkStateTag = "NETWORK_STATE";
		String abnormalErrorTag = "ABNORMAL_ERROR";
	}

	/**
	 * Tag of the tab now shown, empty until the first selectTab call so the first tab always
	 * renders; also sent as the log type when copied text is reported.
	 */
	private String currentType = "";
	/**
	 * Plain-text copy of what the current tab shows, cleared and refilled by each tab handler
	 * alongside contentText.
	 */
	private StringBuffer contentBuffer = new StringBuffer();
	/**
	 * Number of order entries shown in the current tab, zero for tabs without entries; copyContent
	 * divides the line count by it to find lines per entry.
	 */
	int childCount = 0;
	/**
	 * Uptime in milliseconds of the last reported copy, read and stamped by canReportCopy.
	 */
	long lastCopyTime = 0;

	public LogInfoLayout(LoginDialog dialog, Activity activity) {
		super(activity);
		this.dialog = dialog;
	}

	@Override
	public void onResult(int mode, ServerResponse result) {
		Logger.debug("edit pwd successfully, so dismiss the dialog's content view");
	}

	@Override
	public void onResult(int mode, SdkError error) {
	}

	@Override
	protected void initViews() {
		dialog.setContentView(R.layout.unlock_layout_loginfo);

		backIcon = (ImageView) dialog.findViewById(R.id.loginfo_back_iv);
		titleText = (TextView) dialog.findViewById(R.id.loginfo_title_tv);

		failedOrderIcon = (ImageView) dialog
				.findViewById(R.id.loginfo_failed_order_iv);
		failedOrderText = (TextView) dialog
				.findViewById(R.id.loginfo_failed_order_tv);
		networkStateIcon = (ImageView) dialog
				.findViewById(R.id.loginfo_network_state_iv);
		networkStateText = (TextView) dialog
				.findViewById(R.id.loginfo_network_state_tv);
		abnormalErrorIcon = (ImageView) dialog
				.findViewById(R.id.loginfo_abnormal_error_iv);
		abnormalErrorText = (TextView) dialog
				.findViewById(R.id.loginfo_abnormal_error_tv);

		scrollView = (ScrollView) dialog.findViewById(R.id.loginfo_scrollview);
		contentText = (TextView) dialog.findViewById(R.id.loginfo_content_tv);
		copyButton = (Button) dialog.findViewById(R.id.loginfo_confirmcopy_btn);
		versionText = (TextView) dialog
				.findViewById(R.id.loginfo_version_code_tv);

		// The order of this array decides which tab restoreState opens.
		tabIcons = new ImageView[] { failedOrderIcon, networkStateIcon,
				abnormalErrorIcon };

		// Icons and labels both get click and touch listeners so either one switches tabs, and
		// onTouch can route an icon's touch feedback to its label.
		backIcon.setOnClickListener(this);
		backIcon.setOnTouchListener(this);
		failedOrderIcon.setOnClickListener(this);
		failedOrderIcon.setOnTouchListener(this);
		failedOrderText.setOnClickListener(this);
		failedOrderText.setOnTouchListener(this);

		networkStateIcon.setOnClickListener(this);
		networkStateIcon.setOnTouchListener(this);
		networkStateText.setOnClickListener(this);
		networkStateText.setOnTouchListener(this);
		abnormalErrorIcon.setOnClickListener(this);
		abnormalErrorIcon.setOnTouchListener(this);
		abnormalErrorText.setOnClickListener(this);
		abnormalErrorText.setOnTouchListener(this);

		contentText.setOnClickListener(this);

		copyButton.setTextColor(SelectorUtil.createColorStateList(activity,
				R.color.unlock_white, R.color.unlock_pressed_orange));
		copyButton.setOnClickListener(this);
		copyButton.setOnTouchListener(this);

		// Icon and label of one tab share a tag so selectTab can set currentType from either.
		failedOrderIcon.setTag(LogInfoType.googleOrderTag);
		failedOrderText.setTag(LogInfoType.googleOrderTag);
		networkStateIcon.setTag(LogInfoType.networkStateTag);
		networkStateText.setTag(LogInfoType.networkStateTag);
		abnormalErrorIcon.setTag(LogInfoType.abnormalErrorTag);
		abnormalErrorText.setTag(LogInfoType.abnormalErrorTag);
		// Init Dialog Views' text
		setDialogText(dialog, R.id.loginfo_title_tv, R.string.unlock_loginfo_tv_title);
		failedOrderText.setText(R.string.unlock_google_order);
		networkStateText.setText(R.string.unlock_network_state);
		abnormalErrorText.setText(R.string.unlock_abnormal_error);
		copyButton.setText(R.string.unlock_button_confirmcopy);
		setDialogText(dialog, R.id.loginfo_version_name_tv, R.string.unlock_sdk_version_name);

		// 版本号每位数字之间插入 "."
		char[] versionDigits = "7306".toCharArray();
		int digitCount = versionDigits.length;
		String versionCode = "";
		for (int index = 0; index < digitCount; index++) {
			versionCode = versionCode + versionDigits[index] + ".";
		}
		versionText.setText(versionCode.substring(0, versionCode.length() - 1));

		// 增加显示gameId
		TextView mGameIdTextView = new TextView(activity);
		mGameIdTextView.setText("[ " + ManifestMeta.getGameId(activity) + " ]");
		mGameIdTextView.setTextSize(DensityUtil.px2sp(activity, versionText.getTextSize()));
		mGameIdTextView.setTextColor(versionText.getCurrentTextColor());
		// The cast requires the version text to sit directly inside a LinearLayout.
		LinearLayout mContainer = (LinearLayout) versionText.getParent();
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		params.leftMargin = DensityUtil.dip2px(activity, 5);
		mContainer.addView(mGameIdTextView, params);

		// Runs last because restoreState needs tabIcons and the listeners set above.
		restoreState();
	}

	@Override
	protected void attachPresenter() {
	}

	@Override
	protected void saveState() {
	}

	@Override
	protected void restoreState() {
		// Guard for a call made before initViews has filled tabIcons.
		if (tabIcons == null || tabIcons.length < 1)
			return;
		// With the array built in initViews the first icon is failedOrderIcon, so the order tab
		// opens by default.
		ImageView firstIcon = tabIcons[0];
		if (failedOrderIcon == firstIcon) {
			showGoogleOrderInfo(firstIcon);
		} else if (networkStateIcon == firstIcon) {
			showNetworkStateInfo(firstIcon);
		} else if (abnormalErrorIcon == firstIcon) {
			showAbnormalErrorInfo(firstIcon);
		}
	}

	@Override
	protected void cancelRequest() {
	}

	@Override
	public void onClick(View v) {
		// Icon and label of a tab lead to the same handler; selectTab then works out which icon to
		// highlight.
		if (backIcon == v) {
			goBack();
		} else if (failedOrderIcon == v || failedOrderText == v) {
			showGoogleOrderInfo(v);
		} else if (networkStateIcon == v || networkStateText == v) {
			showNetworkStateInfo(v);
		} else if (abnormalErrorIcon == v || abnormalErrorText == v) {
			showAbnormalErrorInfo(v);
		} else if (copyButton == v) {
			copyContent();
		}
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touches on a tab icon are passed to its label instead, so the base class's pressed
		// feedback shows on the text; a touch on the back icon is also sent to the title before
		// the back icon itself.
		View view = v;
		if (failedOrderIcon == v) {
			view = failedOrderText;
		} else if (networkStateIcon == v) {
			view = networkStateText;
		} else if (abnormalErrorIcon == v) {
			view = abnormalErrorText;
		} else if (backIcon == v) {
			super.onTouch(titleText, event);
		}
		return super.onTouch(view, event);
	}

	// 展示谷歌订单信息逻辑
	private void showGoogleOrderInfo(View view) {
		if (!selectTab(view)) {
			return;
		}
		// Resets display, plain-text copy and entry count together so a tab switch never mixes
		// content.
		contentBuffer.setLength(0);
		contentText.setText("");
		childCount = 0;
		StringBuffer sb;
		// The sort below reads the first 14 characters of each key as a timestamp.
		HashMap<String, String> orders = SdCardFileHelper
				.getAllGoogleOrders(activity);
		if (orders != null && orders.size() > 0) {
			List<String> list = new ArrayList<String>();
			Set<String> keys = orders.keySet();
			for (String key : keys) {
				// Empty keys are dropped before sorting and display.
				if (!TextUtils.isEmpty(key))
					list.add(key);
			}
			// 按key开头的时间(yyyyMMddHHmmss)从新到旧排序
			Collections.sort(list, new Comparator<String>() {
				public int compare(String key0, String key1) {
					return compareOrderTimes(key0, key1);
				}

				// Parses each key's first 14 characters as yyyyMMddHHmmss; a key shorter than 14
				// characters, or one that fails to parse, keeps time 0 and so sorts after every
				// dated key. Arguments are swapped in Long.compare so a later timestamp returns
				// negative and comes first.
				public int compareOrderTimes(String key0, String key1) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
					long time0 = 0;
					long time1 = 0;

					if (!TextUtils.isEmpty(key0) && key0.length() >= 14) {
						String str = key0.substring(0, 14);
						try {
							time0 = sdf.parse(str).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					if (!TextUtils.isEmpty(key1) && key1.length() >= 14) {
						String str = key1.substring(0, 14);
						try {
							time1 = sdf.parse(str).getTime();
						} catch (ParseException e) {
							e.printStackTrace();
						}
					}
					return Long.compare(time1, time0);
				}
			});
			// num numbers entries from 1 and ends as the entry count that becomes childCount.
			int num = 0;
			for (String key : list) {
				Logger.verbose(TAG, "list -> " + key);
				String val = orders.get(key);
				// Each entry is three HTML lines (number, order id, info), each ending in a break,
				// so its line count on screen also depends on wrapping.
				sb = new StringBuffer();
				sb.append("<font color='#000000'><small>[Num." + (++num)
						+ "]<br></small></font>");
				sb.append("<font color='#000000'><small>Unlock_Order_Id -> </small></font>")
						.append("<font><small>" + key + "<br></small></font>");
				sb.append("<font color='#000000'><small>Google_Order_Info -> </small></font>")
						.append("<font><small>" + val + "<br></small></font>");
				// From API 24 the fromHtml overload that takes a mode is used; older devices use
				// the single-argument form.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
					contentText
							.append(Html.fromHtml(sb.toString(),
									Html.FROM_HTML_MODE_COMPACT));
					Logger.info(TAG, " API level >= 24 Html.FROM_HTML_MODE_COMPACT -> " + Html.FROM_HTML_MODE_COMPACT);

				} else {
					contentText.append(Html.fromHtml(sb.toString()));
				}
				// The plain-text copy carries the same three lines without markup.
				contentBuffer.append("[Num." + num + "]\n");
				contentBuffer.append("Unlock_Order_id -> " + key + "\n");
				contentBuffer.append("Google_Order_Info -> " + val + "\n");
			}
			childCount = num;
		} else {
			Logger.info("doGoogleOrderInfo No info", true);
			contentText.append("No info");
			contentBuffer.append("No info");
		}
		Logger.debug("doGoogleOrderInfo Over");
	}

	// 展示谷歌未完成订单信息逻辑
	private void showFailedOrderInfo(View view) {
		if (!selectTab(view)) {
			return;
		}
		contentBuffer.setLength(0);
		contentText.setText("");
		childCount = 0;
		PayResultDb cacheFileDb = new PayResultDb(activity);
		ArrayList<Goods.OrderRecord> allOrderRecords = cacheFileDb.getAllResults();
		StringBuffer sb;
		if (allOrderRecords.size() > 0) {
			int num = 0;

			// 依次显示
			for (Goods.OrderRecord orderInfo : allOrderRecords) {
				sb = new StringBuffer();
				sb.append("<font color='#000000'><small>[Num." + (++num)
						+ "]<br></small></font>");
				sb.append("<font color='#000000'><small>Order_id -> <br></small></font>")
						.append("<font><small>" + orderInfo.getCno()
								+ "<br></small></font>")
						.append("<font color='#000000'><small>Original_json -> <br></small></font>")
						.append("<font><small>" + orderInfo.getOriginalJson()
								+ "<br></small></font>")
						.append("<font color='#000000'><small>Purchase_signature -> <br></small></font>")
						.append("<font><small>" + orderInfo.getSignature()
								+ "<br><br></small></font>");
				contentText.append(Html.fromHtml(sb.toString()));
				contentBuffer.append("[Num." + num + "]\n");
				contentBuffer.append("Order_id -> " + orderInfo.getCno() + "\n");
				contentBuffer.append("Original_json -> " + orderInfo.getOriginalJson()
						+ "\n");
				contentBuffer.append("Purchase_signature -> "
						+ orderInfo.getSignature() + "\n");
			}
		} else {
			Logger.info("doFailedOrderInfo No info");
			contentText.append("No info");
			contentBuffer.append("No info");
		}
		Logger.debug("doFailedOrderInfo Over");
	}

	// 展示网络状态信息
	private void showNetworkStateInfo(View view) {
		if (!selectTab(view)) {
			return;
		}
		contentBuffer.setLength(0);
		contentText.setText("");
		contentText.append("No info");
		contentBuffer.append("No info");
		childCount = 0;
	}

	// 展示异常报错信息
	private void showAbnormalErrorInfo(View view) {
		if (!selectTab(view)) {
			return;
		}
		contentBuffer.setLength(0);
		contentText.setText("");
		contentText.append("No info");
		contentBuffer.append("No info");
		childCount = 0;
	}

	/**
	 * Returns false and changes nothing when the view's tag equals currentType, so clicking the
	 * open tab again keeps its content. Otherwise every icon is set unclicked except one identical
	 * to v; when v is a label no icon matches, and the branch below highlights that label's icon
	 * and takes its tag.
	 */
	private boolean selectTab(View v) {
		// 当前处于这个状态则不作重复操作
		if ((String)v.getTag() == currentType) {
			return false;
		}
		for (ImageView image : tabIcons) {
			if (image == v) {
				image.setImageResource(R.drawable.unlock_term_clicked);
				currentType = (String) image.getTag();
			} else {
				image.setImageResource(R.drawable.unlock_term_unclicked);
			}
		}

		// 突出显示应该高光的icon
		if (failedOrderText == v) {
			failedOrderIcon.setImageResource(R.drawable.unlock_term_clicked);
			currentType = failedOrderIcon.getTag().toString();
		} else if (networkStateText == v) {
			networkStateIcon.setImageResource(R.drawable.unlock_term_clicked);
			currentType = networkStateIcon.getTag().toString();
		} else if (abnormalErrorText == v) {
			abnormalErrorIcon.setImageResource(R.drawable.unlock_term_clicked);
			currentType = abnormalErrorIcon.getTag().toString();
		}
		Logger.debug("LogInfo", "LogInfoType -> " + currentType);
		return true;
	}

	/**
	 * Returns to the dialog's main layout; saveState does nothing in this class.
	 */
	private void goBack() {
		saveState();
		dialog.showMainLayout();
	}

	// 复制TextView到剪切板
	private void copyContent() {
		// Finds the text line at the top of the visible scroll area, rounds it down to the start
		// of an entry, then copies about three entries' worth of lines from there.
		int line_num = contentText.getLayout().getLineForVertical(
				scrollView.getScrollY());
		// Four lines per block when no entries are counted; otherwise lines per entry is
		// (lineCount - 1) / childCount, so 21 lines and 5 entries give 4.
		int son_line_num = 4;
		if (childCount > 0) {
			son_line_num = (contentText.getLineCount() - 1) / childCount;
		}
		if (line_num > 0) {
			line_num = line_num - line_num % son_line_num;
		}
		Logger.debug("LogInfo", "son_line_num = " + son_line_num);

		// 起始行开头的字符偏移
		int offset_start = contentText.getLayout().getOffsetForHorizontal(
				line_num, 0f);

		// 结束行末尾的字符偏移
		int temp_offset = line_num + (son_line_num * 3 - 1);
		if (temp_offset >= contentText.getLineCount()) {
			temp_offset = contentText.getLineCount() - 1;
		}
		// The offset at the text view's full width marks the end of that line.
		int offset_end = contentText.getLayout().getOffsetForHorizontal(
				temp_offset, contentText.getWidth());

		String copy_str = contentText.getText()
				.subSequence(offset_start, offset_end).toString();
		Logger.debug("LogInfo", "Other TextContent -> " + copy_str);
		// The report is sent only if ten seconds have passed since the last reported copy; the
		// clipboard copy below happens either way.
		if (canReportCopy()) {
			LogReportControl.reportLogInfo(activity, currentType, copy_str);
		}

		// 复制到剪切板并提示结果
		boolean isSuccess = copyToClipboard(copy_str);
		int copyResult = R.string.unlock_copy_info_success;
		if (!isSuccess) {
			copyResult = R.string.unlock_copy_info_fail;
		}
		ToastUtils.showResToast(activity, copyResult);
	}

	/**
	 * Uses the older android.text.ClipboardManager; any exception, including a failed cast or a
	 * null service, is caught and yields false.
	 */
	private boolean copyToClipboard(String copyString) {
		try {
			ClipboardManager cmb = (ClipboardManager) activity
					.getSystemService(Context.CLIPBOARD_SERVICE);
			cmb.setText(copyString);
			return true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	// 检查是否允许上报一键复制
	private boolean canReportCopy() {
		// Allows a report when more than 10 000 ms of uptime have passed since the last allowed
		// one and stamps the new time; after a report at 50 000 ms, a copy at 55 000 ms is refused
		// and one at 60 001 ms is allowed.
		if (lastCopyTime + 10 * 1000 < SystemClock.uptimeMillis()) {
			lastCopyTime = SystemClock.uptimeMillis();
			return true;
		} else {
			Logger.warn("LogInfoLayout isCopyReportClicks -> false");
			return false;
		}
	}

}
