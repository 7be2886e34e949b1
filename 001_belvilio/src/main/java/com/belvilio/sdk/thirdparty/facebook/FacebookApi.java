/*
 * Wraps the Facebook SDK as a single process-wide instance that records app events, shares links,
 * photos, media and video, handles login and logout, and passes activity results back to the SDK.
 * Each public method except getInstance first runs the isClassRun gate and returns early if it
 * fails, usually reporting FACEBOOK_MISSING_FRAME to the callback. The newer share methods build
 * SDK content, register a callback on a ShareDialog or MessageDialog through one shared
 * CallbackManager, and show the dialog. Their results arrive only after the host forwards
 * onActivityResult here. Login, the deprecated shares, invites and likes instead park their
 * callback in CallbackRegistry and start UnlockActivity with an operation code and a Bundle of
 * IntentKeys values.
 */
package com.belvilio.sdk.thirdparty.facebook;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.Profile;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.internal.FacebookDialogBase;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;
import com.facebook.share.model.ShareHashtag;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.ShareMedia;
import com.facebook.share.model.ShareMediaContent;
import com.facebook.share.model.ShareMessengerMediaTemplateContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.model.ShareVideo;
import com.facebook.share.model.ShareVideoContent;
import com.facebook.share.widget.MessageDialog;
import com.facebook.share.widget.ShareDialog;
import com.belvilio.R;
import com.belvilio.UnlockConstant;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.UnlockActivity;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.config2.LoginStore;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.control.UrlHelper;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.thirdparty.facebook.model.AppInviteResult;
import com.belvilio.sdk.thirdparty.facebook.model.LikeResult;
import com.belvilio.sdk.thirdparty.facebook.model.ShareResult;
import com.belvilio.sdk.thirdparty.facebook.registry.CallbackRegistry;
import com.belvilio.sdk.ui2.BitmapLoader;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.SystemUtils;
import com.belvilio.sdk.util.ToastUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Currency;
import java.util.List;

/**
 * Gating through isClassRun and the init hook come from ClassRunChecker; this subclass overrides
 * both. The singleton's mutable fields (needLoginCheck, callbackManager, ShareBitmap) are shared
 * by every caller, so their state carries over between calls.
 */
public class FacebookApi extends ClassRunChecker {
    private static final String MESSENGER_PACKAGE = "com.facebook.orca";
    private static final String FACEBOOK_PACKAGE = "com.facebook.katana";

    public static final String TAG = "FacebookApi";
    /**
     * volatile is what makes the double-checked locking in getInstance correct: another thread
     * cannot see a reference to a half-built instance.
     */
    private static volatile FacebookApi instance;
    /**
     * One-shot flag read by resetLoginIfNeeded. It starts true and is cleared after the first
     * check, so the login reset runs at most once per process unless two threads pass the check
     * together, because this field is not synchronized.
     */
    private boolean needLoginCheck = true;
    /**
     * Created lazily by getCallbackManager and then reused. Every dialog registers on this same
     * manager, and onActivityResult forwards into it, so one manager serves all pending share
     * results.
     */
    private CallbackManager callbackManager;
    /**
     * Set by startSharePhotoActivity just before the photo-share screen starts. The bitmap is not
     * put in the Bundle; it stays on the singleton so the started screen can reach it, and it
     * remains referenced until overwritten.
     */
    public Bitmap ShareBitmap=null;

    private FacebookApi() {
    }

    /**
     * Lazy singleton. The unsynchronized null test keeps later calls lock-free; only the first
     * callers contend for the class lock.
     */
    public static FacebookApi getInstance() {
        if (null == instance) {
            synchronized (FacebookApi.class) {
                // This second test inside the lock stops two threads that both passed the outer
                // test from each creating an instance.
                if (null == instance) {
                    instance = new FacebookApi();
                }
            }
        }
        return instance;
    }

    /**
     * Keys for the Intent extras and the inner Bundle built by the start* helpers. The receiving
     * screen must read the same constant values, so changing a value here means changing the
     * reader too. OP holds the operation code and DATA holds the Bundle.
     */
    protected interface IntentKeys
    {
        String OP = "op";
        String DATA = "data";
        String LOGIN_PERMISSIONS = "login_permissions";
        /**
         * Set to false for read-permission login and true for publish-permission login, alongside
         * LOGIN_PERMISSIONS.
         */
        String WITH_PUBLISH = "with_publish";

        String LINK_CONTENT_URL = "link_content_url";
        String LINK_CONTENT_TITLE = "link_content_title";
        String LINK_IMAGE_URL = "link_image_url";
        String LINK_CONTENT_DESCRIPTION = "link_content_description";

        String PHOTO_CONTENT_URL = "photo_content_url";

        String INVITE_LINK_URL = "inivte_link_url";
        String INVITE_IMG_URL = "invite_img_url";
        String INVITE_PROMOTION_TEXT = "invite_promotion_text";
        String INVITE_PROMOTION_CODE = "invite_promotion_code";

        String LIKE_PAGE_URL = "like_page_url";
    }
    /**
     * PAY_IN_SDK holds the same text as the literal event name used in eventsLogger_PAY_IN_SDK.
     */
    public interface EventNames
    {
        String PAY_IN_SDK = "pay_in_sdk";

    }

    /**
     * Called at the start of most user-facing share, invite and like calls. logOut itself only
     * acts when isLogin reports true, so a stored flag other than 2 with no active session changes
     * nothing, but the flag is still cleared.
     */
    private void resetLoginIfNeeded(Context context)
    {
        if(needLoginCheck)
        {
            // 仅首次调用时检查：记录的登录状态不为 2 则先登出
            if(2 != LoginStore.getLoginSuccessFlag(context))
            {
                logOut();
            }
            needLoginCheck = false;
        }
    }

    /**
     * Records the standard purchase event under its literal name "fb_mobile_purchase", using the
     * same amount and parameters as the custom event.
     */
    private void logPurchaseEvent(Context context, double valueToSum, Bundle parameters)
    {
        AppEventsLogger eventsLogger = AppEventsLogger.newLogger(context);
        eventsLogger.logEvent("fb_mobile_purchase", valueToSum, parameters);
        Logger.debug(TAG, "autoLoggerEventPurchased event_name = fb_mobile_purchase value_to_sum = " + valueToSum);
    }

