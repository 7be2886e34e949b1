/*
 * Connects the Vungle SDK to the game's ad listener through one shared, lazily created instance.
 * advertReady stores the activity, listener and placement, and returns true only when Vungle is
 * initialized and can play that placement. Otherwise it requests a load, or initializes the SDK
 * first. Load results reach LoadCallback, which also receives auto-cache notices relayed from the
 * init callback; playback events reach PlayCallback. Both callbacks drop events for any placement
 * but the stored one and forward the rest to the stored listener and LogReportControl. advertShow
 * plays the stored placement with a fresh AdConfig, so it depends on an earlier advertReady.
 */
package com.belvilio.sdk.thirdparty.vungle;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.control.AdsControl;
import com.belvilio.sdk.control.LogReportControl;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.ui2.Logger;
import com.vungle.warren.AdConfig;
import com.vungle.warren.InitCallback;
import com.vungle.warren.LoadAdCallback;
import com.vungle.warren.PlayAdCallback;
import com.vungle.warren.Vungle;

/**
 * 广告联盟：Vungle API（单例）
 */
public class VungleApi extends ClassRunChecker {

    /**
     * 当前API逻辑的日志标签
     */
    private final String logTag = "AdsControl-VungleApi";

    /**
     * The one shared instance, built on first use by getInstance.
     */
    private static VungleApi instance;
    /**
     * Activity and listener from the last accepted advertReady call; every callback below reads
     * them.
     */
    private Activity activity;
    private UnlockInterface.AdsListener adsListener;
    /**
     * Both callbacks are created lazily by advertReady or advertShow and then reused for every
     * load and play request.
     */
    private LoadCallback loadCallback = null;
    private PlayCallback playCallback = null;

    /**
     * Empty until advertReady accepts a call; while empty, advertShow returns false, and the
     * callbacks ignore other placements.
     */
    private String placementId = "";

    private VungleApi() {
    }

    /**
     * A new config is built for each playAd call, with auto rotation on and the back button not
     * enabled at once.
     */
    private AdConfig createAdConfig() {
        AdConfig adConfig = new AdConfig();
        adConfig.setAutoRotate(true);
        adConfig.setBackButtonImmediatelyEnabled(false);
        return adConfig;
    }

    /**
     * With no app ID in the manifest metadata, nothing is initialized, and advertReady keeps
     * returning false.
     */
    private void initVungle(Activity activity) {
        String appId = ManifestMeta.getVungleAppId(activity);
        if (TextUtils.isEmpty(appId)) return;
        // The application context is passed to the SDK, not the activity itself.
        Vungle.init(appId, activity.getApplicationContext(), new InitCallback() {
            @Override
            public void onSuccess() {
                Logger.debug(logTag, "Vungle.init onSuccess()");
            }

            @Override
            public void onError(Throwable throwable) {
                Logger.error(logTag, "Vungle.init onError() -> " + throwable.toString());
            }

            @Override
            public void onAutoCacheAdAvailable(String placementId) {
                Logger.info(logTag, "Vungle.init onAutoCacheAdAvailable() -> placementId = " + placementId);

                // The stored placement is passed on, not the one just cached, so any auto-cache
                // notice triggers a readiness check for the placement the game asked for.
                if (loadCallback != null) {
                    Logger.debug(logTag, "Vungle.init onAutoCacheAdAvailable() -> onAdLoad()");
                    loadCallback.onAdLoad(VungleApi.this.placementId);
                }
            }
        });
        // The load request is issued right after init is called, and only when a load callback
        // already exists.
        if (loadCallback != null)
            Vungle.loadAd(placementId, loadCallback);
    }

