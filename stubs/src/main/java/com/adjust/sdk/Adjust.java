// Stand-in for the Adjust SDK's Adjust: starts with a config and keeps what the app tracks.
package com.adjust.sdk;

import android.content.Context;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Nothing is sent anywhere: tracked events are kept in order, and tests read them with
 * {@link #getTrackedEvents()}. Events tracked before onCreate with a valid config are dropped.
 */
public final class Adjust {

    private static AdjustConfig config;
    private static boolean paused = true;
    private static String pushToken;
    private static final Map<String, String> sessionCallbackParameters = new HashMap<String, String>();
    private static final List<AdjustEvent> trackedEvents = new ArrayList<AdjustEvent>();

    private Adjust() {
    }

    public static synchronized void onCreate(AdjustConfig adjustConfig) {
        if (adjustConfig == null || TextUtils.isEmpty(adjustConfig.appToken)
                || !(AdjustConfig.ENVIRONMENT_SANDBOX.equals(adjustConfig.environment)
                || AdjustConfig.ENVIRONMENT_PRODUCTION.equals(adjustConfig.environment))) {
            return;
        }
        config = adjustConfig;
    }

    public static synchronized void onResume() {
        paused = false;
    }

    public static synchronized void onPause() {
        paused = true;
    }

    public static synchronized void addSessionCallbackParameter(String key, String value) {
        sessionCallbackParameters.put(key, value);
    }

    public static synchronized void trackEvent(AdjustEvent event) {
        if (config == null || event == null) {
            return;
        }
        trackedEvents.add(event);
    }

    public static synchronized void setPushToken(String token, Context context) {
        pushToken = token;
    }

    public static synchronized void setPushToken(String token) {
        pushToken = token;
    }

    /**
     * Test only: the events tracked since start, oldest first.
     */
    public static synchronized List<AdjustEvent> getTrackedEvents() {
        return new ArrayList<AdjustEvent>(trackedEvents);
    }
}
