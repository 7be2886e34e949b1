// Stand-in for the Vungle SDK's Vungle: initialises, loads ads per placement, plays them and reports to the callbacks.
package com.vungle.warren;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import java.util.HashSet;
import java.util.Set;

/**
 * Every placement has an ad to load. Each app has one auto-cached placement, named after its app
 * id ("&lt;appId&gt;-auto"), loaded right after init and announced through onAutoCacheAdAvailable.
 * A played ad is used up: the placement must be loaded again. playAd reports onAdStart, then
 * onAdEnd(completed, no click). All callbacks arrive on the main thread.
 */
public final class Vungle {

    private static boolean initialized;
    private static final Set<String> loaded = new HashSet<String>();

    private Vungle() {
    }

    public static void init(final String appId, Context context, final InitCallback callback) {
        if (TextUtils.isEmpty(appId) || context == null) {
            post(new Runnable() {
                @Override
                public void run() {
                    callback.onError(new IllegalArgumentException("No app id or context"));
                }
            });
            return;
        }
        post(new Runnable() {
            @Override
            public void run() {
                String autoCached = appId + "-auto";
                synchronized (Vungle.class) {
                    initialized = true;
                    loaded.add(autoCached);
                }
                callback.onSuccess();
                callback.onAutoCacheAdAvailable(autoCached);
            }
        });
    }

    public static synchronized boolean isInitialized() {
        return initialized;
    }

    public static synchronized boolean canPlayAd(String placementId) {
        return initialized && loaded.contains(placementId);
    }

    public static void loadAd(final String placementId, final LoadAdCallback callback) {
        post(new Runnable() {
            @Override
            public void run() {
                boolean ok;
                synchronized (Vungle.class) {
                    ok = initialized && !TextUtils.isEmpty(placementId);
                    if (ok) {
                        loaded.add(placementId);
                    }
                }
                if (callback == null) {
                    return;
                }
                if (ok) {
                    callback.onAdLoad(placementId);
                } else {
                    callback.onError(placementId, new IllegalStateException("Not initialized or no placement"));
                }
            }
        });
    }

    public static void playAd(final String placementId, AdConfig adConfig, final PlayAdCallback callback) {
        final boolean playable;
        synchronized (Vungle.class) {
            playable = canPlayAd(placementId);
            loaded.remove(placementId);
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (!playable) {
                    callback.onError(placementId, new IllegalStateException("No ad loaded for " + placementId));
                    return;
                }
                callback.onAdStart(placementId);
                post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onAdEnd(placementId, true, false);
                    }
                });
            }
        });
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
