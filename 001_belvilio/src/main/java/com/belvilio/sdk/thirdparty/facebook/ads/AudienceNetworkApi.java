/*
 * Singleton wrapper around one Facebook Audience Network rewarded video. advertReady creates or
 * reloads the ad for a placement and stores the activity and listener. advertShow plays a loaded
 * ad. RewardedListener turns SDK events into listener calls and LogReportControl reports.
 * advertReady, advertShow and onDestroy first run isClassRun and stop when it fails. The
 * placement, ad, activity, listener and completed flag are shared between these calls and the SDK
 * callbacks.
 */
package com.belvilio.sdk.thirdparty.facebook.ads;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.control.AdsControl;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.ui2.Logger;
import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.RewardedVideoAd;
import com.facebook.ads.RewardedVideoAdListener;

/**
 * 广告联盟：Facebook Audience Network API（单例）
 */
public class AudienceNetworkApi extends ClassRunChecker {

    /**
     * 当前API逻辑的日志标签
     */
    private final String logTag = "AdsControl-AudienceNetworkApi";

    private static AudienceNetworkApi instance;
    /**
     * Activity and listener from the last accepted advertReady call; the SDK callbacks use these,
     * so a newer call redirects the events of an ad that is already loading.
     */
    private Activity activity;
    private UnlockInterface.AdsListener adsListener;
    /**
     * One rewarded video per placement; a new placement replaces it.
     */
    private RewardedVideoAd rewardedVideoAd = null;
    /**
     * Set when the video reports completion and reset before each show, so the close callback can
     * tell a finished view from an early close.
     */
    private boolean completed = false;

    /**
     * Placement of the current ad; it stays empty until the first accepted advertReady, and
     * advertShow returns false while it is empty.
     */
    private String placementId = "";

    private AudienceNetworkApi() {
    }

    /**
     * 获取当前对象
     *
     * @return 返回当前对象
     */
    public static AudienceNetworkApi getInstance() {
        if (instance == null) {
            synchronized (AudienceNetworkApi.class) {
                if (instance == null) {
                    instance = new AudienceNetworkApi();
                }
            }
        }
        return instance;
    }

    /**
     * 检查并加载广告
     *
     * @param activity         传入SDK主游戏的Activity对象
     * @param adPosition       要使用的广告位
     * @param onAdsLoadingLoad 实现监听接口来接收广告准备状态的结果
     * @return 结果({@code true} 广告准备就绪，{@code false} 广告异常/未准备好)
     */
    public boolean advertReady(final Activity activity, final String adPosition, UnlockInterface.AdsListener onAdsLoadingLoad) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return false;

