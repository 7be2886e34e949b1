/*
 * Static entry point that the game calls. Every method forwards to one controller, dialog or
 * third-party wrapper, and the class has no fields besides one constant. init stores the game
 * Activity weakly in Unlock, sets the server address and initialises each third-party wrapper. The
 * host Activity must forward its lifecycle, activity-result, permission-result and window-focus
 * callbacks through the matching on* methods, because several wrappers are driven only from there.
 * Results reach the game mostly through UnlockInterface or Unlock callbacks; only a few methods
 * return a boolean or a string.
 */
package com.belvilio;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.belvilio.rely.hotfix.HotFixHelper;
import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.config2.ShareLauncher;
import com.belvilio.sdk.control.AdsControl;
import com.belvilio.sdk.control.CloudMessagingControl;
import com.belvilio.sdk.control.DialogControl;
import com.belvilio.sdk.control.InitControl;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.control.LoginChecker;
import com.belvilio.sdk.control.PermissionControl;
import com.belvilio.sdk.control.RecordScreenControl;
import com.belvilio.sdk.control.SplashControl;
import com.belvilio.sdk.control.TranslateControl;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.data.SdkData;
import com.belvilio.sdk.presenter.LoginPresent;
import com.belvilio.sdk.thirdparty.adjust.AdjustApi;
import com.belvilio.sdk.thirdparty.adjust.AdjustEventHelper;
import com.belvilio.sdk.thirdparty.amazon.AmazonApi;
import com.belvilio.sdk.thirdparty.facebook.FacebookApi;
import com.belvilio.sdk.thirdparty.facebook.ads.AudienceNetworkApi;
import com.belvilio.sdk.thirdparty.facebook.keyhash.KeyHashHelper;
import com.belvilio.sdk.thirdparty.facebook.model.AppInviteResult;
import com.belvilio.sdk.thirdparty.facebook.model.LikeResult;
import com.belvilio.sdk.thirdparty.firebase.FirebaseApi;
import com.belvilio.sdk.thirdparty.google.GoogleApi;
import com.belvilio.sdk.thirdparty.google.helper.IabResubmitHelper;
import com.belvilio.sdk.thirdparty.google.play.iab.SkuDetailHelper;
import com.belvilio.sdk.thirdparty.twitter.TwitterApi;
import com.belvilio.sdk.thirdparty.unity.UnityAdsApi;
import com.belvilio.sdk.thirdparty.vungle.VungleApi;
import com.belvilio.sdk.thirdparty.wechat.WechatApi;
import com.belvilio.sdk.view.dialog.ExitGameDialog;
import com.belvilio.sdk.view.dialog.LoginDialog;
import com.belvilio.sdk.view.dialog.PayChooseDialog;
import com.belvilio.sdk.view.dialog.ShareDialog;
import com.belvilio.sdk.view.dialog.TipsDialog;

import java.io.File;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 游戏调用SDK的入口：每个方法交给负责该功能的类
 */
public class UnlockSDK {

    /**
     * Because this is a static final int, javac inlines its value into game code compiled against
     * this class. A game therefore keeps the number it was built with until it is recompiled.
     */
    public static final int SDK_VERSION_PACKAGE = 7306;

    /**
     * 初始化：游戏Activity、服务器地址（meta-data UNLOCK_API_HEAD，为空时保留已设置的地址）、启动流程；
     * 登录方式设置请求结束（成功或失败）后回调listener
     */
    public static void init(Activity activity, UnlockInterface.InitListener listener) {
        // The Activity is stored before any wrapper is initialised, so code run by the calls below
        // already gets it from Unlock.getGameActivity().
        Unlock.setGameActivity(activity);
        // Set before LoginChecker.loadLoginTypes issues its server request further down in this
        // method.
        ApiUrls.setApiHead(ManifestMeta.getApiHead(activity));
        FirebaseApi.getInstance().init(activity);
        AdjustApi.getInstance().init(activity);
        // Adjust gets init and then onCreate here. Its onResume and onPause come only from this
        // class's onResume and onPause, so the host must forward both.
        AdjustApi.getInstance().onCreate();
        UnityAdsApi.getInstance().init(activity);
        VungleApi.getInstance().init(activity);
        AudienceNetworkApi.getInstance().init(activity);
        InitControl.init(activity);
        // listener.onAvailable is always passed true. LoginChecker runs this Runnable when the
        // request result arrives, whether or not it is valid, and also when the task is cancelled.
        // The value therefore means only that the login-type step ended, not that the server
        // answered.
        LoginChecker.loadLoginTypes(activity, new Runnable() {
            @Override
            public void run() {
                // A null listener is allowed; the login types are still loaded and stored in
                // SdkConstants.
                if (listener != null) {
                    listener.onAvailable(true);
                }
            }
        });
        GoogleApi.getInstance().init(activity);
        AmazonApi.getInstance().init(activity);
        AmazonApi.getInstance().onCreate(activity);
        FacebookApi.getInstance().init(activity);
        FacebookApi.getInstance().onCreate(activity);
        WechatApi.getInstance().init(activity);
        TwitterApi.getInstance().init(activity);
        // The push token is reported on every init, in addition to each onPushTokenRefresh call.
        LogReportControl.reportPushToken(activity);
    }