    /**
     * 上报付费统计事件，params 中的货币类型 fb_currency 总是以传入的 currency 为准
     * @param value_to_sum  付费道具价格
     * @param currency      货币符号ISO_4217  ：USD -> 美元*&nbspCNY -> 人民币
     *
     * @param params eventsLogger：  ["fb_content_type":"product","fb_content_id":"项目id","fb_currency":"USD"]
     */
    public  void eventsLogger_PAY_IN_SDK(Context context, double value_to_sum, Currency currency, Bundle params) {
        // The stack frame taken from the current thread is handed to the overridden isClassRun
        // below. When that gate fails this method returns silently, because it has no callback to
        // report to.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }
        // A null context or currency drops the event with no log line and no error.
        if(null == context)
            return;

        if(null == currency)
            return;

        String event_name = "pay_in_sdk";

        // A caller may pass null params; a fresh Bundle is created so the currency can still be
        // attached.
        if(null == params)
        {
            params = new Bundle();
        }
        // The caller's Bundle is changed in place, and any fb_currency it already held is
        // replaced. For example, 4.99 with Currency USD sets fb_currency to "USD", logs
        // "pay_in_sdk" with 4.99, and then logs the purchase event with 4.99 and the same Bundle.
        params.putString("fb_currency", currency.getCurrencyCode());

        // The custom event goes first, through logCustomEvent, which re-checks the context and the
        // event name.
        this.logCustomEvent(context, event_name, value_to_sum, params);
        Logger.debug(TAG, "eventsLogger_PAY_IN_SDK event_name = " + event_name + " value_to_sum = " + value_to_sum);

        // 随后上报 PURCHASED 事件
        logPurchaseEvent(context, value_to_sum, params);
    }

    /**
     * Launches operation 0 (login) in UnlockActivity with the requested permissions and
     * WITH_PUBLISH false. The result goes back through whatever callback the caller put in
     * CallbackRegistry beforehand.
     */
    private void startReadPermissionLogin(Context context, String[] permissions)
    {
        Bundle params = new Bundle();
        params.putStringArray(IntentKeys.LOGIN_PERMISSIONS, permissions);
        params.putBoolean(IntentKeys.WITH_PUBLISH, false);
        context.startActivity(createActivityIntent(context, 0, params));
    }

    /**
     * Same as the read-permission launcher but with WITH_PUBLISH true; the operation code is still
     * 0.
     */
    private void startPublishPermissionLogin(Context context, String[] permissions)
    {
        Bundle params = new Bundle();
        params.putStringArray(IntentKeys.LOGIN_PERMISSIONS, permissions);
        params.putBoolean(IntentKeys.WITH_PUBLISH, true);
        context.startActivity(createActivityIntent(context, 0, params));
    }

    /**
     * Operation 1: deprecated link share. All four values travel as Bundle strings, and any of
     * them may be null.
     */
    private void startShareLink(Context context, String contentTitle, String contentUrl,
                                String contentDescription, String imageUrl)
    {
        Bundle params = new Bundle();
        params.putString(IntentKeys.LINK_CONTENT_URL, contentUrl);
        params.putString(IntentKeys.LINK_CONTENT_TITLE, contentTitle);
        params.putString(IntentKeys.LINK_IMAGE_URL, imageUrl);
        params.putString(IntentKeys.LINK_CONTENT_DESCRIPTION, contentDescription);
        context.startActivity(createActivityIntent(context, 1, params));
    }

    /**
     * Operation 2: deprecated photo share. Only the content URL goes in the Bundle; the bitmap is
     * handed over through the ShareBitmap field.
     */
    private void startSharePhotoActivity(Context context, Bitmap photo, String photoContentUrl)
    {
        ShareBitmap=photo;
        Bundle params = new Bundle();
        params.putString(IntentKeys.PHOTO_CONTENT_URL, photoContentUrl);
        context.startActivity(createActivityIntent(context, 2, params));
    }

    /**
     * Operation 3: app invite. The link, preview image, promotion text and code are copied into
     * the Bundle unchanged.
     */
    private void startInvite(Context context, String inviteLinkUrl, String invitePreviewImageUrl, String promotionText, String promotionCode)
    {
        Bundle params = new Bundle();
        params.putString(IntentKeys.INVITE_LINK_URL, inviteLinkUrl);
        params.putString(IntentKeys.INVITE_IMG_URL, invitePreviewImageUrl);
        params.putString(IntentKeys.INVITE_PROMOTION_TEXT, promotionText);
        params.putString(IntentKeys.INVITE_PROMOTION_CODE, promotionCode);
        context.startActivity(createActivityIntent(context, 3, params));
    }

    /**
     * Operation 4: like page. Only the page URL is passed.
     */
    private void startLikePage(Context context, String likePageUrl)
    {
        Bundle params = new Bundle();
        params.putString(IntentKeys.LIKE_PAGE_URL, likePageUrl);
        context.startActivity(createActivityIntent(context, 4, params));
    }