    /**
     * 获取当前对象
     *
     * @return 返回当前对象
     */
    public static VungleApi getInstance() {
        // Lazy creation, locked on the class, with a second null check inside the lock so two
        // racing callers still build one object.
        if (instance == null) {
            synchronized (VungleApi.class) {
                if (instance == null) {
                    instance = new VungleApi();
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
        // Stack index 2 is normally the caller's frame; if the class check fails, the result is
        // false and nothing is stored.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return false;

        Logger.debug(logTag, "AdvertReady -> adPosition:" + adPosition);
        // A missing user ID, activity or listener is logged and yields false, leaving earlier
        // state untouched.
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()))
            Logger.error(logTag, "AdvertReady.UserId == null | Empty", true);
        else if (activity == null)
            Logger.error(logTag, "AdvertReady.Activity == null", true);
        else if (onAdsLoadingLoad == null)
            Logger.error(logTag, "AdvertReady.AdsListener == null", true);
        else {
            this.activity = activity;
            this.adsListener = onAdsLoadingLoad;
            this.placementId = adPosition;

            if (loadCallback == null) loadCallback = new LoadCallback();
            // Initialized and playable returns true; initialized but not playable starts a load
            // and returns false; uninitialized runs initVungle, whose readiness later comes
            // through LoadCallback.
            if (Vungle.isInitialized()) {
                if (Vungle.canPlayAd(placementId))
                    return true;
                Vungle.loadAd(placementId, loadCallback);
            } else
                initVungle(activity);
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

        Logger.debug(logTag, "AdvertShow - isInitialized = " + Vungle.isInitialized());
        if (TextUtils.isEmpty(UserManager.getInstance().getUserId()))
            Logger.error(logTag, "UserId == null | Empty", true);
        else {
            // Callbacks are created before the placement check so that any play or load below has
            // one; an empty placement still returns false here.
            if (playCallback == null) playCallback = new PlayCallback();
            if (loadCallback == null) loadCallback = new LoadCallback();
            if (TextUtils.isEmpty(placementId)) return false;
            // Playable gives playAd and true. Initialized but not playable gives a new load and
            // false. Uninitialized gives initVungle with the passed activity, but only once a
            // listener is stored.
            if (Vungle.isInitialized()) {
                Logger.debug(logTag, "PlayAd - canPlayAd = " + Vungle.canPlayAd(placementId));
                if (Vungle.canPlayAd(placementId)) {
                    Vungle.playAd(placementId, createAdConfig(), playCallback);
                    // True means playback was requested; its outcome arrives through PlayCallback.
                    return true;
                } else
                    Vungle.loadAd(placementId, loadCallback);
            } else if (adsListener == null)
                Logger.error(logTag, "VungleAds.UnlockAdsCallback == null", true);
            else initVungle(activity);
        }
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
        // Vungle classes and their dependencies.
        return super.isClassRun(thisClassStack, "retrofit2.converter.gson.GsonConverterFactory",
                "com.tonyodev.fetch.Fetch", "com.google.gson.Gson", "okhttp3.logging.HttpLoggingInterceptor",
                "okhttp3.OkHttpClient", "okio.Okio", "retrofit2.Retrofit", "com.moat.analytics.mobile.vng.MoatFactory",
                "com.vungle.warren.Vungle", "com.vungle.warren.ui.VungleActivity", "com.vungle.warren.LoadAdCallback");
    }

    /**
     * 销毁回调（仅输出日志）
     */
    public void onDestroy() {
        // Only logs; no SDK state or stored fields are released.
        if (!isClassRun(Thread.currentThread().getStackTrace()[2]))
            return;

        Logger.debug(logTag, "onDestroy");
    }

    private class LoadCallback implements LoadAdCallback {
        @Override
        public void onAdLoad(String placementReferenceId) {
            // Playability is checked for the reported placement before the placement filter below.
            boolean isAdReady = Vungle.canPlayAd(placementReferenceId);//有广告资源准备好了时的占位ID判断
            Logger.debug(logTag, "onAdsReady onAdLoad -> " + placementReferenceId + " canPlayAd = " + isAdReady + " mPlacementReferenceId = " + placementId);
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                if (isAdReady)//是否准备好
                    AdsControl.queryAdsReady(activity, adsListener);
                else {
                    // A load that is not playable is requested again, and the listener is told
                    // false. Each such outcome repeats this cycle until the placement becomes
                    // playable.
                    Vungle.loadAd(placementReferenceId, this);//未准备好重新加载
                    adsListener.onAdsReady(isAdReady);
                }
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            Logger.debug(logTag, "onAdsReady onError -> Load - " + placementReferenceId + " - throwable = " + throwable.getMessage() + " mPlacementReferenceId = " + placementId);
            // Load errors for other placements are dropped; a match reports code 0 when an
            // activity is stored.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                adsListener.onAdsError();
                if (activity == null) return;
                LogReportControl.reportAds(activity, "vungle", placementId, "adsend", 0);
            }
        }
    }

    private class PlayCallback implements PlayAdCallback {
        @Override
        public void onAdStart(String placementReferenceId) {
            Logger.debug(logTag, "onAdsStart onAdStart -> " + placementReferenceId + " mPlacementReferenceId = " + placementId);
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                adsListener.onAdsStart();
                if (activity != null)
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "vungle", placementId, "adsstart", 1);
            }
        }

        @Override
        public void onAdEnd(String placementReferenceId, boolean completed, boolean isCTAClicked) {
            Logger.debug(logTag, "onAdsFinish onAdEnd -> " + placementReferenceId + " - completed = " + completed + " - isCTAClicked = " + isCTAClicked + " mPlacementReferenceId = " + placementId);
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                // The listener gets the completed flag. The reports are independent: completed and
                // clicked sends both 1 and 2, while neither sends only 3.
                adsListener.onAdsFinish(completed);
                if (activity != null && completed)
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "vungle", placementId, "adsend", 1);
                if (activity != null && isCTAClicked)
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "vungle", placementId, "adsend", 2);
                if (activity != null && !completed && !isCTAClicked)
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "vungle", placementId, "adsend", 3);
            }
        }

        @Override
        public void onError(String placementReferenceId, Throwable throwable) {
            Logger.debug(logTag, "onAdsError onError -> Play - " + placementReferenceId + " - throwable = " + throwable.getMessage() + " mPlacementReferenceId = " + placementId);
            // Play errors for the stored placement reach the listener before the optional report
            // with code 0.
            if (adsListener != null && placementId.equals(placementReferenceId)) {
                adsListener.onAdsError();
                if (activity != null)
                    com.belvilio.sdk.control.LogReportControl.reportAds(activity, "vungle", placementId, "adsend", 0);
            }
        }
    }
}
