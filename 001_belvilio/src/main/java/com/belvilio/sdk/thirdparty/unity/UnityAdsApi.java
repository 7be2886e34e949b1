/*
 * Connects the Unity Ads SDK to the game's ad listener through one shared, lazily created
 * instance. advertReady stores the activity, listener and placement. It returns true only when the
 * SDK is supported, initialized and ready for that placement; otherwise it starts SDK
 * initialization with the shared UnityListener. advertShow depends on that earlier call, because
 * it shows only the stored placement and returns false while none is stored. UnityListener
 * forwards SDK events for the stored placement, and errors for any placement, to the stored
 * listener, and reports start and end results through LogReportControl.
 */
package com.belvilio.sdk.thirdparty.unity;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.unity3d.ads.IUnityAdsListener;
import com.unity3d.ads.UnityAds;
import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.control.AdsControl;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.ui2.Logger;

/**
 * 广告联盟：Unity Ads API（单例）
 */
public class UnityAdsApi extends ClassRunChecker {

    /**
     * 当前API逻辑的日志标签
     */
    private final String logTag = "AdsControl-UnityAdsApi";

    /**
     * The one shared instance, built on first use by getInstance.
     */
    private static UnityAdsApi instance;
    /**
     * Written only by an accepted advertReady call, so the most recent accepted call wins, and
     * read by the UnityListener callbacks.
     */
    private Activity activity;
    private UnlockInterface.AdsListener adsListener;
    /**
     * Created by advertReady before any initAds call, so the listener passed to
     * UnityAds.initialize is set by then.
     */
    private UnityListener unityListener = null;

    /**
     * Empty until advertReady accepts a call; while empty, advertShow returns false, and callbacks
     * for other placements are ignored.
     */
    private String placementId = "";

    private UnityAdsApi() {
    }

    /**
     * With no game ID in the manifest metadata, nothing is initialized and every later ready check
     * keeps failing.
     */
    private void initAds(Activity activity) {
        String gameId = ManifestMeta.getUnityAdsGameId(activity);
        if (TextUtils.isEmpty(gameId)) return;

        // Every path here runs after advertReady created unityListener, because advertShow reaches
        // initAds only once a placement is stored.
        UnityAds.initialize(activity, gameId, unityListener);

    }

    /**
     * 获取当前对象
     *
     * @return 返回当前对象
     */
    public static UnityAdsApi getInstance() {
        // Lazy creation, locked on the class, with a second null check inside the lock so two
        // racing callers still build one object.
        if (instance == null) {
            synchronized (UnityAdsApi.class) {
                if (instance == null) {
                    instance = new UnityAdsApi();
                }
            }
        }
        return instance;
    }

    /**
     * 检查并加载广告
     * <p>
     * 其中，适配开发者将对应的广告联盟加载广告的相关调用方法写在此处。
     *
     * @param activity         传入SDK主游戏的Activity对象
     * @param adPosition       要使用的广告位
     * @param onAdsLoadingLoad 实现监听接口来接收广告准备状态的结果
     * @return 结果({@code true} 广告准备就绪，{@code false} 广告异常/未准备好)
     */
    public boolean advertReady(final Activity activity, final String adPosition, UnlockInterface.AdsListener onAdsLoadingLoad) {
        // Stack index 2 is normally the caller's frame; if the class check fails, nothing is
        // stored and the result is false.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return false;

        Logger.debug(logTag, "AdvertReady -> adPosition:" + adPosition);
        // A missing user ID, activity or listener is logged and yields false, leaving earlier
        // stored state untouched.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()))
            Logger.error(logTag, "UserId == null | Empty", true);
        else if (activity == null)
            Logger.error(logTag, "Activity == null", true);
        else if (onAdsLoadingLoad == null)
            Logger.error(logTag, "AdsListener == null", true);
        else {
            this.activity = activity;
            this.adsListener = onAdsLoadingLoad;
            this.placementId = adPosition;

            if (unityListener == null) unityListener = new UnityListener();
            Logger.debug(logTag, "getPlacementState = " + UnityAds.getPlacementState());
            // Unsupported devices return false with no init. A supported but uninitialized or
            // unready SDK is initialized again. For example, the first call returns false, and a
            // later onUnityAdsReady for this placement then drives AdsControl.queryAdsReady.
            if (UnityAds.isSupported()) {
                if (UnityAds.isInitialized()) {
                    if (UnityAds.isReady(placementId)) {
                        Logger.debug(logTag, "isReady == " + UnityAds.isReady(placementId));
                        return true;
                    }
                }
                initAds(this.activity);
            }
        }
        return false;
    }

