/*
 * Wraps the WeChat OpenSDK IWXAPI in a lazily created singleton used for login and for sharing
 * text, images, music, video, web pages and mini programs. init must run first: it creates the api
 * with the app id from ManifestMeta and registers it, and until then login and share calls fail
 * with WECHAT_INIT_ERROR. Each login or share call stores its callback in a field for its kind,
 * records the request type in the static loginType or shareType, and sends the request. onResp
 * later finds the stored callback through findCallback, using the response type and transaction
 * key, reports success, cancel or an ErrorCodes error, and finishes the activity. Most entry
 * points first pass their caller's stack frame to isClassRun and return early when it is false.
 */
package com.belvilio.sdk.thirdparty.wechat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.text.TextUtils;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXImageObject;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXMusicObject;
import com.tencent.mm.opensdk.modelmsg.WXTextObject;
import com.tencent.mm.opensdk.modelmsg.WXVideoObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.belvilio.UnlockConstant;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.control.UrlHelper;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.BitmapLoader;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;

/**
 * @描述: 微信API接口
 * WechatApi帮助类：1、管理接收回调方法。2、实现调用Api方法。3、事件回调处理。
 */
public class WechatApi extends ClassRunChecker {
    /**
     * Log tag passed to every Logger call in this class.
     */
    protected static final String TAG = "WechatApi";

    /**
     * 微信API接口
     */
    private IWXAPI api;

    /**
     * Set by startLogin and read by findCallback for login responses; it stays set after the
     * response, so the next login simply replaces it.
     */
    private Unlock.SdkCallback<String> loginCallback = null;
    /**
     * Returned by findCallback for responses whose type equals otherType; nothing in this class
     * assigns it, so it stays null unless set elsewhere.
     */
    private Unlock.SdkCallback<String> otherCallback = null;

    /**
     * Holds one callback per share kind. A second share of the same kind sent before the first
     * response arrives replaces the earlier callback, and both responses then reach the newer one.
     */
    private Unlock.SdkCallback<String> textCallback = null;
    private Unlock.SdkCallback<String> imageCallback = null;
    private Unlock.SdkCallback<String> musicCallback = null;
    private Unlock.SdkCallback<String> videoCallback = null;
    private Unlock.SdkCallback<String> webpageCallback = null;
    private Unlock.SdkCallback<String> appDataCallback = null;

    /**
     * Unlock SDK ：Login类型；
     * Unlock SDK ：Share类型；
     * Unlock SDK；Other或其他类型；
     */
    private static int loginType = ConstantsAPI.COMMAND_SENDAUTH;
    /**
     * Both type fields are static and start from the OpenSDK command constants. startLogin and the
     * share methods overwrite them with req.getType() just before sending, so findCallback
     * compares responses with the type of the last request sent.
     */
    private static int shareType = ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX;
    /**
     * Compared in findCallback to route responses to otherCallback.
     */
    private static int otherType = 5;

    /**
     * 缩略图大小
     */
    private static final int THUMB_SIZE = 150;

    /**
     * Shared instance built by getInstance; the constructor is private, so getInstance is the only
     * way to obtain one.
     */
    private static WechatApi instance;

    private WechatApi() {}

    /**
     * Substrings placed in each share transaction through WechatUtils.buildTransaction.
     * findCallback tests for them with contains(), in TEXT, IMAGE, MUSIC, VIDEO, WEBPAGE, APPDATA
     * order, to pick the callback for a share response.
     */
    private static interface ShareKeys{
        /**
         * Key : text
         */
        String TEXT = "text";

        /**
         * Key : img
         */
        String IMAGE = "img";

        /**
         * Key : music
         */
        String MUSIC = "music";

        /**
         * Key : video
         */
        String VIDEO = "video";

		/**
		 * Key : webpage
		 */
        String WEBPAGE = "webpage";

		/**
		 * Key : appdata
		 */
        String APPDATA = "appdata";
    }

    /**
     * 获取 微信API接口
     *
     * @return 微信API接口
     */
    private IWXAPI getApi() {
        // Null until init has created the api; callers check for null before use.
        return api;
    }

    /**
     * 获取回调callback
     */
    private Unlock.SdkCallback<String> findCallback(int type, String transaction) {
        // Login responses are matched by type alone, so the empty transaction set in startLogin
        // still finds loginCallback. Share responses are matched by the share key inside the
        // transaction string. The tests run in a fixed order and the first key found wins. A share
        // transaction with no known key goes to textCallback. For share responses transaction must be
        // non-null, since contains() is called on it.
        if (type == loginType) {
            return loginCallback;
        } else if (type == shareType) {
            if (transaction.contains(ShareKeys.TEXT)) {
                return textCallback;
            } else if (transaction.contains(ShareKeys.IMAGE)) {
                return imageCallback;
            } else if (transaction.contains(ShareKeys.MUSIC)) {
                return musicCallback;
            } else if (transaction.contains(ShareKeys.VIDEO)) {
                return videoCallback;
            } else if (transaction.contains(ShareKeys.WEBPAGE)) {
                return webpageCallback;
            } else if (transaction.contains(ShareKeys.APPDATA)) {
                return appDataCallback;
            } else {
                return textCallback;
            }
        } else if (type == otherType) {
            return otherCallback;
        }
        return null;
    }

