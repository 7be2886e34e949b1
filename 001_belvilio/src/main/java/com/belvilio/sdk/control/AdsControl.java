/*
 * Chooses which ad network serves ads from a type and position that the server returns, then sends
 * readiness checks and show calls to that network's singleton. adsType and adsPosition are static
 * state that every method shares. prepareAds fills them from an "adsselect" fetch the first time
 * it runs, and showAd and isAdsReady both switch on the stored type. Until a fetch succeeds, the
 * empty type falls to the default Unity branch. queryAdsReady asks the server separately with an
 * "adsready" request and reports the answer together with whatever type and position are stored.
 */
package com.belvilio.sdk.control;

import android.app.Activity;
import android.text.TextUtils;

import com.belvilio.UnlockInterface;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.data.request.ServerResponse;
import com.belvilio.sdk.data.request.AdsRequests.AdsSelectRequest;
import com.belvilio.sdk.data.request.AdsRequests.AdsTypeResponse;
import com.belvilio.sdk.task.BackgroundTask;
import com.belvilio.sdk.task.Task;
import com.belvilio.sdk.task.TaskCallback;
import com.belvilio.sdk.thirdparty.facebook.ads.AudienceNetworkApi;
import com.belvilio.sdk.thirdparty.unity.UnityAdsApi;
import com.belvilio.sdk.thirdparty.vungle.VungleApi;
import com.belvilio.sdk.util.HttpUtils;
import com.belvilio.sdk.ui2.Logger;

public class AdsControl {
    public static final String TAG = "AdsControl";
    /**
     * Empty means no network has been chosen yet. prepareAds takes that as its cue to fetch, and
     * the fail and cancel handlers put it back to empty so the next call fetches again.
     */
    private static String adsType = "";
    /**
     * Placement handed to the chosen network's advertReady. It stays empty until an adsselect
     * fetch succeeds.
     */
    private static String adsPosition = "";

    /**
     * An invalid request calls onCancel without any network call. A result counts as success only
     * when it is non-empty and ServerResponse reports success; otherwise onFail gets RESPONSE_NULL.
     */
    private static void fetchAdsConfig(final Activity activity, final String type,final UnlockInterface.Callback<AdsTypeResponse> callback) {
        Logger.debug(TAG, "UnlockAdsApi reportAsync() is called");

        // The type string picks the server query. This class sends "adsselect" from prepareAds and
        // "adsready" from queryAdsReady.
        final AdsSelectRequest request = new AdsSelectRequest(activity, type);
        if (request.isValid()) {
            new BackgroundTask<String>().execute(new Task<String>() {
                @Override
                public String run() {
                    return HttpUtils.request(request);
                }
            }, new TaskCallback<String>() {
                @Override
                public void onCancelled() {
                    callback.onCancel();
                }

                @Override
                public void onResult(String result) {
                    if (TextUtils.isEmpty(result) || !new ServerResponse(result).isSuccess()) {
                        callback.onFail(ErrorCodes.RESPONSE_NULL.getCode(), ErrorCodes.RESPONSE_NULL.getMessage());
                    } else {
                        callback.onSuccess(new AdsTypeResponse(result));
                    }
                }
            });
        } else {
            Logger.error(TAG, "Get VideoAds Switch user id is Empty");
            callback.onCancel();
        }
    }

    /**
     * Returns the show result of the network named by adsType. "google" and "applovin" return
     * false. "unity", an empty type and any unknown name all reach the Unity branch; for example,
     * adsType "ironsource" calls UnityAdsApi.
     */
    public static boolean showAd(Activity activity) {
        switch (adsType) {
            case "google":
                break;
            case "vungle":
                return VungleApi.getInstance().advertShow(activity);
            case "facebook":
                return AudienceNetworkApi.getInstance().advertShow(activity);
            case "applovin":
                Logger.error(TAG, "缺少 Applovin Ads");
                break;
            case "unity":
            default:
                return UnityAdsApi.getInstance().advertShow(activity);
        }
        return false;
    }

    /**
     * While no type is stored it returns false at once, because the adsselect fetch only finishes
     * later. On success the handler stores type and position and runs isAdsReady with the same
     * listener, discarding its boolean. Once a type is stored, the call goes straight to
     * isAdsReady and returns its result.
     */
    public static boolean prepareAds(final Activity activity, final UnlockInterface.AdsListener listener) {
        if (TextUtils.isEmpty(adsType)) {
            fetchAdsConfig(activity, "adsselect", new UnlockInterface.Callback<AdsTypeResponse>() {

                @Override
                public void onSuccess(AdsTypeResponse result) {
                    adsType = result.getAdsType();
                    adsPosition = result.getAdsPosition();
                    Logger.info(TAG, "AdsType -> " + adsType + "AdsPosition -> " + adsPosition);
                    isAdsReady(activity, listener);
                }

                @Override
                public void onFail(int code, String msg) {
                    // Leaves the type empty so the next prepareAds call fetches again instead of
                    // giving up.
                    adsType = "";
                }

                @Override
                public void onCancel() {
                    adsType = "";
                }
            });
            return false;
        }
        return isAdsReady(activity, listener);
    }

    /**
     * 广告开关
     *
     * @param activity
     * @param adsListener
     */
    public static void queryAdsReady(final Activity activity, final UnlockInterface.AdsListener adsListener) {
        Logger.debug("switchReady");
        fetchAdsConfig(activity, "adsready", new UnlockInterface.Callback<AdsTypeResponse>() {
            @Override
            public void onSuccess(AdsTypeResponse result) {
                boolean ready = result.isSuccess();
                adsListener.onAdsReady(ready);
                LogReportControl.reportAds(activity, adsType, adsPosition, "adsready", ready?1:0);
            }

            @Override
            public void onFail(int code, String msg) {
                adsListener.onAdsReady(false);
                LogReportControl.reportAds(activity, adsType, adsPosition, "adsready", 0);
            }

            @Override
            public void onCancel() {
                adsListener.onAdsReady(false);
            }
        });
    }

    public static void initAds() {
    }

    /**
     * Only the Vungle and Audience Network singletons get onDestroy. The Unity singleton, which
     * also serves the default branch, is not touched here.
     */
    public static void destroyAdsApis() {
        VungleApi.getInstance().onDestroy();
        AudienceNetworkApi.getInstance().onDestroy();
    }

    public static void clearAds() {
    }

    /**
     * Routes like showAd, but asks the network whether an ad is ready for adsPosition and hands it
     * the listener. "google" and "applovin" return false without calling the listener.
     */
    private static boolean isAdsReady(final Activity activity, final UnlockInterface.AdsListener listener) {
        Logger.info(TAG, "InitAdsType -> " + adsType);
        switch (adsType) {
            case "google":
                break;
            case "vungle":
                return VungleApi.getInstance().advertReady(activity, adsPosition, listener);
            case "facebook":
                return AudienceNetworkApi.getInstance().advertReady(activity, adsPosition, listener);
            case "applovin":
                Logger.error(TAG, "缺少 Applovin Ads");
                break;
            case "unity":
            default:
                return UnityAdsApi.getInstance().advertReady(activity, adsPosition, listener);
        }
        return false;
    }
}