        Logger.debug(logTag, "AdvertReady -> adPosition:" + adPosition);
        // The checks run in the order user id, activity, listener; the first failure is logged and
        // the method falls through to return false.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()))
            Logger.error(logTag, "UserId == null | Empty", true);
        else if (activity == null)
            Logger.error(logTag, "Activity == null", true);
        else if (onAdsLoadingLoad == null)
            Logger.error(logTag, "AdsListener == null", true);
        else {
            this.activity = activity;
            this.adsListener = onAdsLoadingLoad;
            // A loaded ad of the same placement is ready at once; otherwise a load is started and
            // readiness arrives through onAdLoaded.
            if (rewardedVideoAd == null || !adPosition.equals(placementId)) {
                if (rewardedVideoAd != null) rewardedVideoAd.destroy();
                this.placementId = adPosition;
                rewardedVideoAd = new RewardedVideoAd(activity.getApplicationContext(), placementId);
                rewardedVideoAd.setAdListener(new RewardedListener());
            } else if (rewardedVideoAd.isAdLoaded()) {
                return true;
            }
            // Reached for a new ad and for an unloaded ad of the same placement; the outcome
            // arrives later in onAdLoaded or onError, so false is returned now.
            rewardedVideoAd.loadAd();
        }
        return false;
    }

    /**
     * 展示广告
     *
     * @param activity 传入SDK主游戏的Activity对象
     */
    public boolean advertShow(final Activity activity) {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return false;

        Logger.debug(logTag, "AdvertShow");
        // Cases: no user logs and returns false; no placement or ad returns false; a loaded ad is
        // shown; otherwise a load is restarted, or an error is logged if no listener was ever set.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()))
            Logger.error(logTag, "UserId == null | Empty", true);
        else if (TextUtils.isEmpty(placementId) || rewardedVideoAd == null)
            return false;
        else if (rewardedVideoAd.isAdLoaded()) {
            completed = false;
            return rewardedVideoAd.show();
        } else if (adsListener == null)
            Logger.error(logTag, "AdsListener == null", true);
        else rewardedVideoAd.loadAd();

        return false;
    }

    /**
     * 初始化（主要用于检测和检测类状态）
     *
     * @param activity 注册广告联盟时的上下文
     */
    @Override
    public void init(Context activity) {
        super.init(activity);
        // Runs the base init first, then the same class check as the other entry points; nothing
        // further is set up here.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return;
    }

    /**
     * 该广告联盟包含的类名
     */
    @Override
    public boolean isClassRun(StackTraceElement thisClassStack, String... classNames) {
        // Ignores any classNames passed by callers and always checks the two Audience Network
        // classes.
        return super.isClassRun(thisClassStack, "com.facebook.ads.RewardedVideoAd",
                "com.facebook.ads.AudienceNetworkActivity");
    }

    /**
     * 销毁广告
     */
    public void onDestroy() {
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return;

        Logger.debug(logTag, "onDestroy");
        if (rewardedVideoAd != null) {
            rewardedVideoAd.destroy();
            // Nulled so the next advertReady builds a fresh ad; placementId stays, but advertShow
            // still returns false because the ad is null.
            rewardedVideoAd = null;
        }
    }

    /**
     * Report codes as for the other networks: adsstart 1; adsend 1 completed, 2 clicked,
     * 3 closed before completion, 0 error.
     */
    private class RewardedListener implements RewardedVideoAdListener {
        @Override
        public void onAdLoaded(Ad ad) {
            Logger.debug(logTag, "onAdsReady onAdLoaded -> " + ad.getPlacementId() + " mPlacementId = " + placementId);
            // Forwards readiness only for the current placement, so a load that finishes for a
            // replaced placement is ignored.
            if (adsListener != null && placementId.equals(ad.getPlacementId()))
                AdsControl.queryAdsReady(activity, adsListener);
        }

        @Override
        public void onError(Ad ad, AdError adError) {
            Logger.debug(logTag, "onAdsError onError -> " + adError.getErrorCode() + " " + adError.getErrorMessage() + " mPlacementId = " + placementId);
            // Errors reach the listener for any placement; the end report uses code 0 and needs a
            // stored activity.
            if (adsListener != null) {
                adsListener.onAdsError();
                if (activity != null)
                    LogReportControl.reportAds(activity, "facebook", placementId, "adsend", 0);
            }
        }

        @Override
        public void onLoggingImpression(Ad ad) {
            Logger.debug(logTag, "onAdsStart onLoggingImpression -> " + ad.getPlacementId());
            if (adsListener != null && placementId.equals(ad.getPlacementId())) {
                adsListener.onAdsStart();
                if (activity != null)
                    LogReportControl.reportAds(activity, "facebook", placementId, "adsstart", 1);
            }
        }

        @Override
        public void onAdClicked(Ad ad) {
            Logger.debug(logTag, "onAdClicked -> " + ad.getPlacementId());
            // Clicks are reported with end code 2 even when no listener is set.
            if (activity != null)
                LogReportControl.reportAds(activity, "facebook", placementId, "adsend", 2);
        }

        @Override
        public void onRewardedVideoCompleted() {
            Logger.debug(logTag, "onAdsFinish onRewardedVideoCompleted -> " + placementId);
            completed = true;
            if (adsListener != null) {
                adsListener.onAdsFinish(true);
                if (activity != null)
                    LogReportControl.reportAds(activity, "facebook", placementId, "adsend", 1);
            }
        }

        @Override
        public void onRewardedVideoClosed() {
            Logger.debug(logTag, "onRewardedVideoClosed -> completed = " + completed);
            // Example: watching to the end gives finish(true) and code 1, and the close that
            // follows does nothing; closing early gives finish(false) and code 3.
            if (adsListener != null && !completed) {
                adsListener.onAdsFinish(false);
                if (activity != null)
                    LogReportControl.reportAds(activity, "facebook", placementId, "adsend", 3);
            }
        }
    }
}
