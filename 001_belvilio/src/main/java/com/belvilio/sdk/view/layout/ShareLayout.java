/*
 * Builds a share sheet whose buttons depend on what is being shared. Each of the four constructors
 * fixes `shareMode` and fills only the content fields that mode uses. `initViews` adds a
 * platform's buttons when that platform's enum contains the current mode and its `isClassRun`
 * check passes, and it always adds a system "more" button. Every button is tagged with the decimal
 * string of its title resource id. `onClick` matches that tag to pick the platform and scene,
 * sends the stored content through that platform's API or the system share helpers, and then
 * dismisses the dialog.
 */
package com.belvilio.sdk.view.layout;

import android.app.Activity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.OvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilio.R;
import com.belvilio.UnlockConstant;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.thirdparty.facebook.FacebookApi;
import com.belvilio.sdk.thirdparty.twitter.TwitterApi;
import com.belvilio.sdk.thirdparty.wechat.WechatApi;
import com.belvilio.sdk.ui2.BitmapLoader;
import com.belvilio.sdk.ui2.SelectorUtil;
import com.belvilio.sdk.util.common.ShareUtils;
import com.belvilio.sdk.util.DensityUtil;
import com.belvilio.sdk.view.dialog.ShareDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class ShareLayout extends BaseLayout {

	/**
	 * Integer mode codes; `shareMode` holds exactly one of them, set by the constructor used.
	 */
	private interface ShareType {
		int TYPE_TEXT = 0;
		int TYPE_LINK = 1;
		int TYPE_PHOTO = 2;
		int TYPE_VIDEO = 3;
	}

	/**
	 * Each platform enum lists the modes that platform accepts, and `initViews` compares their
	 * codes with `shareMode`; Facebook has no TEXT entry, so its buttons never appear for plain
	 * text.
	 */
	private enum FacebookShareType {
		LINK(ShareType.TYPE_LINK),
		PHOTO(ShareType.TYPE_PHOTO),
		VIDEO(ShareType.TYPE_VIDEO);

		/**
		 * The -1 default is always overwritten by the constructor.
		 */
		private int code = -1;

		private FacebookShareType(int code) {
			this.code = code;
		}
	}

	private enum TwitterShareType {
		TEXT(ShareType.TYPE_TEXT),
		LINK(ShareType.TYPE_LINK),
		PHOTO(ShareType.TYPE_PHOTO);

		private int code = -1;

		private TwitterShareType(int code) {
			this.code = code;
		}
	}

	private enum WechatShareType {
		TEXT(ShareType.TYPE_TEXT),
		LINK(ShareType.TYPE_LINK),
		PHOTO(ShareType.TYPE_PHOTO);

		private int code = -1;

		private WechatShareType(int code) {
			this.code = code;
		}
	}

	/**
	 * 分享类型
	 */
	private int shareMode = -1;
	/**
	 * Content defaults to empty strings and null files; a constructor assigns only the fields its
	 * mode reads, so, for example, `video` stays null outside video mode.
	 */
	private String text = "";
	private String title = "";
	private String message = "";
	private String link = "";
	private String description = "";
	private File photo = null;
	private File video = null;
	/**
	 * May be null; the success paths of the system shares check for null before calling it.
	 */
	private Unlock.SdkCallback<String> callback = null;

	private ShareDialog dialog;

	/**
	 * Text mode: only `message` and `link` are set.
	 */
	public ShareLayout(ShareDialog dialog, Activity activity, String message, String link, Unlock.SdkCallback<String> callback) {
		super(activity);
		this.dialog = dialog;
		shareMode = ShareType.TYPE_TEXT;
		this.message = message;
		this.link = link;

		this.callback = callback;
	}

	/**
	 * Photo mode: one image file plus `message` and `link`.
	 */
	public ShareLayout(ShareDialog dialog, Activity activity, File photo, String message, String link, Unlock.SdkCallback<String> callback) {
		super(activity);
		this.dialog = dialog;
		shareMode = ShareType.TYPE_PHOTO;
		this.photo = photo;
		this.message = message;
		this.link = link;

		this.callback = callback;
	}

	/**
	 * Link mode: every text field plus an optional image; WeChat passes that image to
	 * `shareWebpage`.
	 */
	public ShareLayout(ShareDialog dialog, Activity activity, String text, File photo, String title, String message, String link, String description, Unlock.SdkCallback<String> callback) {
		super(activity);
		this.dialog = dialog;
		shareMode = ShareType.TYPE_LINK;
		this.text = text;
		this.photo = photo;
		this.title = title;
		this.message = message;
		this.link = link;
		this.description = description;

		this.callback = callback;
	}

	/**
	 * Video mode: the photo serves as the source of the Facebook thumbnail via
	 * `BitmapLoader.getThumbnail`.
	 */
	public ShareLayout(ShareDialog dialog, Activity activity, File video, File photo, String title, String message, String link, Unlock.SdkCallback<String> callback) {
		super(activity);
		this.dialog = dialog;
		shareMode = ShareType.TYPE_VIDEO;
		this.video = video;
		this.photo = photo;
		this.title = title;
		this.message = message;
		this.link = link;

		this.callback = callback;
	}

	/**
	 * The same tag string goes on the root, the icon and the label, so `onClick` can identify the
	 * action whichever of them receives the click; a title id N becomes the tag "N".
	 */
	private View createShareButton(int resIcon, int resPressedIcon, int resTitle) {
		// With a null root, the attach flag has no effect and the inflated view itself is
		// returned.
		View view = LayoutInflater.from(context).inflate(R.layout.unlock_view_iconbutton, null, true);
		view.setOnClickListener(this);
		view.setTag(resTitle + "");

		ImageView iconButton = (ImageView) view.findViewById(R.id.view_iconbutton_iv);
		iconButton.setBackground(SelectorUtil.createStateDrawable(context, resIcon, resPressedIcon));
		// The touch listener goes on the icon, and the icon also gets its own click listener
		// alongside the root's.
		iconButton.setOnTouchListener(this);
		iconButton.setOnClickListener(this);
		iconButton.setTag(resTitle + "");

		TextView textButton = (TextView) view.findViewById(R.id.view_iconbutton_tv);
		textButton.setText(resTitle);
		textButton.setTag(resTitle + "");

		return view;
	}

	/**
	 * 分享到facebook
	 * @param shareSceneType 分享方式，据此判定是分享到信息还是时间线
	 */
	private void shareToFacebook(UnlockConstant.FBShareSceneType shareSceneType) {
		// Text mode falls into the default error branch, though the Facebook buttons are not added
		// in that mode.
		switch (shareMode) {
			case ShareType.TYPE_LINK:
				FacebookApi.getInstance().shareLink(activity, shareSceneType, text, link, callback);
				break;

			case ShareType.TYPE_PHOTO:
				// Facebook's photo share takes a list, so the single stored photo is wrapped in a
				// one-element list.
				List<File> imgList = new ArrayList<>();
				imgList.add(photo);
				FacebookApi.getInstance().sharePhoto(activity, shareSceneType, imgList, link, callback);
				break;

			case ShareType.TYPE_VIDEO:
				FacebookApi.getInstance().shareVideo(activity, shareSceneType, title, message, BitmapLoader.getThumbnail(photo), video, link, callback);
				break;

			default:
				callback.onError(ErrorCodes.FACEBOOK_SHARE_TYPE_UNSUPPORTED);
				break;
		}
	}

	/**
	 * 分享到微信
	 * @param shareSceneType 分享方式，据此判定是分享到好友、朋友圈还是收藏
	 */
	private void shareToWechat(UnlockConstant.WXShareSceneType shareSceneType) {
		switch (shareMode) {
			case ShareType.TYPE_TEXT:
				WechatApi.getInstance().shareText(activity, shareSceneType, message, callback);
				break;

			case ShareType.TYPE_LINK:
				WechatApi.getInstance().shareWebpage(activity, shareSceneType, text, description, title, message, photo, callback);
				break;

			case ShareType.TYPE_PHOTO:
				WechatApi.getInstance().shareImage(activity, shareSceneType, photo, callback);
				break;

			case ShareType.TYPE_VIDEO:
				break;

			default:
				callback.onError(ErrorCodes.WECHAT_SHARE_TYPE_UNSUPPORTED);
				break;
		}
	}

	/**
	 * 分享到系统
	 */
	private void shareToSystem() {
		// All four modes have a system-share route.
		switch (shareMode) {
			case ShareType.TYPE_TEXT:
				shareText();
				break;

			case ShareType.TYPE_LINK:
				shareLink();
				break;

			case ShareType.TYPE_PHOTO:
				sharePhoto();
				break;

			case ShareType.TYPE_VIDEO:
				shareVideo();
				break;

			default:
				callback.onError(ErrorCodes.SHARE_TYPE_UNSUPPORTED);
				break;
		}
	}
	/**
	 * 分享纯文本
	 */
	private void shareText() {
		// Success is reported as soon as the share helper returns, with the shared message as the
		// result; the chooser title is a fixed string literal.
		ShareUtils.shareText(activity, "\u5206\u4eab\u5230", title, message, link);
		if (callback != null) {
			callback.onSuccess(message);
		}
	}
	/**
	 * 分享链接或带文本的链接
	 */
	private void shareLink() {
		// A non-empty message goes first, followed by a newline: message "Hi" and text "abc" give
		// "Hi\nabc", while an empty message gives just "abc".
		String textContent = "";
		// 1. 加入消息
		if (!TextUtils.isEmpty(message)) {
			textContent += message + "\n";
		}
		// 2. 加入文本内容
		if (!TextUtils.isEmpty(text)) {
			textContent += text;
		}
		ShareUtils.shareText(activity, "\u5206\u4eab\u5230", title, textContent, link);
		if (callback != null) {
			callback.onSuccess(textContent);
		}
	}
	/**
	 * 分享照片
	 */
	private void sharePhoto() {
		// The callback receives the photo's absolute path, not the message.
		ShareUtils.shareFile(activity, "\u5206\u4eab\u5230", photo);
		if (callback != null) {
			callback.onSuccess(photo.getAbsolutePath());
		}
	}
	/**
	 * 分享视频
	 */
	private void shareVideo() {
		ShareUtils.shareVideo(activity, "\u5206\u4eab\u5230", video);
		if (callback != null) {
			callback.onSuccess(video.getAbsolutePath());
		}
	}

	/**
	 * 分享到推特
	 */
	private void shareToTwitter() {
		switch (shareMode) {
			case ShareType.TYPE_TEXT:
				// In text mode no image is sent, and the link goes as a one-element array.
				TwitterApi.getInstance().composeTweets(activity, message, null, new String[] {link}, false, callback);
				break;

			case ShareType.TYPE_LINK:
				// This local shadows the `text` field, so the field is read as `this.text`; title
				// "T", empty text and message "M" give "T\nM".
				String text = "";
				if (!TextUtils.isEmpty(title)) {
					text += title;
					text += "\n";
				}
				if (!TextUtils.isEmpty(this.text)) {
					text += this.text;
					text += "\n";
				}
				if (!TextUtils.isEmpty(message)) {
					text += message;
				}
				TwitterApi.getInstance().composeTweets(activity, text, null, new String[] {link}, false, callback);
				break;

			case ShareType.TYPE_PHOTO:
				TwitterApi.getInstance().composeTweets(activity, message, photo, new String[] {link}, false, callback);
				break;

			default:
				callback.onError(ErrorCodes.TWITTER_SHARE_TYPE_UNSUPPORTED);
				break;
		}
	}

	@Override
	protected void initViews() {
		// The root gets this as its click listener, so taps outside the buttons reach `onClick`'s
		// final branch, which cancels.
		View v = LayoutInflater.from(context).inflate(R.layout.unlock_layout_share, null, true);
		v.setOnClickListener(this);
		dialog.setContentView(v);

		LinearLayout linearLayout = (LinearLayout) dialog.findViewById(R.id.share_ll);
		// One params object is shared by every button: 60 dp wide, wrap-content high, with 6 dp
		// margins on all sides.
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(DensityUtil.dip2px(context, 60.0F), ViewGroup.LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F), DensityUtil.dip2px(context, 6.0F));

		//      facebook
		FacebookShareType[] facebookShareTypes = FacebookShareType.values();
		boolean addFacebookShare = false;
		// Linear scan that sets the flag when any enum code equals the current mode.
		for (FacebookShareType facebookShareType : facebookShareTypes) {
			if (facebookShareType.code == shareMode) {
				addFacebookShare = true;
				break;
			}
		}
        // The Facebook buttons also require `isClassRun` to return true for stack frame 2 of the
        // current thread.
        if (addFacebookShare && FacebookApi.getInstance().isClassRun(Thread.currentThread().getStackTrace()[2])) {
            linearLayout.addView(createShareButton(R.drawable.unlock_login_facebook, R.drawable.unlock_login_facebook_pressed, R.string.unlock_share_type_facebook_posts), layoutParams);
            linearLayout.addView(createShareButton(R.drawable.unlock_icon_messenger, R.drawable.unlock_icon_messenger_pressed, R.string.unlock_share_type_messenger_friends), layoutParams);
        }

		//      twitter.
        TwitterShareType[] twitterShareTypes = TwitterShareType.values();
        boolean addTwitterShare = false;
        for (TwitterShareType twitterShareType : twitterShareTypes) {
            if (twitterShareType.code == shareMode) {
                addTwitterShare = true;
                break;
            }
        }
		if (addTwitterShare && TwitterApi.getInstance().isClassRun(Thread.currentThread().getStackTrace()[2])) {
			linearLayout.addView(createShareButton(R.drawable.unlock_login_twitter, R.drawable.unlock_login_twitter_pressed, R.string.unlock_share_type_twitter_tweets), layoutParams);
		}

		//      wechat
        WechatShareType[] wechatShareTypes = WechatShareType.values();
        boolean addWechatShare = false;
        for (WechatShareType wechatShareType : wechatShareTypes) {
            if (wechatShareType.code == shareMode) {
                addWechatShare = true;
                break;
            }
        }
        if (addWechatShare && WechatApi.getInstance().isClassRun(Thread.currentThread().getStackTrace()[2])) {
            linearLayout.addView(createShareButton(R.drawable.unlock_login_wechat, R.drawable.unlock_login_wechat_pressed, R.string.unlock_share_type_wechat_session), layoutParams);
            linearLayout.addView(createShareButton(R.drawable.unlock_icon_timeline, R.drawable.unlock_icon_timeline_pressed, R.string.unlock_share_type_wechat_timeline), layoutParams);
            linearLayout.addView(createShareButton(R.drawable.unlock_icon_favorite, R.drawable.unlock_icon_favorite_pressed, R.string.unlock_share_type_wechat_favorite), layoutParams);
        }

        //  others
        linearLayout.addView(createShareButton(R.drawable.unlock_icon_more, R.drawable.unlock_icon_more_pressed, R.string.unlock_share_type_more), layoutParams);

		// A no-op here, since this layout keeps no state.
		restoreState();
	}

	@Override
	protected void attachPresenter() {
	}

	@Override
	protected void saveState() {}
	@Override
	protected void restoreState() {}

	@Override
	protected void cancelRequest() {}

	public void playSlideInAnimation() {
		HorizontalScrollView horizontalScrollView = (HorizontalScrollView) dialog.findViewById(R.id.share_scroll_view);

		// Slides the scroll view up from 200 px below its position to rest over 600 ms, with an
		// overshoot at the end.
		TranslateAnimation slideUp = new TranslateAnimation(0, 0, 200, 0);
		slideUp.setDuration(600);
		slideUp.setInterpolator(new OvershootInterpolator());
		horizontalScrollView.startAnimation(slideUp);
	}

	@Override
	public void onClick(View v) {
		// The tag comparison builds the same decimal string as `createShareButton`, so it matches
		// any of the three tagged views.
		if (("" + R.string.unlock_share_type_facebook_posts).equals(v.getTag())) {
            shareToFacebook(UnlockConstant.FBShareSceneType.FACEBOOK_POSTS);
		} else if (("" + R.string.unlock_share_type_messenger_friends).equals(v.getTag())) {
            shareToFacebook(UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS);
		} else if (("" + R.string.unlock_share_type_twitter_tweets).equals(v.getTag())) {
			shareToTwitter();
		} else if (("" + R.string.unlock_share_type_wechat_session).equals(v.getTag())) {
            shareToWechat(UnlockConstant.WXShareSceneType.SESSION);
		} else if (("" + R.string.unlock_share_type_wechat_timeline).equals(v.getTag())) {
            shareToWechat(UnlockConstant.WXShareSceneType.TIMELINE);
		} else if (("" + R.string.unlock_share_type_wechat_favorite).equals(v.getTag())) {
            shareToWechat(UnlockConstant.WXShareSceneType.FAVORITE);
		} else if (("" + R.string.unlock_share_type_more).equals(v.getTag())) {
			shareToSystem();
		} else {
			// 点击了空白处
			if (callback != null) {
				// Reached for clicks on untagged views such as the background root.
				callback.onCancel();
			}
		}

		// Runs after every click, so any share, the cancel case and the unsupported-type errors
		// all close the sheet.
		dialog.dismiss();
	}

	/**
	 * No presenter is attached, so both result callbacks ignore their input.
	 */
	@Override
	public void onResult(int code, ErrorCodes.SdkError error) {}
	@Override
	public void onResult(int code, ServerResponse userResponse) {}
}
