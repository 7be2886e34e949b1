// Stand-in for the Facebook SDK's AppLinkData: no install came through an app link, so the deferred fetch answers null.
package com.facebook.applinks;

import android.content.Context;

public class AppLinkData {

    private AppLinkData() {
    }

    public interface CompletionHandler {
        void onDeferredAppLinkDataFetched(AppLinkData appLinkData);
    }

    public static void fetchDeferredAppLinkData(Context context, CompletionHandler completionHandler) {
        completionHandler.onDeferredAppLinkDataFetched(null);
    }
}
