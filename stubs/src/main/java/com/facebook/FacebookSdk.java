// Stand-in for the Facebook SDK's FacebookSdk: keeps the application context and reads the app id from the manifest.
package com.facebook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

public final class FacebookSdk {

    private static Context applicationContext;

    public static synchronized void sdkInitialize(Context context) {
        applicationContext = context.getApplicationContext();
    }

    public static Context getApplicationContext() {
        return applicationContext;
    }

    /** The meta-data com.facebook.sdk.ApplicationId of the app, or null. */
    public static String getApplicationId() {
        if (applicationContext == null) {
            return null;
        }
        try {
            ApplicationInfo info = applicationContext.getPackageManager()
                    .getApplicationInfo(applicationContext.getPackageName(), PackageManager.GET_META_DATA);
            Object appId = info.metaData == null ? null : info.metaData.get("com.facebook.sdk.ApplicationId");
            return appId == null ? null : String.valueOf(appId);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /** Where the current token and profile are kept; null before initialisation. */
    static SharedPreferences getPreferences() {
        return applicationContext == null ? null
                : applicationContext.getSharedPreferences("com.facebook.sdk.session", Context.MODE_PRIVATE);
    }
}
