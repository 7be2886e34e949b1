// Stand-in for the Facebook SDK's AppEventsLogger: writes app events to the log.
package com.facebook.appevents;

import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.facebook.FacebookSdk;

public class AppEventsLogger {

    private static final String TAG = "AppEventsLogger";

    private final String packageName;

    private AppEventsLogger(Context context) {
        this.packageName = context.getPackageName();
    }

    public static void activateApp(Application application) {
        activateApp((Context) application);
    }

    public static void activateApp(Context context) {
        FacebookSdk.sdkInitialize(context);
        newLogger(context).logEvent("fb_mobile_activate_app", 0, null);
    }

    public static AppEventsLogger newLogger(Context context) {
        return new AppEventsLogger(context);
    }

    public void logEvent(String eventName, double valueToSum, Bundle parameters) {
        Log.i(TAG, packageName + " " + eventName + " " + valueToSum + " " + parameters);
    }

    /** Events are written as they come, so there is nothing held back to flush. */
    public static void onContextStop() {
    }
}