    /**
     * Builds every launch Intent in this class: an explicit Intent for UnlockActivity, with the
     * action set to FacebookUtilAct's simple class name, the integer OP code and the Bundle under
     * DATA.
     */
    private Intent createActivityIntent(Context context, int operation, Bundle params)
    {
        Intent intent = new Intent(context, UnlockActivity.class);
        intent.setAction(FacebookUtilAct.class.getSimpleName());
        intent.putExtra(IntentKeys.OP, operation);
        intent.putExtra(IntentKeys.DATA, params);
        // FLAG_ACTIVITY_NEW_TASK lets startActivity work when the Context is not an Activity, such
        // as an Application context; without it Android throws when starting from such a context.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Resolves a token without refreshing it. Any non-null current token is returned at once, even
     * an expired one. Only when there is no token is the interactive login started.
     */
    private void requestAccessToken(final Context context, final Unlock.SdkCallback<AccessToken> callback)
    {
        AccessToken token = AccessToken.getCurrentAccessToken();
        if (null != token)
        {
            Logger.info(TAG, "Facebook AccessToken:Login() userId:" + token.getUserId());
            callback.onSuccess(token);
        }
        else
        {
            Logger.error(TAG, "Facebook AccessToken:Login() Null",true);
            // The callback is stored in CallbackRegistry rather than called here, because the
            // login happens in a separate screen and its result comes back later.
            CallbackRegistry.getInstance().setLoginCallback(callback);
            // An empty permission array asks for login with no extra read permissions.
            startReadPermissionLogin(context, new String[0]);
        }
    }

    /**
     * Activates app-event logging for the Application; init falls back to another path if the cast
     * to Application fails.
     */
    private void initAppEvents(Application cxt)
    {
        Logger.info(TAG, "init - Application() ");
        AppEventsLogger.activateApp(cxt);
    }

    /**
     * 自定义事件上报
     * @param context   应用上下文
     * @param event_name    事件名称
     * @param value_to_sum  事件sum值
     * @param params        事件参数 eventParameters
     */
    public void AddEventsLogger(Context context, String event_name, double value_to_sum, Bundle params) {
        // Public, gated entry to logCustomEvent. When the gate fails the event is dropped with no
        // callback or log line.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2])) {
            return;
        }

        logCustomEvent(context, event_name, value_to_sum, params);
    }

    /**
     * Shared by AddEventsLogger and eventsLogger_PAY_IN_SDK. A null context or an empty or null
     * event name is ignored; a null params Bundle is passed straight to AppEventsLogger.
     */
    private void logCustomEvent(Context context, String event_name, double value_to_sum, Bundle params)
    {
        if(null == context)
            return;

        if(TextUtils.isEmpty(event_name))
        {
            return;
        }

        // A new AppEventsLogger is made on each call instead of being cached on the singleton.
        AppEventsLogger eventsLogger = AppEventsLogger.newLogger(context);
        eventsLogger.logEvent(event_name, value_to_sum, params);
        Logger.debug(TAG, "eventsLogger event_name = " + event_name + " value_to_sum = " + value_to_sum);
    }
    /************** FB Api interfaces for app ************/
    /**
     *  facebook 分享链接
     *
     * 该接口用于Facebook或Messenger分享链接
     *
     * @param activity 当前界面的Activity上下文，用于结果下发、组件界面显示
     * @param shareType 分享渠道类型
     * @param contentUrl 链接地址，Messenger 分享时不可为空
     * @param quoteText 话题标签（hashtag）
     * @param callback 操作结果，成功时返回 post_id
     */
    public void shareLink(Activity activity,
                            UnlockConstant.FBShareSceneType shareType,
                            String contentUrl,
                            String quoteText,
                            final Unlock.SdkCallback<String> callback)
    {
        // On gate failure the callback, if any, gets FACEBOOK_MISSING_FRAME and no dialog is
        // built.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        final String channel = "facebook";
        // The channel tag "facebook" is added to the URL even when the Messenger branch is chosen
        // later.
        String channelUrl = UrlHelper.appendChannel(contentUrl, channel);
        // A null shareType becomes 0, which is then compared with MESSENGER_FRIENDS like any other
        // value.
        int stype = (null != shareType) ? shareType.value() : 0;
        Logger.info(TAG, "shareLink() sceneType:" + stype
                + " contentUrl:" + channelUrl
                + " hashTag:" + quoteText);

        // Runs before any check, so the one-time login reset can happen even if this share later
        // fails.
        resetLoginIfNeeded(activity);
        FacebookDialogBase<ShareContent, Sharer.Result> dialog = null;
        String reportKey = channel;

        // Messenger path: the Messenger app must be installed (else a toast and -5111 with the
        // same text) and MessageDialog must support link content. Unlike shareMedia, sharePhoto
        // and shareVideo, the Facebook path here does not check that the Facebook app is
        // installed.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            if(!SystemUtils.hasInstalledPackage(activity, MESSENGER_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_messenger_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5111, errorText));
                return;
            }

            if(!MessageDialog.canShow(ShareLinkContent.class))
            {
                Logger.error(TAG, "MessageDialog can not show the ShareLinkContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_MESSAGE_DIALOG_FAILED);
                return;
            }
            dialog = new MessageDialog(activity);
            reportKey = "messenger";
        }
        else
        {
            if(!ShareDialog.canShow(ShareLinkContent.class))
            {
                Logger.error(TAG, "ShareDialog can not show the ShareLinkContent");
                if(null != callback) callback.onError(ErrorCodes.FACEBOOK_SHARE_DIALOG_FAILED);
                return;
            }
            dialog = new ShareDialog(activity);
            reportKey = channel;
        }

        // Reports state 0 (attempt) before the content is built, so a Messenger call that then
        // fails the URL check has already logged an attempt.
        LogReportControl.reportGam(activity, reportKey, "sharelink", 0);

