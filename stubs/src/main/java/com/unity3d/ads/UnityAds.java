// Stand-in for Unity Ads' UnityAds: initialises, readies placements, plays an ad and reports to the listener.
package com.unity3d.ads;

import android.app.Activity;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Once initialised, every placement has an ad, except while an ad is playing. When initialisation
 * finishes, the game's placements are reported ready: Unity's default ones ("video",
 * "rewardedVideo") and each one the app has asked about (isReady(String), show); so is a placement
 * again after its ad has played. show plays the ad: onUnityAdsStart, then
 * onUnityAdsFinish(COMPLETED). All events arrive on the main thread.
 */
public final class UnityAds {

    public enum FinishState {
        ERROR, SKIPPED, COMPLETED
    }

    /**
     * Unity Ads defines many more error kinds; this stub raises only these two.
     */
    public enum UnityAdsError {
        INITIALIZE_FAILED, SHOW_ERROR
    }

    /**
     * Unity Ads also has waiting, no-fill and disabled states, which this stub never reports.
     */
    public enum PlacementState {
        READY, NOT_AVAILABLE
    }

    private static IUnityAdsListener listener;
    private static boolean initialized;
    private static boolean showing;
    private static final List<String> DEFAULT_PLACEMENTS = Arrays.asList("video", "rewardedVideo");
    private static final Set<String> placements = new LinkedHashSet<String>();

    private UnityAds() {
    }

    public static synchronized void initialize(Activity activity, final String gameId, IUnityAdsListener unityAdsListener) {
        listener = unityAdsListener;
        if (activity == null || TextUtils.isEmpty(gameId)) {
            post(new Runnable() {
                @Override
                public void run() {
                    IUnityAdsListener l = listener;
                    if (l != null) {
                        l.onUnityAdsError(UnityAdsError.INITIALIZE_FAILED, "No activity or game id: " + gameId);
                    }
                }
            });
            return;
        }
        // Nothing is downloaded: any non-empty game id succeeds on the next main-thread turn.
        post(new Runnable() {
            @Override
            public void run() {
                Set<String> ready = new LinkedHashSet<String>(DEFAULT_PLACEMENTS);
                synchronized (UnityAds.class) {
                    initialized = true;
                    ready.addAll(placements);
                }
                for (String placementId : ready) {
                    reportReady(placementId);
                }
            }
        });
    }

    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= 16;
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean isReady() {
        return initialized && !showing;
    }

    public static synchronized boolean isReady(String placementId) {
        placements.add(placementId);
        return isReady();
    }

    public static PlacementState getPlacementState() {
        return isReady() ? PlacementState.READY : PlacementState.NOT_AVAILABLE;
    }

    public static void show(Activity activity, final String placementId) {
        final boolean ready;
        synchronized (UnityAds.class) {
            ready = isReady(placementId) && activity != null;
            if (ready) {
                showing = true;
            }
        }
        // No ad activity opens; start and a COMPLETED finish follow on later main-thread turns, so
        // skips and playback errors never occur.
        post(new Runnable() {
            @Override
            public void run() {
                IUnityAdsListener l = listener;
                if (!ready) {
                    if (l != null) {
                        l.onUnityAdsError(UnityAdsError.SHOW_ERROR, "Placement not ready: " + placementId);
                    }
                    return;
                }
                if (l != null) {
                    l.onUnityAdsStart(placementId);
                }
                post(new Runnable() {
                    @Override
                    public void run() {
                        synchronized (UnityAds.class) {
                            showing = false;
                        }
                        IUnityAdsListener l = listener;
                        if (l != null) {
                            l.onUnityAdsFinish(placementId, FinishState.COMPLETED);
                        }
                        reportReady(placementId);
                    }
                });
            }
        });
    }

    private static void reportReady(String placementId) {
        IUnityAdsListener l = listener;
        if (l != null && isReady()) {
            l.onUnityAdsReady(placementId);
        }
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
