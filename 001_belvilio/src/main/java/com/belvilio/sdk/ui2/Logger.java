/*
 * Writes SDK log lines through android.util.Log. Every overload funnels into print, which picks
 * the tag and decides whether to emit anything. INFO, WARN and ERROR always print. Levels below
 * INFO print only in debug mode or when force is true. showMessage shows a toast on the UI thread,
 * or logs instead when no activity is given.
 */
package com.belvilio.sdk.ui2;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.util.ToastUtils;

/**
 * SDK日志：debug、verbose与log只在SdkConstants.debugMode开启时输出；带flag为true的调用总会输出。
 */
public class Logger {

    private static final String LOG_TAG = "UnlockGameSdk";

    private static void print(int level, String tag, String msg, boolean force) {
        // Log levels are ordered VERBOSE 2, DEBUG 3, INFO 4, so only VERBOSE and DEBUG can be
        // filtered. For example, debug(tag, msg) is skipped with debugMode off, while debug(tag,
        // msg, true) still prints.
        if (!force && level < Log.INFO && !SdkConstants.debugMode) {
            return;
        }
        // An empty or null tag falls back to LOG_TAG. String.valueOf turns a null message into
        // "null", since Log.println needs a non-null message.
        Log.println(level, TextUtils.isEmpty(tag) ? LOG_TAG : tag, String.valueOf(msg));
    }

    public static void log(String msg) {
        print(Log.DEBUG, null, msg, false);
    }

    public static void log(String tag, String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public static void verbose(String tag, String msg) {
        print(Log.VERBOSE, tag, msg, false);
    }

    public static void debug(String msg) {
        print(Log.DEBUG, null, msg, false);
    }

    public static void debug(String tag, String msg) {
        print(Log.DEBUG, tag, msg, false);
    }

    public static void debug(String tag, String msg, boolean force) {
        print(Log.DEBUG, tag, msg, force);
    }

    /**
     * d and e are short aliases that delegate to debug and error, with the same filtering.
     */
    public static void d(String msg) {
        debug(msg);
    }

    public static void d(String tag, String msg) {
        debug(tag, msg);
    }

    public static void info(String msg) {
        print(Log.INFO, null, msg, false);
    }

    public static void info(String tag, String msg) {
        print(Log.INFO, tag, msg, false);
    }

    /**
     * For INFO and ERROR the force flag changes nothing, because those levels already pass the
     * filter.
     */
    public static void info(String msg, boolean force) {
        print(Log.INFO, null, msg, force);
    }

    public static void info(String tag, String msg, boolean force) {
        print(Log.INFO, tag, msg, force);
    }

    public static void warn(String msg) {
        print(Log.WARN, null, msg, false);
    }

    public static void warn(String tag, String msg) {
        print(Log.WARN, tag, msg, false);
    }

    public static void error(String msg) {
        print(Log.ERROR, null, msg, false);
    }

    public static void error(String tag, String msg) {
        print(Log.ERROR, tag, msg, false);
    }

    public static void error(String tag, String msg, boolean force) {
        print(Log.ERROR, tag, msg, force);
    }

    public static void e(String msg) {
        error(msg);
    }

    public static void e(String tag, String msg) {
        error(tag, msg);
    }

    public static void e(String tag, String msg, boolean force) {
        error(tag, msg, force);
    }

    /**
     * fail is error with force set, so its output is the same as error(tag, msg).
     */
    public static void fail(String tag, String msg) {
        print(Log.ERROR, tag, msg, true);
    }

    /**
     * 在主线程以Toast提示（同时记录日志）；longShow为true时显示较长时间。
     */
    public static void showMessage(final Activity activity, final String msg, final boolean longShow) {
        if (activity == null) {
            // With no activity there is nothing to toast on, so the message goes to the log at
            // INFO with force on.
            info(LOG_TAG, msg, true);
            return;
        }
        // Toasts must be created on the main thread. runOnUiThread runs the toast at once when
        // already there, and posts it otherwise.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ToastUtils.displayText(activity, msg, longShow);
            }
        });
    }
}