        ShareLinkContent.Builder builder = new ShareLinkContent.Builder();
        // An empty URL is allowed on the Facebook path and the content is shown without one; on
        // the Messenger path the same case ends with FACEBOOK_URL_NULL.
        if(!TextUtils.isEmpty(channelUrl))
        {
            builder.setContentUrl(Uri.parse(channelUrl));
        }
        else if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            Logger.error(TAG, "MessageDialog can not contentUrl is null");
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_URL_NULL);
            return;
        }

        // The quote text is only ever used as a hashtag, never as a quote; empty text adds no
        // hashtag.
        if(!TextUtils.isEmpty(quoteText))
        {
            ShareHashtag hashTag = new ShareHashtag.Builder().setHashtag(quoteText).build();
            builder.setShareHashtag(hashTag);
        }

        // A final copy lets the anonymous callback capture the report key chosen by the branch.
        final String channelName = reportKey;

        // The raw FacebookCallback makes onSuccess take Object. The cast to Sharer.Result holds
        // because the dialog is typed FacebookDialogBase<ShareContent, Sharer.Result>. This
        // callback only fires once onActivityResult forwards the result into the shared
        // CallbackManager.
        dialog.registerCallback(getCallbackManager(), new FacebookCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                handleResult((Sharer.Result) o);
            }

            // With a null callback nothing happens, not even the success report. A null result
            // becomes FACEBOOK_CALLBACK_NULL. Otherwise state 1 is reported under the chosen
            // channel and the post id is returned, which may itself be null.
            private void handleResult(Sharer.Result result)
            {
                if(null == callback)
                    return;

                if(null == result)
                {
                    callback.onError(ErrorCodes.FACEBOOK_CALLBACK_NULL);
                    return;
                }

                LogReportControl.reportGam(activity, channelName, "sharelink", 1);
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel()
            {
                if(null != callback)
                {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error)
            {
                if(null != callback)
                {
                    // SDK errors are wrapped as code -5108 with the exception's localized message.
                    callback.onError(new ErrorCodes.SdkError(-5108, error.getLocalizedMessage()));
                }
            }
        });

        // MessageDialog is shown with its default mode. The ShareDialog branch casts back to
        // ShareDialog to force Mode.AUTOMATIC, which lets the SDK choose between the native app
        // and the web dialog.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            dialog.show(builder.build());
        }
        else
        {
            ((ShareDialog)dialog).show(builder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     *  facebook 分享链接
     * 该接口用于Facebook,此接口为废弃接口，不支持Messenger
     * @param context 当前界面的上下文
     * @param title 链接标题
     * @param linkUrl 链接地址
     * @param description 文本内容
     * @param imageUrl 图片地址
     * @param callback 操作结果，失败返回错误码与错误码描述
     */
    @Deprecated
    public void shareLink(/*@NotNull*/Context context,
                          String title,
                          /*@NotNull*/String linkUrl,
                          String description,
                          String imageUrl,
                          Unlock.SdkCallback<ShareResult> callback)
    {
        // Deprecated route: no dialog is built here. The callback goes to CallbackRegistry and
        // operation 1 starts UnlockActivity, which produces the ShareResult.
        if(!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        // The same channel tagging as the newer shareLink, with no check for an empty URL.
        String channelUrl = UrlHelper.appendChannel(linkUrl, "facebook");
        Logger.info(TAG, "shareLink() ");
        Logger.info(TAG, "linkContentUrl = " + channelUrl);
        resetLoginIfNeeded(context);

        CallbackRegistry.getInstance().setShareCallback(callback);
        startShareLink(context, title, channelUrl, description, imageUrl);
    }

    /**
     *  facebook 分享图片
     * 该接口用于Facebook,此接口为废弃接口，不再支持Messenger
     * @param context 当前界面的上下文
     * @param shareBitmap 图片
     * @param photoContentUrl 图片内容链接
     * @param callback 操作结果，失败返回错误码与错误码描述
     */
    @Deprecated
    public void sharePhoto(/*@NotNull*/Context context,
                           /*@NotNull*/Bitmap shareBitmap,
                           String photoContentUrl,
                           Unlock.SdkCallback<ShareResult> callback)
    {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        Logger.info(TAG, "sharePhoto() ");
        // Without the Facebook app, a toast is shown and -5110 is reported with the same text. This
        // path also skips resetLoginIfNeeded.
        boolean check = SystemUtils.hasInstalledPackage(context, FACEBOOK_PACKAGE);
        if(check)
        {
            // The callback must be registered before the activity starts, so that it is already in
            // place when the share screen reports back.
            CallbackRegistry.getInstance().setShareCallback(callback);
            startSharePhotoActivity(context, shareBitmap, photoContentUrl);
        }
        else
        {
            ToastUtils.showResToast(context, R.string.unlock_facebook_uninstall);
            if(null != callback)
                callback.onError(new ErrorCodes.SdkError(-5110, context.getString(R.string.unlock_facebook_uninstall)));
        }
    }

    /**
     * 该接口用于分享媒体（图片和视频，合计最多 6 个）
     * @param activity 当前界面的上下文,此不为空且类型为Activity
     * @param shareType 此分享渠道类型
     * @param shareImages 所要分享的图片列表
     * @param shareVideos 所要分享的视频文件列表
     * @param quoteText 话题标签（hashtag）
     * @param callback 操作结果，成功时返回 post_id
     */
    public void shareMedia(/*@NotNull*/Activity activity,
                          /*@NotNull*/UnlockConstant.FBShareSceneType shareType,
                           List<Bitmap> shareImages,
                           List<File> shareVideos,
                           String quoteText,
                           final Unlock.SdkCallback<String> callback) {
        // When the gate fails, the size limit and every later step are skipped.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        final int stype = (null != shareType) ? shareType.value() : 0;
        int imageListSize = null != shareImages ? shareImages.size() : 0;
        int videoFileListSize = null != shareVideos ? shareVideos.size() : 0;

        // The limit of 6 counts list entries before null bitmaps and files that do not exist are
        // filtered out. For example, 4 images and 3 videos (7) are rejected, while 4 images and 2
        // videos, one of them gone from disk, pass with 5 media.
        if(imageListSize + videoFileListSize > 6)
        {
            Logger.error(TAG, "shareMedia resource file exceeds maximum value");
            if(null != callback)
            {
                callback.onError(ErrorCodes.FACEBOOK_MEDIA_TOO_LARGE);
            }
            return;
        }

        Logger.info(TAG, "shareMedia() sceneType:" + stype
                + " imageListSize:" + imageListSize
                + " videoFileListSize:" + videoFileListSize
                + " hashTag:" + quoteText);

        // Runs only after the size check, so an oversized request leaves the one-time login reset
        // for a later call.
        resetLoginIfNeeded(activity);
        FacebookDialogBase<ShareContent, Sharer.Result> dialog = null;
        String reportKey = "facebook";

        // Messenger path: needs the Messenger app (-5111) and MessageDialog support for
        // ShareMessengerMediaTemplateContent, which is the content type shown on this path.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            if(!SystemUtils.hasInstalledPackage(activity, MESSENGER_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_messenger_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5111, errorText));
                return;
            }

            if(!MessageDialog.canShow(ShareMessengerMediaTemplateContent.class))
            {
                Logger.error(TAG, "MessageDialog can not show the ShareMediaContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_MESSAGE_DIALOG_FAILED);
                return;
            }
            dialog = new MessageDialog(activity);
            reportKey = "messenger";
        }
        else
        {
            // Facebook path: needs the Facebook app (-5110, also toasted) and ShareDialog support
            // for ShareMediaContent.
            if(!SystemUtils.hasInstalledPackage(activity, FACEBOOK_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_facebook_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5110, errorText));
                return;
            }

            if(!ShareDialog.canShow(ShareMediaContent.class))
            {
                Logger.error(TAG, "ShareDialog can not show the ShareMediaContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_SHARE_DIALOG_FAILED);
                return;
            }
            dialog = new ShareDialog(activity);
            reportKey = "facebook";
        }

        // Attempt report, state 0, under "facebook" or "messenger".
        LogReportControl.reportGam(activity, reportKey, "sharemedia", 0);

        // Null bitmaps are skipped, and videos are added only if the file exists, so medias can
        // end up shorter than the counted total, or empty.
        List<ShareMedia> medias = new ArrayList<>();
        if(imageListSize > 0)
        {
            for(Bitmap bitmap : shareImages)
            {
                if(null != bitmap)
                {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    medias.add(photo);
                }
            }
        }

        if(videoFileListSize > 0)
        {
            for(File videoFile : shareVideos)
            {
                if(null != videoFile && videoFile.exists())
                {
                    ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(videoFile)).build();
                    medias.add(video);
                }
            }
        }

        // Messenger content is built from the first video only, when it is there; the images are
        // not used on the Messenger path.
        ShareMessengerMediaTemplateContent.Builder mbuilder = new ShareMessengerMediaTemplateContent.Builder();

        // Only the first list entry is looked at. If it is null or missing, no media URL or type
        // is set, even when later videos exist.
        if(videoFileListSize > 0 && null != shareVideos.get(0) && shareVideos.get(0).exists())
        {
            mbuilder.setMediaUrl(Uri.fromFile(shareVideos.get(0)));
            mbuilder.setMediaType(ShareMessengerMediaTemplateContent.MediaType.VIDEO);
        }
        mbuilder.setPageId("xxxx");
        if (!TextUtils.isEmpty(quoteText)) {

            ShareHashtag hashTag = new ShareHashtag.Builder().setHashtag(quoteText).build();
            mbuilder.setShareHashtag(hashTag);
        }
        // ShareMediaContent is used only on the Facebook path and gets media only when at least
        // one valid item survived filtering.
        ShareMediaContent.Builder builder = new ShareMediaContent.Builder();
        if(medias.size() > 0)
        {
            builder.setMedia(medias);
        }
        if (!TextUtils.isEmpty(quoteText)) {
            ShareHashtag hashTag = new ShareHashtag.Builder().setHashtag(quoteText).build();
            builder.setShareHashtag(hashTag);
        }

        final String channelName = reportKey;

        dialog.registerCallback(getCallbackManager(), new FacebookCallback()
        {

            @Override
            public void onSuccess(Object o)
            {
                handleResult((Sharer.Result) o);
            }

            private void handleResult(Sharer.Result result)
            {
                if(null == callback)
                    return;

                if(null == result)
                {
                    callback.onError(ErrorCodes.FACEBOOK_CALLBACK_NULL);
                    return;
                }

                LogReportControl.reportGam(activity, channelName, "sharemedia", 1);
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel()
            {
                if(null != callback)
                {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error)
            {
                if(null != callback)
                {
                    callback.onError(new ErrorCodes.SdkError(-5108, error.getLocalizedMessage()));
                }
            }
        });

        // Messenger shows the template content built in mbuilder; Facebook shows the media content
        // in AUTOMATIC mode.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            dialog.show(mbuilder.build());
        }
        else
        {
            ((ShareDialog)dialog).show(builder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Facebook分享图片（1张或多张）
     * @param activity 当前界面的Activity上下文，用于结果下发、组件界面显示
     * @param shareType 分享渠道类型
     * @param quoteText 话题标签（hashtag）
     * @param shareImages 图片列表
     * @param callback 操作结果，成功时返回 post_id
     *
     */
    public void sharePhoto(/*@NotNull*/Activity activity,
                           /*@NotNull*/UnlockConstant.FBShareSceneType shareType,
                           String quoteText,
                           /*@NotNull*/List<Bitmap> shareImages,
                           final Unlock.SdkCallback<String> callback) {
        // When the gate fails the callback gets FACEBOOK_MISSING_FRAME; this method is also where
        // the File-list overload ends up.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        final int stype = (null != shareType) ? shareType.value() : 0;
        int imageListSize = null != shareImages ? shareImages.size() : 0;
        Logger.info(TAG, "sharePhoto() sceneType:" + stype
                + " imageListSize:" + imageListSize
                + " hashTag:" + quoteText);

        // The branching matches shareMedia, but the capability checks use SharePhotoContent on
        // both paths, and the same photo content is shown through either dialog.
        resetLoginIfNeeded(activity);
        FacebookDialogBase<ShareContent, Sharer.Result> dialog = null;
        String reportKey = "facebook";

        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            if(!SystemUtils.hasInstalledPackage(activity, MESSENGER_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_messenger_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5111, errorText));
                return;
            }

            if(!MessageDialog.canShow(SharePhotoContent.class))
            {
                Logger.error(TAG, "MessageDialog can not show the SharePhotoContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_MESSAGE_DIALOG_FAILED);
                return;
            }
            dialog = new MessageDialog(activity);
            reportKey = "messenger";
        }
        else
        {
            if(!SystemUtils.hasInstalledPackage(activity, FACEBOOK_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_facebook_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5110, errorText));
                return;
            }

            if(!ShareDialog.canShow(SharePhotoContent.class))
            {
                Logger.error(TAG, "ShareDialog can not show the SharePhotoContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_SHARE_DIALOG_FAILED);
                return;
            }
            dialog = new ShareDialog(activity);
            reportKey = "facebook";
        }

        LogReportControl.reportGam(activity, reportKey, "sharephoto", 0);

        // Null entries are dropped; a null or empty list gives an empty photo list, which is still
        // passed to the builder.
        List<SharePhoto> medias = new ArrayList<>();
        if(imageListSize > 0)
        {
            for(Bitmap bitmap : shareImages)
            {
                if(null != bitmap)
                {
                    SharePhoto photo = new SharePhoto.Builder().setBitmap(bitmap).build();
                    medias.add(photo);
                }
            }
        }

        SharePhotoContent.Builder builder = new SharePhotoContent.Builder();
        // setPhotos is called even with no photos, so an all-null input still reaches the dialog
        // with empty content.
        builder.setPhotos(medias);

        if (!TextUtils.isEmpty(quoteText)) {
            ShareHashtag hashTag = new ShareHashtag.Builder().setHashtag(quoteText).build();
            builder.setShareHashtag(hashTag);
        }
        final String channelName = reportKey;

        dialog.registerCallback(getCallbackManager(), new FacebookCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                handleResult((Sharer.Result) o);
            }

            private void handleResult(Sharer.Result result)
            {
                if(null == callback)
                    return;

                if(null == result)
                {
                    callback.onError(ErrorCodes.FACEBOOK_CALLBACK_NULL);
                    return;
                }

                LogReportControl.reportGam(activity, channelName, "sharephoto", 1);
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel()
            {
                if(null != callback)
                {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error)
            {
                if(null != callback)
                {
                    callback.onError(new ErrorCodes.SdkError(-5108, error.getLocalizedMessage()));
                }
            }
        });

        // Both paths show the same SharePhotoContent; only the Facebook path forces AUTOMATIC
        // mode.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            dialog.show(builder.build());
        }
        else
        {
            ((ShareDialog)dialog).show(builder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }

    /**
     * Facebook分享本地图片列表
     */
    public void sharePhoto(/*@NotNull*/Activity activity,
                           /*@NotNull*/UnlockConstant.FBShareSceneType shareType,
                           /*@NotNull*/List<File> shareImages,
                           String quoteText,
                           final Unlock.SdkCallback<String> callback) {
        // This gate runs here, and the Bitmap overload runs its own gate again when called below.
        // The two overloads can coexist only because their parameter orders differ: List<Bitmap>
        // and List<File> erase to the same List type.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        int imageListSize = null != shareImages ? shareImages.size() : 0;


        // Files that are null, do not exist or fail to decode through BitmapLoader are skipped
        // silently. Every bitmap is decoded into memory before any channel or app check runs.
        List<Bitmap> bitmaps = new ArrayList<>();
        if(imageListSize > 0)
        {
            for(File image : shareImages)
            {
                if(null != image && image.exists())
                {
                    Bitmap bitmap = BitmapLoader.load(image);
                    if(null != bitmap)
                    {
                        bitmaps.add(bitmap);
                    }
                }
            }
        }

        // All validation, channel selection and result reporting happen in the Bitmap-list
        // overload.
        sharePhoto(activity, shareType, quoteText, bitmaps, callback);
    }
    /**
     * 该接口用于分享单个视频
     * @param activity 当前界面的上下文,此不为空且类型为Activity
     * @param shareType 此分享渠道类型
     * @param contentTitle 视频标题
     * @param contentDescription 文本内容
     * @param previewPhoto 预览图片
     * @param videoFile 视频文件
     * @param quoteText 话题标签（hashtag）
     * @param callback 操作结果，成功时返回 post_id
     */
    public void shareVideo(/*@NotNull*/Activity activity,
                         /*@NotNull*/UnlockConstant.FBShareSceneType shareType,
                         String contentTitle,
                         String contentDescription,
                         Bitmap previewPhoto,
                         File videoFile,
                         String quoteText,
                         final Unlock.SdkCallback<String> callback) {
        // When the gate fails the callback gets FACEBOOK_MISSING_FRAME and nothing is built.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        final int stype = (null != shareType) ? shareType.value() : 0;

        Logger.info(TAG, "shareVideo() sceneType:" + stype
                + " contentTitle:" + contentTitle
                + " contentDescription:" + contentDescription
                + " previewPhoto:" + previewPhoto
                + " hashTag:" + quoteText);

        resetLoginIfNeeded(activity);
        FacebookDialogBase<ShareContent, Sharer.Result> dialog = null;
        String reportKey = "facebook";

        // Same channel checks as sharePhoto, with ShareVideoContent as the capability tested on
        // both paths.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            if(!SystemUtils.hasInstalledPackage(activity, MESSENGER_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_messenger_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5111, errorText));
                return;
            }

            if(!MessageDialog.canShow(ShareVideoContent.class))
            {
                Logger.error(TAG, "MessageDialog can not show the ShareVideoContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_MESSAGE_DIALOG_FAILED);
                return;
            }
            dialog = new MessageDialog(activity);
            reportKey = "messenger";
        }
        else
        {
            if(!SystemUtils.hasInstalledPackage(activity, FACEBOOK_PACKAGE))
            {
                String errorText = activity.getString(R.string.unlock_facebook_uninstall);
                ToastUtils.showText(activity, errorText);
                if(null != callback)
                    callback.onError(new ErrorCodes.SdkError(-5110, errorText));
                return;
            }

            if(!ShareDialog.canShow(ShareVideoContent.class))
            {
                Logger.error(TAG, "ShareDialog can not show the ShareVideoContent");
                if(null != callback)
                    callback.onError(ErrorCodes.FACEBOOK_SHARE_DIALOG_FAILED);
                return;
            }
            dialog = new ShareDialog(activity);
            reportKey = "facebook";
        }

        LogReportControl.reportGam(activity, reportKey, "sharevideo", 0);

        // Title, description, preview and hashtag are each added only when present; empty strings
        // count as absent.
        ShareVideoContent.Builder builder = new ShareVideoContent.Builder();
        if(!TextUtils.isEmpty(contentTitle))
        {
            builder.setContentTitle(contentTitle);
        }

        if(!TextUtils.isEmpty(contentDescription))
        {
            builder.setContentDescription(contentDescription);
        }

        if(null != previewPhoto)
        {
            SharePhoto photo = new SharePhoto.Builder().setBitmap(previewPhoto).build();
            builder.setPreviewPhoto(photo);
        }

        // A null or non-existent file leaves the content with no video at all, and it is still
        // passed to the dialog.
        if(null != videoFile && videoFile.exists())
        {
            ShareVideo video = new ShareVideo.Builder().setLocalUrl(Uri.fromFile(videoFile)).build();
            builder.setVideo(video);
        }

        if (!TextUtils.isEmpty(quoteText)) {
            ShareHashtag hashTag = new ShareHashtag.Builder().setHashtag(quoteText).build();
            builder.setShareHashtag(hashTag);
        }

        final String channelName = reportKey;

        dialog.registerCallback(getCallbackManager(), new FacebookCallback()
        {
            @Override
            public void onSuccess(Object o)
            {
                handleResult((Sharer.Result) o);
            }

            private void handleResult(Sharer.Result result)
            {
                if(null == callback)
                    return;

                if(null == result)
                {
                    callback.onError(ErrorCodes.FACEBOOK_CALLBACK_NULL);
                    return;
                }

                LogReportControl.reportGam(activity, channelName, "sharevideo", 1);
                callback.onSuccess(result.getPostId());
            }

            @Override
            public void onCancel()
            {
                if(null != callback)
                {
                    callback.onCancel();
                }
            }

            @Override
            public void onError(FacebookException error)
            {
                if(null != callback)
                {
                    callback.onError(new ErrorCodes.SdkError(-5108, error.getLocalizedMessage()));
                }
            }
        });

        // Both dialogs receive the same ShareVideoContent; the ShareDialog cast is needed only to
        // pass Mode.AUTOMATIC.
        if(stype == UnlockConstant.FBShareSceneType.MESSENGER_FRIENDS.value())
        {
            dialog.show(builder.build());
        }
        else
        {
            ((ShareDialog)dialog).show(builder.build(), ShareDialog.Mode.AUTOMATIC);
        }
    }
    /**
     *   Facebook邀请好友
     * @param context 当前界面的上下文
     * @param inviteLinkUrl 邀请链接
     * @param invitePreviewImageUrl 邀请显示的图片
     * @param promotionText 优惠文本
     * @param promotionCode 优惠码
     * @param callback 操作结果，失败返回错误码与错误码描述
     */
    public void appInvite(/*@NotNull*/Context context,
                          /*@NotNull*/String inviteLinkUrl,
                          /*@NotNull*/String invitePreviewImageUrl,
                          String promotionText,
                          String promotionCode,
                          final Unlock.SdkCallback<AppInviteResult> callback) {
        // When the gate fails the callback gets FACEBOOK_MISSING_FRAME and no screen opens.
        if(!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        Logger.info(TAG, "appInvite() ");
        Logger.info(TAG, "inviteAppLinkUrl = " + inviteLinkUrl + ", invitePreviewImageUrl = " + invitePreviewImageUrl);
        resetLoginIfNeeded(context);

        // The invite result is delivered later through CallbackRegistry by the operation 3 screen,
        // not by this method.
        CallbackRegistry.getInstance().setAppInviteCallback(callback);
        startInvite(context, inviteLinkUrl, invitePreviewImageUrl, promotionText, promotionCode);
    }

    /**
     * Facebook点赞我
     * @param context 当前界面的上下文
     * @param likePageUrl 点赞我的链接
     * @param callback 操作结果，失败返回错误码与错误码描述
     */
    public void likePage(/*@NotNull*/Context context,
                          /*@NotNull*/String likePageUrl,
                          final Unlock.SdkCallback<LikeResult> callback) {
        // When the gate fails the callback gets FACEBOOK_MISSING_FRAME and no screen opens.
        if(!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        Logger.info(TAG, "likePage() called, TID = " + Thread.currentThread().getId());
        resetLoginIfNeeded(context);

        // The like result comes back through the registry after operation 4 runs.
        CallbackRegistry.getInstance().setLikeCallback(callback);
        startLikePage(context, likePageUrl);
    }

    /*****************public interface *********************/
    /**
     * Facebook 登录状态
     */
    public boolean isLogin()
    {
        // A failed gate reads as "not logged in" rather than an error.
        if(!isClassRun(Thread.currentThread().getStackTrace()[2])) return false;

        Logger.info(TAG, "isLogin() called, TID = " + Thread.currentThread().getId());
        AccessToken token = AccessToken.getCurrentAccessToken();
        Profile profile = Profile.getCurrentProfile();

        // All three must hold: a token, a loaded Profile, and a token that has not expired. A
        // valid token without a Profile therefore counts as logged out.
        if(null != token && null != profile && !token.isExpired())
        {
            return true;
        }
        else
        {
            return false;
        }
    }

    /**
     * Facebook 登录
     * @param context 当前界面的上下文
     * @param callback 登录回调
     */
    public void startLogin(/*@NotNull*/Context context, final Unlock.SdkCallback<AccessToken> callback)
    {
        // When the gate fails the callback gets FACEBOOK_MISSING_FRAME and no login starts.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        // With no token, the refresh is skipped and requestAccessToken goes straight to the
        // interactive login.
        boolean isTokenMissing = (null == AccessToken.getCurrentAccessToken());

        if(isTokenMissing)
        {
            Logger.error(TAG, "Facebook AccessToken:Login() Null",true);
            requestAccessToken(context, callback);
        }
        else
        {
            // With a token, a refresh is tried first. A refreshed token is returned; a null
            // refresh result or a failure falls back to requestAccessToken.
            AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback()
            {
                @Override
                public void OnTokenRefreshed(AccessToken accessToken)
                {
                    Logger.info(TAG, "Facebook AccessToken:Login()");
                    if (null != accessToken)
                    {
                        callback.onSuccess(accessToken);
                    }
                    else
                    {
                        Logger.error(TAG, "Facebook AccessToken:Login() Null",true);
                        requestAccessToken(context, callback);
                    }
                }

                // After a failed refresh, requestAccessToken returns whatever current token is
                // still there, and starts the login screen only if none is left.
                @Override
                public void OnTokenRefreshFailed(FacebookException exception)
                {
                    Logger.info(TAG, "FacebookToken1 OnTokenRefreshFailed() -> " + exception.toString());
                    requestAccessToken(context, callback);
                }
            });
        }
    }

    /**
     * Facebook 登录静默
     * @param cxt 当前界面的上下文
     * @param callback 登录回调
     */
    public void quickLogin(/*@NotNull*/ final Context cxt, final Unlock.SdkCallback<AccessToken> callback)
    {
        // Silent variant: it never opens a login screen. Every outcome other than a token is
        // FACEBOOK_AUTH_ERROR.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            if(null != callback) callback.onError(ErrorCodes.FACEBOOK_MISSING_FRAME);
            return;
        }

        // A refresh is attempted even when no current token exists; that case ends in one of the
        // two callbacks below.
        AccessToken.refreshCurrentAccessTokenAsync(new AccessToken.AccessTokenRefreshCallback()
        {
            @Override
            public void OnTokenRefreshed(AccessToken accessToken)
            {
                if (null != accessToken)
                {
                    Logger.info(TAG, "Facebook AccessToken:Login() userId:" + accessToken.getUserId());
                    callback.onSuccess(accessToken);
                }
                else
                {
                    Logger.error(TAG, "Facebook AccessToken:Login() Null",true);
                    callback.onError(ErrorCodes.FACEBOOK_AUTH_ERROR);
                }
            }

            @Override
            public void OnTokenRefreshFailed(FacebookException exception)
            {
                Logger.info(TAG, "FacebookToken1 OnTokenRefreshFailed() -> " + exception.toString());
                // After a failed refresh the existing token is reused as-is, so the caller may
                // receive a token that could not be refreshed.
                AccessToken token = AccessToken.getCurrentAccessToken();
                if (null != token)
                {
                    Logger.info(TAG, "Facebook AccessToken:Login() userId:" + token.getUserId());
                    callback.onSuccess(token);
                }
                else
                {
                    Logger.error(TAG, "Facebook AccessToken:Login() Null",true);
                    callback.onError(ErrorCodes.FACEBOOK_AUTH_ERROR);
                }
            }
        });
    }

    /**
     * facebook 登出
     *
     */
    public void logOut()
    {
        // A failed gate makes this a no-op. resetLoginIfNeeded also comes through here, so the
        // same gate controls its reset.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            return;
        }

        Logger.info(TAG, "logOut() called, TID = " + Thread.currentThread().getId());
        boolean isLogin = isLogin();

        // Logout happens only when isLogin reports true, so an expired token or a token without a
        // Profile is left in place.
        if(isLogin)
        {
            LoginManager.getInstance().logOut();
        }
    }

    /**
     * The host Activity must forward its onActivityResult here. It is the only path by which
     * results registered on ShareDialog or MessageDialog in the share methods reach their
     * callbacks.
     */
    public void onActivityResult(/*@NotNull*/Activity activity,
                                 int requestCode,
                                 int resultCode,
                                 Intent data)
    {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            return;
        }

        // Only the logging is guarded, so a failure while building the log text cannot stop the
        // result from being forwarded.
        try
        {
            Logger.info(TAG, "onActivityResult() requestCode:" + requestCode +
                    " resultCode:" + resultCode +
                    " data:" + (null != data ? data.toString() : "null"));
        }
        catch(Exception e)
        {
            Logger.error(TAG, "onActivityResult -> Exception : " + e.toString());
        }
        // Uses getCallbackManager, so a result arriving before any dialog was set up still has a
        // manager to land in, though no callback is registered on it.
        getCallbackManager().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void init(Context cxt)
    {
        // super.init runs before the gate, so the base class receives the context even when the
        // gate then stops the rest of setup.
        super.init(cxt);
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            return;
        }

        Logger.info(TAG, "init - context() ");
        try
        {
            // Casting to Application throws ClassCastException when an Activity or other context
            // is passed.
            initAppEvents((Application) cxt);
        }
        catch(Exception e)
        {
            // The fallback initializes the SDK explicitly and activates events with the
            // application context taken from the given context.
            FacebookSdk.sdkInitialize(cxt);
            AppEventsLogger.activateApp(cxt.getApplicationContext());
        }
    }

    /**
     * Paired with the host's onStop, so app-event logging is told the context has stopped.
     */
    public void onStop(/*@NotNull*/Activity activity)
    {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            return;
        }

        Logger.info(TAG, "onStop()");
        AppEventsLogger.onContextStop();
    }

    /**
     * The gate runs before the null check, so a null activity still goes through the gate and then
     * returns quietly.
     */
    public void onCreate(/*@NotNull*/Activity activity)
    {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
        {
            return;
        }

        if(null == activity)
            return;

        // Starts the asynchronous fetch of deferred app-link data for this activity.
        AppLinkData.fetchDeferredAppLinkData(activity,
                new AppLinkData.CompletionHandler()
        {
            @Override
            public void onDeferredAppLinkDataFetched(AppLinkData appLinkData)
            {
                // 仅触发延迟深度链接的拉取，结果不做处理
            }
        });
    }

    /**
     * Any classNames passed in by a caller are ignored. This fixed list of class names is
     * always what reaches the base check.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTrace, String... classNames)
    {
        // Each public method other than getInstance calls isClassRun with a single stack frame,
        // which resolves to this override. Changing this list therefore changes the gate for all
        // of them at once.
        return super.isClassRun(stackTrace,
                // facebooksdk
                "com.facebook.all.All",
                "com.facebook.applinks.AppLinks",
                "com.facebook.FacebookActivity",
                "com.facebook.FacebookSdk",
                "com.facebook.login.Login",
                "com.facebook.marketing.Marketing",
                "com.facebook.messenger.Messenger",
                "com.facebook.places.PlaceManager",
                "com.facebook.share.ShareApi",
                "com.facebook.notifications.NotificationsManager",
                "bolts.BuildConfig",
                "bolts.AppLink",
                "bolts.Task",
                // zxing
                "com.google.zxing.client.android.camera.CameraConfigurationUtils",
                "com.google.zxing.integration.android.IntentIntegrator",
                "com.google.zxing.FormatException"
        );
    }

    /**
     * Lazy and unsynchronized. It is reached from the share methods and from onActivityResult, and
     * every caller gets the same instance once it exists.
     */
    private CallbackManager getCallbackManager()
    {
        if (callbackManager == null)
        {
            callbackManager = CallbackManager.Factory.create();
        }
        return callbackManager;
    }
}
