/*
 * Sets up Firebase for the SDK behind a lazily created singleton. Each public method first hands a
 * frame of the current stack to isClassRun, which this class narrows to a fixed list of Firebase
 * and Play services class names. When that check fails, the method returns an empty string or does
 * nothing. init builds a FirebaseApp from manifest metadata only when none exists yet, then
 * touches FirebaseAnalytics, while initFromRes builds it from resource-based options. getPushId
 * and getPushToken read the instance ID and token, swallowing any exception.
 */
package com.belvilio.sdk.thirdparty.firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;
import com.google.firebase.FirebaseOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.iid.FirebaseInstanceId;
import com.belvilio.sdk.base.ClassRunChecker;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.ui2.Logger;

import java.util.List;

public class FirebaseApi extends ClassRunChecker {
    private static final String TAG = "FirebaseApi";
    private static FirebaseApi instance;

    private FirebaseApi() {
        // Singleton
    }

    /**
     * The null check is repeated inside the class lock so that threads racing on the first call
     * create only one instance.
     */
    public static FirebaseApi getInstance() {
        if (instance == null) {
            synchronized (FirebaseApi.class) {
                if (instance == null) {
                    instance = new FirebaseApi();
                }
            }
        }
        return instance;
    }

    public String getPushId() {
        // The stack frame at index 2 is handed to isClassRun; when the check fails, the empty
        // string is returned without touching Firebase.
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return "";
        }
        String id = "";
        try {
            // Any exception leaves id as the empty string, so callers get an empty value rather
            // than an error.
            id = FirebaseInstanceId.getInstance().getId();
        } catch (Exception ignored) {
        }
        Logger.info(TAG, "Firebase Push_Id = " + id);
        return id;
    }

    public String getPushToken() {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return "";
        }
        String token = "";
        try {
            token = FirebaseInstanceId.getInstance().getToken();
        } catch (Exception ignored) {
        }
        Logger.info(TAG, "Firebase Push_Token = " + token);
        return token;
    }

    @Override
    public void init(Context context) {
        // super.init runs before the check, so the base class receives the context even when
        // Firebase setup is skipped.
        super.init(context);
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }

        try {
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            // A FirebaseApp is built from the six manifest values only when none exists. Otherwise
            // the existing default app's options are just logged, so calling init twice does not
            // initialize twice.
            if (apps.isEmpty()) {
                Logger.debug(TAG, "getApps Empty");
                FirebaseOptions.Builder builder = new FirebaseOptions.Builder();
                builder.setApiKey(ManifestMeta.getFirebaseApiKey(context));
                builder.setApplicationId(ManifestMeta.getFirebaseApplicationId(context));
                builder.setDatabaseUrl(ManifestMeta.getFirebaseDatabaseUrl(context));
                builder.setGcmSenderId(ManifestMeta.getFirebaseGcmSenderId(context));
                builder.setProjectId(ManifestMeta.getFirebaseProjectId(context));
                builder.setStorageBucket(ManifestMeta.getFirebaseStorageBucket(context));
                FirebaseApp.initializeApp(context, builder.build());
            } else {
                FirebaseOptions options = FirebaseApp.getInstance().getOptions();
                Logger.debug(TAG, "ApiKey -> " + options.getApiKey());
                Logger.debug(TAG, "ApplicationId -> " + options.getApplicationId());
                Logger.debug(TAG, "DatabaseUrl -> " + options.getDatabaseUrl());
                Logger.debug(TAG, "GcmSenderId -> " + options.getGcmSenderId());
                Logger.debug(TAG, "ProjectId -> " + options.getProjectId());
                Logger.debug(TAG, "StorageBucket -> " + options.getStorageBucket());
            }
        } catch (Exception ignored) {
        }

        // This still runs when the try block failed, as long as the caller check passed.
        FirebaseAnalytics.getInstance(context);
        Logger.info(TAG, "FirebaseAnalytics Init called");
    }

    public void initFromRes(Context context) {
        StackTraceElement element = Thread.currentThread().getStackTrace()[2];
        if (!isClassRun(element)) {
            return;
        }
        try {
            List<FirebaseApp> apps = FirebaseApp.getApps(context);
            // Unlike init, this path does not call super.init, log existing options or touch
            // FirebaseAnalytics.
            if (apps.isEmpty()) {
                FirebaseApp.initializeApp(context, FirebaseOptions.fromResource(context));
            }
        } catch (Exception ignored) {
        }
    }

    @Override
    public boolean isClassRun(StackTraceElement element, String... classNames) {
        return super.isClassRun(element,
                                "com.google.firebase.FirebaseApp",
                                "com.google.firebase.analytics.FirebaseAnalytics",
                                "com.google.firebase.iid.FirebaseInstanceIdReceiver",
                                "com.google.firebase.iid.FirebaseInstanceIdService",
                                "com.google.firebase.iid.internal.FirebaseInstanceIdInternal",
                                "com.google.firebase.messaging.FirebaseMessaging",
                                "com.google.firebase.messaging.FirebaseMessagingService",
                                "com.google.android.gms.measurement.AppMeasurementReceiver",
                                "com.google.firebase.analytics.connector.AnalyticsConnector",
                                "com.google.firebase.analytics.connector.AnalyticsConnectorImpl",
                                "com.firebase.jobdispatcher.FirebaseJobDispatcher"
        );
    }
}