    /**
     * Double-checked locking: the unsynchronized test skips the lock once the instance exists, and
     * the second test inside the lock stops two threads that both saw null from building two
     * instances.
     */
    public static WechatApi getInstance() {
        if (instance == null) {
            synchronized (WechatApi.class) {
                if (instance == null) {
                    instance = new WechatApi();
                }
            }
        }
        return instance;
    }

    /**
     * super.init runs before the caller check because isClassRun reads superContext from the base
     * class. Element [2] of the current stack trace is the frame that called init. The api is
     * built only when it is still null, so later init calls with any context keep the first api
     * and app id.
     */
    @Override
    public void init(Context context) {
        super.init(context);

        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);

        if (classRun == false) {
            return;
        }

        Logger.debug(TAG, "init() ");
        if (api == null) {
            String appId = ManifestMeta.getWechatAppId(context);
            // 通过WXAPIFactory工厂，获取IWXAPI的实例
            api = WXAPIFactory.createWXAPI(context, appId,false);
            // 将应用的appId注册到微信
            api.registerApp(appId);
        }
    }

    /**
     * Passes the given frame to the base-class check together with two class names: the IWXAPI
     * interface and the entry activity named packageName + ".wxapi.WXEntryActivity". The base
     * class decides the result.
     */
    @Override
    public boolean isClassRun(StackTraceElement stackTraceElement, String... classNames) {
        // The package name comes from the application context stored by init; before init, or with
        // an empty name, it falls back to "com", which gives "com.wxapi.WXEntryActivity".
        String packageName = null;
        if (superContext != null) {
            packageName = superContext.getApplicationContext().getPackageName();
        }
        if (TextUtils.isEmpty(packageName)) {
            packageName = "com";
        }
        return super.isClassRun(
                stackTraceElement,
                "com.tencent.mm.opensdk.openapi.IWXAPI",
                packageName + ".wxapi.WXEntryActivity");
    }

    /**
     * 分享返回时对应的 ：onCreate
     *
     * @param activity WXEntryActivity
     * @param iwxapiEventHandler
     */
    public void onCreate(Activity activity, IWXAPIEventHandler iwxapiEventHandler) {

        // Frame [2] is whoever called onCreate, normally the entry activity's own onCreate.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);

        if (classRun == false) {
            return;
        }

        Logger.debug(TAG, "onCreate()");

        try {
            // With a null api the intent is ignored, and the handler receives no onReq or onResp
            // calls; any exception from handleIntent is printed and swallowed.
            if (getApi() != null) {
                getApi().handleIntent(activity.getIntent(), iwxapiEventHandler);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 分享返回时对应的 ：onNewIntent
     *
     * @param activity WXEntryActivity
     * @param iwxapiEventHandler
     */
    public void onNewIntent(Activity activity, Intent intent, IWXAPIEventHandler iwxapiEventHandler) {

        // Same caller check as onCreate, applied to the caller of onNewIntent.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {
            return;
        }

        Logger.debug(TAG, "onNewIntent() ");
        if (activity != null) {
            // Replaces the activity's stored intent before handling, so later getIntent calls on
            // that activity return the new intent. Nothing happens when activity is null.
            activity.setIntent(intent);
            try {
                if (getApi() != null) {
                    getApi().handleIntent(intent, iwxapiEventHandler);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 分享返回时对应的 ：onReq
     *
     * @param activity WXEntryActivity
     * @param baseReq
     */
    public void onReq(Activity activity, BaseReq baseReq) {

        // Requests that arrive from WeChat are not acted on: every case in the switch breaks
        // without doing anything, and the activity is then finished.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {
            return;
        }

        Logger.debug(TAG, "onReq()");
        switch (baseReq.getType()) {
            case ConstantsAPI.COMMAND_GETMESSAGE_FROM_WX:
                break;
            case ConstantsAPI.COMMAND_SHOWMESSAGE_FROM_WX:
                break;
            default:
                break;
        }
        // Closes the entry activity once the request is seen; if the caller check failed, the
        // method has already returned and the activity stays open.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 分享返回时对应的 ：onResp
     *
     * @param activity WXEntryActivity
     * @param baseResp
     */
    public void onResp(Activity activity, BaseResp baseResp) {

        // Frame [2] is the caller of onResp, normally the handler passed to handleIntent.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {
            return;
        }

        Logger.debug(TAG, "onResp() -> "
                + "Type = " + baseResp.getType() + " transaction = " + baseResp.transaction
                + " errCode = " + baseResp.errCode + " errStr = " + baseResp.errStr);

        // For share responses transaction must be non-null, because findCallback calls contains()
        // on it.
        Unlock.SdkCallback<String> callback = findCallback(baseResp.getType(), baseResp.transaction);

        // If no callback matches, nothing is reported, but the activity is still finished below.
        if (null != callback) {
            ErrorCodes.SdkError sdkError = null;
            switch (baseResp.errCode) {
                case BaseResp.ErrCode.ERR_OK:
                    // A successful share reports its transaction string, for example the one built
                    // with the "text" key, so the caller can see which share completed.
                    String result = baseResp.transaction;
                    if (baseResp.getType() == loginType) {
                        Logger.debug(TAG, "onResp -> ERR_OK - Login");
                        // A login result is the authorization code from SendAuth.Resp; the cast
                        // relies on a response of loginType being a SendAuth.Resp.
                        result = ((SendAuth.Resp) baseResp).code;
                    } else {
                        Logger.debug(TAG, "onResp -> ERR_OK - Other");
                    }
                    // Each errCode branch calls exactly one of onSuccess, onCancel or onError on
                    // the callback.
                    callback.onSuccess(result);
                    break;
                // Cancel has no error object; the remaining codes map one to one onto WECHAT_*
                // errors, and any code not listed becomes WECHAT_UNKNOWN_ERROR.
                case BaseResp.ErrCode.ERR_USER_CANCEL:
                    callback.onCancel();
                    break;
                case BaseResp.ErrCode.ERR_AUTH_DENIED:
                    sdkError = ErrorCodes.WECHAT_AUTH_DENIED;
                    callback.onError(sdkError);
                    break;
                case BaseResp.ErrCode.ERR_SENT_FAILED:
                    sdkError = ErrorCodes.WECHAT_SEND_FAILED;
                    callback.onError(sdkError);
                    break;
                case BaseResp.ErrCode.ERR_UNSUPPORT:
                    sdkError = ErrorCodes.WECHAT_UNSUPPORTED;
                    callback.onError(sdkError);
                    break;
                case BaseResp.ErrCode.ERR_BAN:
                    sdkError = ErrorCodes.WECHAT_BANNED;
                    callback.onError(sdkError);
                    break;
                case BaseResp.ErrCode.ERR_COMM:
                    sdkError = ErrorCodes.WECHAT_COMMON_ERROR;
                    callback.onError(sdkError);
                    break;
                default:
                    sdkError = ErrorCodes.WECHAT_UNKNOWN_ERROR;
                    callback.onError(sdkError);
                    break;
            }
        }

        // The activity finishes whether or not a callback was found.
        if (activity != null) {
            activity.finish();
        }
    }

    /**
     * 使用微信进行登录
     */
    public void startLogin(Context context, Unlock.SdkCallback<String> callback) {

        // Frame [2] is the caller of startLogin. When the check fails, the caller gets
        // WECHAT_MISSING_FRAME, and no request is sent.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        Logger.debug(TAG, "startLogin() ");

        // A null callback stops the login with only a log line, because there is nowhere to report
        // the result.
        if (callback != null) {
            // The callback is stored before the api check, so it is kept even when the call fails
            // with WECHAT_INIT_ERROR.
            loginCallback = callback;
            if (getApi() == null) {
                Logger.error(TAG, "startLogin -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // send oauth request
            SendAuth.Req req = new SendAuth.Req();
            req.scope = "snsapi_userinfo"; // 用于请求用户授权时向用户显示的可进行授权的列表
            req.state = "unlock_sdk_wechat_login"; // 用于保持请求和回调的状态，授权请求后原样带回给第三方
            req.transaction = ""; // 默认为空字符串

            // Updates the static loginType so findCallback matches the response to this request's
            // type.
            loginType = req.getType();

            // sendReq only starts the flow; the result reaches loginCallback later through onResp.
            getApi().sendReq(req);

            // checkArgs runs after sending and only feeds the debug log; a false result does not
            // stop the request.
            Logger.debug(TAG, "startLogin() checkArgs -> " + req.checkArgs());

        } else {
            Logger.error(TAG, "startLogin -> callback is null!");
        }
    }

    /**
     * 分享微信：文本
     *
     * @param scene_type 发送分享类型
     * @param text_content 微信Share的文本内容
     */
    public void shareText(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                          String text_content, Unlock.SdkCallback<String> callback) {

        // Caller check as in startLogin; a null callback simply gets no error on failure.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        // A null scene_type is logged and sent as scene 0.
        Logger.debug(TAG, "shareText() -> scene_type = " + (scene_type != null ? scene_type.value() : 0) + " content = " + text_content);

        if (callback != null) {
            // Stored before validation, like loginCallback, so a later text response still finds
            // this callback even if this call fails below.
            textCallback = callback;

            if (getApi() == null) {
                Logger.error(TAG, "shareText -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // TextUtils.isEmpty treats both null and "" as empty, so either gives RESPONSE_NULL
            // and sends nothing.
            if (TextUtils.isEmpty(text_content)) {
                Logger.error(TAG, "shareText -> text_content is Empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            // 初始化微信文本对象
            WXTextObject wxTextObject = new WXTextObject(text_content);
            // 创建微信文本媒体消息对象
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            // 设置文本对象
            wxMediaMessage.mediaObject = wxTextObject;

            // The text is used for both the message body and its description.
            wxMediaMessage.description = text_content;

            // The transaction carries the "text" key, which findCallback uses to route the
            // response back to textCallback.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 设置微信文本对象在通信中的唯一标识
            req.transaction = WechatUtils.buildTransaction(ShareKeys.TEXT);
            // 把文本内容对象赋值给发送消息Message属性
            req.message = wxMediaMessage;
            // 设置是，发给好友或朋友圈
            req.scene = scene_type != null ? scene_type.value() : 0;

            // Records the share request type in the static shareType that findCallback compares
            // against.
            shareType = req.getType();

            getApi().sendReq(req);

            Logger.debug(TAG, "shareText() checkArgs -> " + req.checkArgs());

        } else {
            Logger.error(TAG, "shareText -> callback is null!");
        }
    }

    /**
     * 分享微信：图片
     *
     * @param scene_type 发送分享类型
     * @param image_img 微信Share的图片
     */
    public void shareImage(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                           Bitmap image_img, Unlock.SdkCallback<String> callback) {

        // Frame [2] is the caller of this Bitmap overload; when called from the File overload,
        // that frame is the File overload itself.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        // The scene is the only parameter logged; the bitmap is not.
        Logger.debug(TAG, "shareImage() -> scene_type = " + (scene_type != null ? scene_type.value() : 0));

        if (callback != null) {
            // The callback is stored before the api and bitmap checks, like in shareText.
            imageCallback = callback;

            if (getApi() == null) {
                Logger.error(TAG, "shareImage -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // The null check comes after the api check, so with both missing the caller gets
            // WECHAT_INIT_ERROR.
            if (image_img == null) {
                Logger.error(TAG, "shareImage -> img is null!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            // 初始化一个 WXImageObject 对象
            WXImageObject wxImageObject = new WXImageObject(image_img);

            // 设置缩略图
            Bitmap thumbBmp = Bitmap.createScaledBitmap(image_img, THUMB_SIZE, THUMB_SIZE, true);

            // The caller's bitmap is recycled here, or with the thumbnail below when scaling returned
            // it as is. It must not be drawn or reused after this call.
            if (thumbBmp != image_img) {
                image_img.recycle();
            }

            // 初始化 WXMediaMessage 对象
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            // 设置图片对象
            wxMediaMessage.mediaObject = wxImageObject;
            // 设置缩略图数据
            wxMediaMessage.thumbData = WechatUtils.bitmapToBytes(thumbBmp, true);

            // Thumbnail bytes were copied into thumbData above, so the scaled bitmap can be freed;
            // createScaledBitmap ignores aspect ratio, so a 300x150 image becomes a 150x150
            // thumbnail.
            thumbBmp.recycle();

            // The full bitmap goes in the WXImageObject, and only the thumbnail is scaled down.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 设置图片对象在通信中的唯一标识
            req.transaction = WechatUtils.buildTransaction(ShareKeys.IMAGE);
            // 把图片内容对象赋值给发送消息Message属性
            req.message = wxMediaMessage;
            // 设置是，发给好友或朋友圈
            req.scene = scene_type != null ? scene_type.value() : 0;

            // Same shareType update as in shareText, for an image share.
            shareType = req.getType();

            getApi().sendReq(req);

            Logger.debug(TAG, "shareImage() checkArgs -> " + req.checkArgs());

        } else {
            Logger.error(TAG, "shareImage -> callback is null!");
        }
    }

    /**
     * 分享微信：图片
     *
     * @param scene_type 发送分享类型
     * @param image_imgFile 微信Share的图片
     */
    public void shareImage(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                           File image_imgFile, Unlock.SdkCallback<String> callback) {

        // There is no caller check here; the Bitmap overload runs it. A missing file fails with
        // RESPONSE_NULL before any bitmap is loaded.
        if (image_imgFile == null || image_imgFile.exists() == false) {
            Logger.error(TAG, "shareImage -> Image_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.RESPONSE_NULL);
            return;
        }

        // The loaded bitmap is handed to the Bitmap overload, which recycles it, and its null
        // check rejects a failed load.
        Bitmap img = BitmapLoader.load(image_imgFile);

        shareImage(ctx, scene_type, img, callback);
    }

    /**
     * 分享微信：音乐
     *
     * @param scene_type 发送分享类型
     * @param music_url 微信Share的音乐播放网页链接（不可为空）
     * @param music_data_url 微信Share的音乐数据流文件链接（可为空，默认等于url）
     * @param music_title 微信Share的音乐 Title（可为空）
     * @param music_description 微信Share的音乐 描述（可为空，默认等于title）
     * @param music_img 微信Share的音乐缩略图（强烈建议设置，不可或缺）
     */
    public void shareMusic(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                           String music_url, String music_data_url,
                           String music_title, String music_description,
                           Bitmap music_img, Unlock.SdkCallback<String> callback) {

        // Caller check as in the other share methods.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        // All four text arguments are logged as given, before the defaults below are applied.
        Logger.debug(TAG, "shareMusic() -> scene_type = " + (scene_type != null ? scene_type.value() : 0)
                + " url = " + music_url + " data_url = " + music_data_url
                + " title = " + music_title + " description = " + music_description);

        if (callback != null) {
            // Stored before validation, so a failed call still replaces any earlier musicCallback.
            musicCallback = callback;

            if (getApi() == null) {
                Logger.error(TAG, "shareMusic -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // Only music_url is required; title and description may be empty.
            if (TextUtils.isEmpty(music_url)) {
                Logger.error(TAG, "shareMusic -> music_url is empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            // 初始化一个 WXMusicObject 对象
            WXMusicObject wxMusicObject = new WXMusicObject();
            // 设置 音乐播放网页链接
            wxMusicObject.musicUrl = music_url;
            // 设置 音乐数据流文件链接地址
            wxMusicObject.musicDataUrl = TextUtils.isEmpty(music_data_url) ? music_url : music_data_url;
            // 设置 音乐低频播放网页链接
            wxMusicObject.musicLowBandUrl = music_url;
            // 设置 音乐低频数据流文件链接地址
            wxMusicObject.musicLowBandDataUrl = TextUtils.isEmpty(music_data_url) ? music_url : music_data_url;

            // 初始化 WXMediaMessage 对象
            WXMediaMessage wxMediaMessage = new WXMediaMessage();
            // 设置微信音乐对象
            wxMediaMessage.mediaObject = wxMusicObject;

            // The description falls back to the title when empty. For example, a title of "Song"
            // with description "" sends "Song" for both.
            wxMediaMessage.title = music_title;
            // The data and low-band data urls above follow the same fallback: music_url "u" with
            // an empty music_data_url gives "u" for all four url fields.
            wxMediaMessage.description = TextUtils.isEmpty(music_description) ? music_title : music_description;

            // Unlike shareImage and shareMiniProgram, a music share needs a thumbnail; without
            // one, RESPONSE_NULL is reported and no request is sent.
            if (music_img != null) {
                // 设置缩略图
                Bitmap thumbBmp = Bitmap.createScaledBitmap(music_img, THUMB_SIZE, THUMB_SIZE, true);
                // The caller's bitmap is recycled, or with the thumbnail when scaling returned it as
                // is. It must not be reused after sharing.
                if (thumbBmp != music_img) {
                    music_img.recycle();
                }

                // The thumbnail is encoded to bytes before its bitmap is recycled on the next
                // line, which is why this order must be kept.
                wxMediaMessage.thumbData = WechatUtils.bitmapToBytes(thumbBmp, true);

                thumbBmp.recycle();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // 设置消息在通信中的唯一标识
                req.transaction = WechatUtils.buildTransaction(ShareKeys.MUSIC);
                // 把媒体消息对象赋值给发送消息Message属性
                req.message = wxMediaMessage;
                // 设置是，发给好友或朋友圈
                req.scene = scene_type != null ? scene_type.value() : 0;

                // Same shareType update as in shareText, for a music share.
                shareType = req.getType();

                getApi().sendReq(req);

                Logger.debug(TAG, "shareMusic() checkArgs -> " + req.checkArgs());

            } else {
                Logger.error(TAG, "shareMusic -> music_imgFile is NULL!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
            }

        } else {
            Logger.error(TAG, "shareMusic -> callback is null!");
        }
    }

    /**
     * 分享微信：音乐
     *
     * @param scene_type 发送分享类型
     * @param music_url 微信Share的音乐播放网页链接（不可为空）
     * @param music_data_url 微信Share的音乐数据流文件链接（可为空，默认等于url）
     * @param music_title 微信Share的音乐 Title（可为空）
     * @param music_description 微信Share的音乐 描述（可为空，默认等于title）
     * @param music_imgFile 微信Share的音乐缩略图（强烈建议设置，不可或缺）
     */
    public void shareMusic(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                           String music_url, String music_data_url,
                           String music_title, String music_description,
                           File music_imgFile, Unlock.SdkCallback<String> callback) {

        // Checks only that the file exists; there is no caller check here, and the Bitmap overload
        // runs it after loading.
        if (music_imgFile == null || music_imgFile.exists() == false) {
            Logger.error(TAG, "shareMusic -> music_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.RESPONSE_NULL);
            return;
        }

        // Loading happens here, on the calling thread, before the Bitmap overload runs.
        Bitmap music_img = BitmapLoader.load(music_imgFile);

        // Arguments pass through unchanged; the Bitmap overload applies the url and description
        // defaults.
        shareMusic(ctx, scene_type, music_url, music_data_url,
                music_title, music_description,
                music_img, callback);
    }

    /**
     * 分享微信：视频
     *
     * @param scene_type 发送分享类型
     * @param video_url 微信Share的视频播放网页链接（不可为空）
     * @param video_title 微信Share的视频 Title（可为空）
     * @param video_description 微信Share的视频 描述（可为空，默认等于title）
     * @param video_img 微信Share的视频缩略图（强烈建议设置，不可或缺）
     */
    public void shareVideo(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                           String video_url, String video_title, String video_description,
                           Bitmap video_img, Unlock.SdkCallback<String> callback) {

        // Caller check as in the other share methods.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        Logger.debug(TAG, "shareVideo() -> scene_type = " + (scene_type != null ? scene_type.value() : 0)
                + " url = " + video_url + " title = " + video_title + " description = " + video_description);

        if (callback != null) {
            // Stored before validation, so even a failed call replaces videoCallback.
            videoCallback = callback;

            if (getApi() == null) {
                Logger.error(TAG, "shareVideo -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // Only the url is required; it also fills the low-band url, and the description falls
            // back to the title.
            if (TextUtils.isEmpty(video_url)) {
                Logger.error(TAG, "shareVideo -> video_url is empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            // 初始化一个 WXVideoObject 对象
            WXVideoObject wxVideoObject = new WXVideoObject();
            // 设置 视频播放网页链接
            wxVideoObject.videoUrl = video_url;
            // 设置 视频低频播放网页链接
            wxVideoObject.videoLowBandUrl = video_url;

            // 初始化 WXMediaMessage 对象
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxVideoObject);
            // 设置 微信媒体消息标题
            wxMediaMessage.title = video_title;
            // 设置 微信媒体消息描述
            wxMediaMessage.description = TextUtils.isEmpty(video_description) ? video_title : video_description;

            // A thumbnail is required here as well; without one, RESPONSE_NULL is reported and the
            // request is not sent.
            if (video_img != null) {
                // 设置缩略图
                Bitmap thumbBmp = Bitmap.createScaledBitmap(video_img, THUMB_SIZE, THUMB_SIZE, true);

                // The caller's bitmap is recycled after scaling, or with the thumbnail when scaling
                // returned it as is.
                if (thumbBmp != video_img) {
                    video_img.recycle();
                }

                wxMediaMessage.thumbData = WechatUtils.bitmapToBytes(thumbBmp, true);

                // Freed only after bitmapToBytes has copied it into thumbData.
                thumbBmp.recycle();

                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // 设置消息在通信中的唯一标识
                req.transaction = WechatUtils.buildTransaction(ShareKeys.VIDEO);
                // 把媒体消息对象赋值给发送消息Message属性
                req.message = wxMediaMessage;
                // 设置是，发给好友或朋友圈
                req.scene = scene_type != null ? scene_type.value() : 0;

                // Same shareType update as in shareText, for a video share.
                shareType = req.getType();

                getApi().sendReq(req);

                Logger.debug(TAG, "shareVideo() checkArgs -> " + req.checkArgs());

            } else {
                // By this point the callback is stored but no request is sent, so no onResp will
                // follow for this call.
                Logger.error(TAG, "shareVideo -> video_imgFile is NULL!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
            }

        } else {
            Logger.error(TAG, "shareVideo -> callback is null!");
        }
    }

    /**
     * 分享微信：视频
     *
     * @param scene_type 发送分享类型
     * @param video_url 微信Share的视频播放网页链接（不可为空）
     * @param video_title 微信Share的视频 Title（可为空）
     * @param video_description 微信Share的视频 描述（可为空，默认等于title）
     * @param video_imgFile 微信Share的视频缩略图（强烈建议设置，不可或缺）
     */
    public void shareVideo(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                           String video_url, String video_title, String video_description,
                           File video_imgFile, Unlock.SdkCallback<String> callback) {

        // File check and loading as in the other File overloads; the caller check runs later in
        // the Bitmap overload.
        if (video_imgFile == null || video_imgFile.exists() == false) {
            Logger.error(TAG, "shareVideo -> video_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.RESPONSE_NULL);
            return;
        }

        Bitmap video_img = BitmapLoader.load(video_imgFile);

        // The Bitmap overload validates the url and the loaded bitmap.
        shareVideo(ctx, scene_type, video_url, video_title, video_description, video_img, callback);
    }

    /**
     * 分享微信：网页
     *
     * @param scene_type 发送分享类型
     * @param webpage_url  微信Share的网页播放链接（不可为空）
     * @param webpage_extinfo 微信Share的网页 扩展信息
     * @param webpage_title 微信Share的网页 Title（可为空）
     * @param webpage_description 微信Share的网页 描述（可为空，默认等于title）
     * @param webpage_img 微信Share的网页缩略图（强烈建议设置，不可或缺）
     */
    public void shareWebpage(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                             String webpage_url, String webpage_extinfo, String webpage_title, String webpage_description,
                             Bitmap webpage_img, Unlock.SdkCallback<String> callback) {

        // Caller check as in the other share methods.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        // The url passes through UrlHelper.appendChannel with channel "wechat" before logging,
        // validation and sending, so the shared link is the processed one.
        final String webpageUrl = UrlHelper.appendChannel(webpage_url, "wechat");

        Logger.debug(TAG, "shareWebpage() -> scene_type = " + (scene_type != null ? scene_type.value() : 0)
                + " url = " + webpageUrl + " extinfo = " + webpage_extinfo
                + " title = " + webpage_title + " description = " + webpage_description);

        if (callback != null) {
            // Stored before validation, so a failed call still replaces webpageCallback.
            webpageCallback = callback;

            if (getApi() == null) {
                Logger.error(TAG, "shareWebpage -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // This test applies to the result of appendChannel, not the url the caller passed.
            if (TextUtils.isEmpty(webpageUrl)) {
                Logger.error(TAG, "shareWebpage -> webpage_url is empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            // 初始化一个 WXWebpageObject 对象
            WXWebpageObject wxWebpageObject = new WXWebpageObject();
            // 设置 网页播放链接
            wxWebpageObject.webpageUrl = webpageUrl;

            // 扩展信息
            wxWebpageObject.extInfo = webpage_extinfo;

            // 初始化 WXMediaMessage 对象
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxWebpageObject);
            // 设置 微信媒体消息标题
            wxMediaMessage.title = webpage_title;
            // 设置 微信媒体消息描述
            wxMediaMessage.description = TextUtils.isEmpty(webpage_description) ? webpage_title : webpage_description;

            // A thumbnail is required for web pages too; a null bitmap ends the call with
            // RESPONSE_NULL.
            if (webpage_img != null) {
                // 设置缩略图
                Bitmap thumbBmp = Bitmap.createScaledBitmap(webpage_img, THUMB_SIZE, THUMB_SIZE, true);

                // The caller's bitmap is recycled after scaling, or with the thumbnail when scaling
                // returned it as is.
                if (thumbBmp != webpage_img) {
                    webpage_img.recycle();
                }

                wxMediaMessage.thumbData = WechatUtils.bitmapToBytes(thumbBmp, true);

                thumbBmp.recycle();

                // extInfo is passed through as given and may be null.
                SendMessageToWX.Req req = new SendMessageToWX.Req();
                // 设置消息在通信中的唯一标识
                req.transaction = WechatUtils.buildTransaction(ShareKeys.WEBPAGE);
                // 把媒体消息对象赋值给发送消息Message属性
                req.message = wxMediaMessage;
                // 设置是，发给好友或朋友圈
                req.scene = scene_type != null ? scene_type.value() : 0;

                // Same shareType update as in shareText, for a web page share.
                shareType = req.getType();

                getApi().sendReq(req);

                Logger.debug(TAG, "shareWebpage() checkArgs -> " + req.checkArgs());

            } else {
                // The callback stays stored, but nothing is sent.
                Logger.error(TAG, "shareWebpage -> webpage_imgFile is NULL!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
            }

        } else {
            Logger.error(TAG, "shareWebpage -> callback is null!");
        }
    }

    /**
     * 分享微信：网页
     *
     * @param scene_type 发送分享类型
     * @param webpage_url  微信Share的网页播放链接（不可为空）
     * @param webpage_extinfo 微信Share的网页 扩展信息
     * @param webpage_title 微信Share的网页 Title（可为空）
     * @param webpage_description 微信Share的网页 描述（可为空，默认等于title）
     * @param webpage_imgFile 微信Share的网页缩略图（强烈建议设置，不可或缺）
     */
    public void shareWebpage(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                             String webpage_url, String webpage_extinfo, String webpage_title, String webpage_description,
                             File webpage_imgFile, Unlock.SdkCallback<String> callback) {
        // File check and loading as in the other File overloads; the caller check and url
        // processing happen in the Bitmap overload.
        if (webpage_imgFile == null || webpage_imgFile.exists() == false) {
            Logger.error(TAG, "shareWebpage -> webpage_imgFile is NULL or unExists!");
            callback.onError(ErrorCodes.RESPONSE_NULL);
            return;
        }

        Bitmap webpage_img = BitmapLoader.load(webpage_imgFile);

        // The raw url is passed on; appendChannel is applied inside the Bitmap overload.
        shareWebpage(ctx, scene_type, webpage_url, webpage_extinfo, webpage_title, webpage_description, webpage_img, callback);
    }

    /**
     * 分享微信：小程序
     *
     * @param scene_type 发送分享类型
     * @param mini_webpage_url 微信Share的小程序兼容低版本网页链接，小程序版本过低时会跳转到该网页
     * @param mini_username 微信Share的小程序原始Id
     * @param mini_path 微信Share的小程序页面路径
     * @param mini_title 微信Share的小程序 Title
     * @param mini_description 微信Share的小程序 描述
     * @param mini_img 微信Share的小程序缩略图（可为空）
     */
    public void shareMiniProgram(Context ctx, UnlockConstant.WXShareSceneType scene_type,
                                 String mini_webpage_url, String mini_username, String mini_path, String mini_title, String mini_description,
                                 Bitmap mini_img, Unlock.SdkCallback<String> callback) {

        // Caller check as in the other share methods.
        boolean classRun = isClassRun(Thread.currentThread().getStackTrace()[2]);
        if (classRun == false) {

            if (callback != null) {
                callback.onError(ErrorCodes.WECHAT_MISSING_FRAME);
            }
            return;

        }

        // All string arguments are logged before validation.
        Logger.debug(TAG, "shareMiniProgram() -> scene_type = " + (scene_type != null ? scene_type.value() : 0)
                + " mini_webpage_url = " + mini_webpage_url + " mini_username = " + mini_username
                + " mini_path = " + mini_path + " mini_title = " + mini_title + " mini_description = " + mini_description);

        if (callback != null) {
            // Mini program shares use the appdata slot, matching the APPDATA key in their
            // transaction.
            appDataCallback = callback;

            if (getApi() == null) {
                Logger.error(TAG, "shareMiniProgram -> IWXAPI is null!");
                callback.onError(ErrorCodes.WECHAT_INIT_ERROR);
                return;
            }

            // The fallback url, user name and path are each required and checked in that order;
            // the first empty one reports RESPONSE_NULL.
            if (TextUtils.isEmpty(mini_webpage_url)) {
                Logger.error(TAG, "shareMiniProgram -> mini_webpage_url is empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            if (TextUtils.isEmpty(mini_username)) {
                Logger.error(TAG, "shareMiniProgram -> mini_username is empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            if (TextUtils.isEmpty(mini_path)) {
                Logger.error(TAG, "shareMiniProgram -> mini_path is empty!");
                callback.onError(ErrorCodes.RESPONSE_NULL);
                return;
            }

            // 初始化一个 WxMiniProgramObject 对象
            WXMiniProgramObject wxMiniProgramObject = new WXMiniProgramObject();

            // 设置 小程序兼容低版本网页链接
            wxMiniProgramObject.webpageUrl = mini_webpage_url;
            // 设置 小程序用户名
            wxMiniProgramObject.userName = mini_username;
            // 设置 小程序路径
            wxMiniProgramObject.path = mini_path;
            // 设置 小程序类型（正式版本0）
            wxMiniProgramObject.miniprogramType = 0;
            // 默认不携带分享信息进入
            wxMiniProgramObject.withShareTicket = false;

            // 初始化 WXMediaMessage 对象
            WXMediaMessage wxMediaMessage = new WXMediaMessage(wxMiniProgramObject);
            // 设置 微信媒体消息标题
            wxMediaMessage.title = mini_title;
            // 设置 微信媒体消息描述
            wxMediaMessage.description = TextUtils.isEmpty(mini_description) ? mini_title : mini_description;

            // Here the thumbnail is optional: without it, the message is sent with no thumbData.
            if (mini_img != null) {
                // 设置缩略图
                Bitmap thumbBmp = Bitmap.createScaledBitmap(mini_img, THUMB_SIZE, THUMB_SIZE, true);

                // The caller's bitmap is recycled after scaling, or with the thumbnail when scaling
                // returned it as is.
                if (thumbBmp != mini_img) {
                    mini_img.recycle();
                }

                wxMediaMessage.thumbData = WechatUtils.bitmapToBytes(thumbBmp, true);

                thumbBmp.recycle();
            }

            // The request is built and sent whether or not a thumbnail was set.
            SendMessageToWX.Req req = new SendMessageToWX.Req();
            // 设置消息在通信中的唯一标识
            req.transaction = WechatUtils.buildTransaction(ShareKeys.APPDATA);
            // 把媒体消息对象赋值给发送消息Message属性
            req.message = wxMediaMessage;
            // 设置是，发给好友或朋友圈
            req.scene = scene_type != null ? scene_type.value() : 0;

            // Same shareType update as in shareText, for a mini program share.
            shareType = req.getType();

            getApi().sendReq(req);

            Logger.debug(TAG, "shareMiniProgram() checkArgs -> " + req.checkArgs());

        } else {
            Logger.error(TAG, "shareMiniProgram -> callback is null!");
        }
    }
}