    /**
     * Only Amazon and Adjust receive onResume, and only Adjust receives onPause.
     */
    public static void onResume(Activity activity) {
        AmazonApi.getInstance().onResume(activity);
        AdjustApi.getInstance().onResume();
    }

    public static void onPause(Activity activity) {
        AdjustApi.getInstance().onPause();
    }

    /**
     * DialogControl is told about the stop here and about focus changes in onWindowFocusChanged,
     * so the host must forward both callbacks for SDK dialogs to follow the Activity.
     */
    public static void onStop(Activity activity) {
        DialogControl.getInstance().onStopHide(activity);
        FacebookApi.getInstance().onStop(activity);
    }

    /**
     * Releases the dialogs tied to this Activity, every ad platform wrapper and the Amazon
     * wrapper.
     */
    public static void onDestroy(Activity activity) {
        DialogControl.getInstance().onDestroyDialog(activity);
        AdsControl.destroyAdsApis();
        AmazonApi.getInstance().onDestroy(activity);
    }

    public static void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        DialogControl.getInstance().onWindowFocusChangedShow(activity, hasFocus);
    }

    /**
     * The result goes to all four handlers in turn, with no check of requestCode here, so each
     * handler also sees results that were meant for the others.
     */
    public static void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        PermissionControl.logActivityResult(activity, requestCode, resultCode, data);
        RecordScreenControl.onActivityResult(activity, requestCode, resultCode, data);
        FacebookApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
        TwitterApi.getInstance().onActivityResult(activity, requestCode, resultCode, data);
    }

    public static void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        PermissionControl.handleRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    /**
     * 登录：打开登录窗口（上次登录成功时自动登录），登录成功时callback收到登录用户数据（JSON）
     */
    public static void login(Activity activity, Unlock.SdkCallback<String> callback) {
        // Unlike pay, login reports through Unlock.SdkCallback, whose onError receives an SdkError
        // object rather than a code and a message.
        LoginDialog.obtain(activity).setCallback(callback).show();
    }

    /**
     * 登出：清除当前登录与自动登录记录，并登出三方账号
     */
    public static void logout(Activity activity) {
        new LoginPresent(activity).doLogout(activity);
    }

    /**
     * 问题反馈：打开反馈窗口
     */
    public static void feedback(Activity activity) {
        TipsDialog.obtain(activity).setTipType(TipsDialog.DialogType.gameFeedback).show();
    }

    /**
     * 支付：弹出支付方式选择（Google Play、网页支付；Amazon安装时含Amazon），Google购买成功时callback收到订单JSON
     */
    public static void pay(Activity activity, OrderInfo orderInfo, UnlockInterface.Callback<String> callback) {
        // Payment results use UnlockInterface.Callback, so failures arrive as onFail(code,
        // message) and a closed dialog can arrive as onCancel. The second argument of showPay is
        // passed as null from this entry point.
        PayChooseDialog.obtain(activity).showPay(orderInfo, null, callback).show();
    }

    /**
     * Google Play商品详情：商品id到详情JSON；skuType为"inapp"（默认）或"subs"
     */
    public static void querySkuDetails(Activity activity, List<String> skuList, String skuType,
                                       UnlockInterface.Callback<HashMap<String, String>> callback) {
        SkuDetailHelper.getInstance().querySkuDetails(activity, skuList, skuType, callback);
    }

    /**
     * 补发未完成的Google订单：已购买未消耗的订单上报服务器并消耗
     */
    public static void resubmitOrders(Context context) {
        // Needs only a Context, and a new IabResubmitHelper is created on each call.
        new IabResubmitHelper(context).resubmitOrders();
    }

    /**
     * 激励视频广告：首次调用向服务器查询广告平台，返回false，准备结果稍后由listener告知
     */
    public static boolean prepareAds(Activity activity, UnlockInterface.AdsListener listener) {
        return AdsControl.prepareAds(activity, listener);
    }

    /**
     * queryAdsReady answers only through the listener, unlike prepareAds and showAd, which also
     * return a boolean.
     */
    public static void queryAdsReady(Activity activity, UnlockInterface.AdsListener listener) {
        AdsControl.queryAdsReady(activity, listener);
    }

    /**
     * showAd has no listener parameter, so start, finish and error events can only reach an
     * AdsListener handed over earlier through prepareAds or queryAdsReady.
     */
    public static boolean showAd(Activity activity) {
        return AdsControl.showAd(activity);
    }

    /**
     * 角色事件上报（eventType：select/create/enter/levelup/completenewbie/quit/joingameguild/completealldaily）
     */
    public static void reportRole(Activity activity, String eventType, String serverId, String serverName, String roleId,
                                  String roleName, String roleLevel, UnlockInterface.Callback<String> callback) {
        // The role fields are stored in SdkData first and are not passed to reportGameRole, so the
        // report can only read them from that shared state.
        SdkData.getInstance().setRoleInfo(serverId, serverName, roleId, roleName, roleLevel);
        LogReportControl.reportGameRole(activity, eventType, callback);
    }

    public static void startRoleOnline(Activity activity) {
        LogReportControl.startRoleOnline(activity);
    }

    public static void stopRoleOnline() {
        LogReportControl.stopRoleOnline();
    }

    public static void queryRoleVip(Activity activity) {
        LogReportControl.queryRoleVip(activity);
    }

    /**
     * Reads SdkData.isRoleVipReady() and sends no request of its own.
     */
    public static boolean isRoleVip() {
        return SdkData.getInstance().isRoleVipReady();
    }

    public static void reportCompleteNewbieTask() {
        // These three methods go only to AdjustEventHelper. The same event names also appear among
        // reportRole's event types.
        AdjustEventHelper.reportCompleteNewbieTask();
    }

    public static void reportCompleteAllDailyTask() {
        AdjustEventHelper.reportCompleteAllDailyTask();
    }

    public static void reportJoinGameGuild() {
        AdjustEventHelper.reportJoinGameGuild();
    }

    /**
     * 推送令牌更新后调用：令牌交给Adjust并上报服务器
     */
    public static void onPushTokenRefresh(Context context) {
        // Makes the same call that init makes at its end, so the token is reported both at startup
        // and after each refresh.
        LogReportControl.reportPushToken(context);
    }

    /**
     * 推送消息的数据（event_type等）
     */
    public static void onPushMessage(Context context, Map<String, String> data) {
        // Push data that arrives as a map is handled here. UnlockSplashActivity passes push data
        // that arrives in its starting Intent to the same controller through
        // dealMessagingFromIntent.
        CloudMessagingControl.dealMessagingFromMap(context, data);
    }

    /**
     * 下载文件；回调在下载线程
     */
    public static void downloadFile(String url, File saveFile, Unlock.SdkDownloadFileCallback callback) {
        // Each call starts a new thread and the callback runs on it, so callback code must switch
        // to the main thread before it touches views.
        HotFixHelper.getInstance().downloadFile(url, saveFile, callback);
    }

    /**
     * 闪屏：duration毫秒后（大于0时）自动恢复；flashScreenResName为游戏的闪屏图片名，为空时用默认图
     */
    public static void showSplash(Activity activity, long duration, String flashScreenResName, Unlock.SdkSplashListener listener) {
        // The game's listener is passed through unchanged. UnlockSplashActivity uses
        // SplashControl.showSplashWithDuration instead of this method.
        SplashControl.showSplashPopUp(activity, duration, flashScreenResName, listener);
    }

    public static void recoverSplash(Activity activity) {
        // Per the note on showSplash, a duration of 0 or less never ends the splash automatically,
        // so this call is what ends it.
        SplashControl.recoverSplash(activity);
    }

    /**
     * 退出游戏弹框
     */
    public static void exitGame(Activity activity, UnlockInterface.ExitGameCallback callback) {
        ExitGameDialog.obtain(activity).setCallback(callback).show();
    }

    /**
     * 录屏：先初始化（绑定录屏服务），之后每次调用 recordScreen 开始或停止录屏
     */
    public static boolean initRecordScreen(Activity activity, String fileName, UnlockInterface.RecordListener listener) {
        return RecordScreenControl.initRecord(activity, fileName, listener);
    }

    public static void recordScreen(Activity activity) {
        // Takes no file name or listener; those were given once to initRecordScreen.
        // RecordScreenControl also receives every activity result forwarded through
        // onActivityResult.
        RecordScreenControl.requestRecordPermission(activity);
    }

    public static void releaseRecordScreen() {
        RecordScreenControl.unbindRecordService();
    }

    /**
     * 运行时权限：游戏的请求码须大于10000
     */
    public static void requestPermissions(Activity activity, int requestCode, String[] permissions, String rationale,
                                          boolean forbid, Unlock.SdkCallback<String> callback, boolean immediately) {
        // requestCode, rationale and the forbid and immediately flags pass through unchanged. The
        // outcome depends on the host forwarding onRequestPermissionsResult to this class.
        PermissionControl.requestPermissions(activity, requestCode, permissions, rationale, forbid, callback, immediately);
    }

    /**
     * 翻译：先初始化（从游戏服务器获取翻译接口地址与密钥），再翻译
     */
    public static void initTranslate(Context context, UnlockInterface.InitListener listener) {
        TranslateControl.init(context, listener);
    }

    public static void translate(Context context, String[] texts, String languageTo, UnlockInterface.Callback<String[]> callback) {
        // Per the note on initTranslate, this call needs the address and key fetched there, so
        // wait for that listener before translating.
        TranslateControl.translateText(context, texts, languageTo, callback);
    }

    /**
     * 分享文本：弹出分享面板（Twitter、微信、系统分享）；link 为 Twitter 话题标签，系统分享时接在文本后
     */
    public static void shareText(Activity activity, String message, String link, Unlock.SdkCallback<String> callback) {
        // Each share method gets a panel from ShareDialog.obtain and fills it with the content and
        // callback. The fill call returns an object with show(), which is why show() is chained at
        // the end.
        ShareDialog.obtain(activity).shareText(activity, message, link, callback).show();
    }

    /**
     * 分享图片文件：弹出分享面板（Facebook、Messenger、Twitter、微信、系统分享）；link 为 Facebook / Twitter 话题标签
     */
    public static void shareFile(Activity activity, File photo, String message, String link, Unlock.SdkCallback<String> callback) {
        ShareDialog.obtain(activity).shareFile(activity, photo, message, link, callback).show();
    }

    /**
     * 分享视频：弹出分享面板（Facebook、Messenger、系统分享）；photo 为 Facebook 视频的预览图
     */
    public static void shareFiles(Activity activity, File video, File photo, String title, String message, String link,
                                  Unlock.SdkCallback<String> callback) {
        ShareDialog.obtain(activity).shareFiles(activity, video, photo, title, message, link, callback).show();
    }

    /**
     * 分享链接：弹出分享面板；url 为分享的链接，photo 为微信网页分享的缩略图，description 为微信网页的扩展信息
     */
    public static void shareTextAndFile(Activity activity, String url, File photo, String title, String message, String link,
                                        String description, Unlock.SdkCallback<String> callback) {
        ShareDialog.obtain(activity).shareTextAndFile(activity, url, photo, title, message, link, description, callback).show();
    }

    /**
     * Facebook 邀请好友
     */
    public static void facebookAppInvite(Context context, String inviteLinkUrl, String invitePreviewImageUrl, String promotionText,
                                         String promotionCode, Unlock.SdkCallback<AppInviteResult> callback) {
        // The Facebook methods call FacebookApi directly without opening a panel, and they take a
        // Context rather than an Activity.
        FacebookApi.getInstance().appInvite(context, inviteLinkUrl, invitePreviewImageUrl, promotionText, promotionCode, callback);
    }

    /**
     * Facebook 点赞主页
     */
    public static void facebookLikePage(Context context, String likePageUrl, Unlock.SdkCallback<LikeResult> callback) {
        FacebookApi.getInstance().likePage(context, likePageUrl, callback);
    }

    /**
     * Facebook 自定义事件
     */
    public static void facebookLogEvent(Context context, String eventName, double valueToSum, Bundle params) {
        FacebookApi.getInstance().AddEventsLogger(context, eventName, valueToSum, params);
    }

    /**
     * Facebook 付费事件（pay_in_sdk 与 fb_mobile_purchase），params 的 fb_currency 取 currency
     */
    public static void facebookLogPurchase(Context context, double valueToSum, Currency currency, Bundle params) {
        FacebookApi.getInstance().eventsLogger_PAY_IN_SDK(context, valueToSum, currency, params);
    }

    /**
     * 应用签名的 Facebook key hash（Base64 SHA-1）
     */
    public static String getKeyHash(Context context) {
        return KeyHashHelper.getKeyHash(context);
    }

    /**
     * 评分提示框：选择评分时打开应用商店页面
     */
    public static void showRatingPrompt(Activity activity) {
        ShareLauncher.showPraiseDialog(activity);
    }

    /**
     * 客服：打开游戏的应用商店页面
     */
    public static boolean openCustomerService(Activity activity) {
        // Returns ShareLauncher's boolean result, whereas showRatingPrompt reports nothing back.
        return ShareLauncher.openCustomerService(activity);
    }
}