    /**
     * 展示广告
     * <p>
     * 其中，适配开发者将对应的广告联盟展示广告的相关调用方法写在此处。
     *
     * @param activity 传入SDK主游戏的Activity对象
     */
    public boolean advertShow(final Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return false;

        Logger.debug(logTag, "AdvertShow");
        // The checks run in order: user ID, stored placement, then readiness. The show uses the
        // activity passed in, while re-initialization uses the stored one.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()))
            Logger.error(logTag, "UserId == null | Empty", true);
        else if (TextUtils.isEmpty(placementId))
            return false;
        else if (UnityAds.isReady(placementId)) {
            // True means the show was requested; its outcome arrives later through
            // onUnityAdsFinish.
            UnityAds.show(activity, placementId);
            return true;
        } else if (adsListener == null)
            Logger.error(logTag, "AdsListener == null", true);
        else initAds(this.activity);

        return false;
    }

    /**
     * 初始化（主要用于检测和检测类状态，初始化可以根据具体适配开发者的需要修改）
     *
     * @param activity 注册广告联盟时的上下文
     */
    @Override
    public void init(Context activity) {
        // Base initialization runs first; the class check afterwards does nothing more here.
        super.init(activity);
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return;
    }

    /**
     * 该广告联盟包含的类名
     *
     * @param thisClassStack 当前调用方法的*.java的StackTraceElement
     * @param classNames     其他级需要检测的类 "comm.abc.Xxx", "comm.dfg.Qqq"
     * @return true表示检测类存在，false则不存在
     */
    @Override
    public boolean isClassRun(StackTraceElement thisClassStack, String... classNames) {
        // Any class names passed in are not used; the base check always gets this fixed list of
        // Unity Ads classes.
        return super.isClassRun(thisClassStack, "com.unity3d.ads.UnityAds",
                "com.unity3d.ads.adunit.AdUnitActivity", "com.unity3d.ads.adunit.AdUnitSoftwareActivity",
                "com.unity3d.ads.adunit.AdUnitTransparentActivity", "com.unity3d.ads.adunit.AdUnitTransparentSoftwareActivity");
    }

    private class UnityListener implements IUnityAdsListener {
        @Override
        public void onUnityAdsReady(String placementId) {
            Logger.debug(logTag, "onAdsReady onUnityAdsReady -> " + placementId + " - isReady = " + UnityAds.isReady() + " mPlacementId = " + UnityAdsApi.this.placementId);
            // Events for placements other than the stored one are dropped.
            if (adsListener != null && UnityAdsApi.this.placementId.equals(placementId)) {
                // A ready placement is passed to AdsControl.queryAdsReady; otherwise the listener
                // is told false directly.
                if (UnityAds.isReady(UnityAdsApi.this.placementId))
                    AdsControl.queryAdsReady(activity, adsListener);
                else
                    adsListener.onAdsReady(UnityAds.isReady(UnityAdsApi.this.placementId));
            }
        }

        @Override
        public void onUnityAdsStart(String placementId) {
            Logger.debug(logTag, "onAdsStart onUnityAdsStart -> placementId = " + placementId + " mPlacementId = " + UnityAdsApi.this.placementId);
            if (adsListener != null && UnityAdsApi.this.placementId.equals(placementId)) {
                adsListener.onAdsStart();
                if (activity != null)
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId, "adsstart", 1);
            }
        }

        @Override
        public void onUnityAdsFinish(String placementId, UnityAds.FinishState finishState) {
            Logger.debug(logTag, "onAdsFinish onUnityAdsFinish -> " + placementId + " FinishState -> " + finishState + " mPlacementId = " + UnityAdsApi.this.placementId);
            if (adsListener != null && UnityAdsApi.this.placementId.equals(placementId)) {
                // SKIPPED gives onAdsFinish(false) with report code 3, ERROR gives false with 0,
                // and COMPLETED gives true with 1. The listener is called before the activity
                // check, so a null activity skips only the report.
                if (finishState.equals(UnityAds.FinishState.SKIPPED)) {
                    adsListener.onAdsFinish(false);
                    if (activity == null)return;
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId,  "adsend", 3);
                } else if (finishState.equals(UnityAds.FinishState.ERROR)) {
                    adsListener.onAdsFinish(false);
                    if (activity == null)return;
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId,  "adsend", 0);
                }else if (finishState.equals(UnityAds.FinishState.COMPLETED)) {
                    adsListener.onAdsFinish(true);
                    if (activity == null)return;
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId,  "adsend", 1);
                }
            }
        }

        @Override
        public void onUnityAdsError(UnityAds.UnityAdsError unityAdsError, String placementId) {
            Logger.debug(logTag, "onAdsError onUnityAdsError -> ErrorOrdinal = " + unityAdsError.ordinal() + " ErrorName = " + unityAdsError.name() + " placementId -> " + placementId + " mPlacementId = " + UnityAdsApi.this.placementId);
            // Unlike the other callbacks, there is no placement filter here, so an error for any
            // placement reaches the listener.
            if (adsListener != null) {
                adsListener.onAdsError();
                if (activity == null)return;
                com.belvilio.sdk.control.LogReportControl.reportAds(activity, "unity", UnityAdsApi.this.placementId,  "adsend", 0);
            }
        }

    }
}
