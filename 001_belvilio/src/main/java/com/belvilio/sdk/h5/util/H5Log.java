/*
 * Controls Android logcat output for the H5 layer with two switches. TAG_STATE comes from the game
 * config when the class loads and can be changed through setDebug. TAG_STATE_SDCARD is set once at
 * class load by checking for a flag file on external storage. Every showLogX overload passes its
 * Log level constant to showLog, so the switch check and the tag formatting happen in one place.
 * The isOwnLog flag adds a second line under a fixed SDK tag, and that line is written even when
 * both switches are off. showToast uses the same switches, but Toast always shows.
 */
package com.belvilio.sdk.h5.util;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.belvilio.sdk.h5.GameApplication;

import java.io.File;

public class H5Log {

    private static final String LOG_TAG = "Unlock-H5";
    private static final String UNLOCK_LOG_TAG = "UnlockGameSdk";
    /**
     * Read once when the class loads; after that, only setDebug can change it.
     */
    private static boolean TAG_STATE = GameApplication.getH5GameConfig().getBuildConfigDebug();
    /**
     * Also evaluated once at class load, so creating or deleting the flag file only takes effect
     * after a process restart.
     */
    private static boolean TAG_STATE_SDCARD = isDebug();

    /**
     * Changes only TAG_STATE. If the flag file exists, gated logging stays on even after
     * setDebug(false).
     */
    public static void setDebug(boolean debug) {
        TAG_STATE = debug;
    }

    /** 是否存在（调试标志）文件，用来控制Log日志显示 */
    private static boolean isDebug() {
        /* 标志文件位于 Android/test/ 目录下 */
        File file = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + "Android" + File.separator + "test" + File.separator, "bc264c99e67bbbbbce194eccae609158");
        // Only the file's existence matters; its content is never read. Both outcomes are logged
        // directly through Log, outside the switches, so this check always leaves a line in
        // logcat.
        boolean exist = file.exists();
        if (exist) {
            Log.d(LOG_TAG, "RELY_TAG_SHOW_STATE_BLACK = " + exist + " Jar = " + file.getName());
        } else {
            Log.w(LOG_TAG, "Formal Model ~");
        }
        return exist;
    }

    /**
     * The shorter overloads pass a null tag and isOwnLog false, and showLog then uses the bare
     * LOG_TAG.
     */
    public static void showLogV(String logContent) {
        showLogV(logContent, false);
    }

    public static void showLogV(String tag, String logContent) {
        showLogV(tag, logContent, false);
    }

    public static void showLogV(String logContent, boolean isOwnLog) {
        showLogV(null, logContent, isOwnLog);
    }

    public static void showLogV(String tag, String logContent, boolean isOwnLog) {
        showLog(Log.VERBOSE, tag, logContent, isOwnLog);
    }

    public static void showLogD(String logContent) {
        showLogD(logContent, false);
    }

    public static void showLogD(String tag, String logContent) {
        showLogD(tag, logContent, false);
    }

    public static void showLogD(String logContent, boolean isOwnLog) {
        showLogD(null, logContent, isOwnLog);
    }

    public static void showLogD(String tag, String logContent, boolean isOwnLog) {
        showLog(Log.DEBUG, tag, logContent, isOwnLog);
    }

    public static void showLogI(String logContent) {
        showLogI(logContent, false);
    }

    public static void showLogI(String tag, String logContent) {
        showLogI(tag, logContent, false);
    }

    public static void showLogI(String logContent, boolean isOwnLog) {
        showLogI(null, logContent, isOwnLog);
    }

    public static void showLogI(String tag, String logContent, boolean isOwnLog) {
        showLog(Log.INFO, tag, logContent, isOwnLog);
    }

    public static void showLogW(String logContent) {
        showLogW(logContent, false);
    }

    public static void showLogW(String tag, String logContent) {
        showLogW(tag, logContent, false);
    }

    public static void showLogW(String logContent, boolean isOwnLog) {
        showLogW(null, logContent, isOwnLog);
    }

    public static void showLogW(String tag, String logContent, boolean isOwnLog) {
        showLog(Log.WARN, tag, logContent, isOwnLog);
    }

    public static void showLogE(String logContent) {
        showLogE(logContent, false);
    }

    public static void showLogE(String logContent, boolean isOwnLog) {
        showLogE(null, logContent, isOwnLog);
    }

    public static void showLogE(String tag, String logContent) {
        showLogE(tag, logContent, false);
    }

    public static void showLogE(String tag, String logContent, boolean isOwnLog) {
        showLog(Log.ERROR, tag, logContent, isOwnLog);
    }

    /**
     * Produces two independent outputs. The gated one carries the caller's tag. The isOwnLog one
     * uses the raw content.
     */
    private static void showLog(int level, String tag, String logContent, boolean isOwnLog) {
        if (TAG_STATE || TAG_STATE_SDCARD) {
            String showTag = LOG_TAG;
            String showContent = logContent;
            // A null or empty tag keeps the plain LOG_TAG. For example, tag "Pay" with content
            // "ok" is logged under tag "Unlock-H5_Pay" with the message "Pay : ok".
            if (!TextUtils.isEmpty(tag)) {
                showTag = LOG_TAG + "_" + tag;
                showContent = tag + " : " + logContent;
            }
            switch (level) {
                case Log.VERBOSE: {
                    Log.v(showTag, showContent);
                    break;
                }
                case Log.DEBUG: {
                    Log.d(showTag, showContent);
                    break;
                }
                case Log.INFO: {
                    Log.i(showTag, showContent);
                    break;
                }
                case Log.WARN: {
                    Log.w(showTag, showContent);
                    break;
                }
                case Log.ERROR: {
                    Log.e(showTag, showContent);
                    break;
                }
                case Log.ASSERT: {
                    Log.wtf(showTag, showContent);
                    break;
                }
                // Any level value other than the six Log constants above is silently dropped.
                default: {
                    break;
                }
            }
        }
        // Not gated by TAG_STATE or TAG_STATE_SDCARD. A caller passing true always reaches logcat
        // under UnlockGameSdk, and the message has no tag prefix.
        if (isOwnLog) {
            switch (level) {
                case Log.VERBOSE: {
                    Log.v(UNLOCK_LOG_TAG, logContent);
                    break;
                }
                case Log.DEBUG: {
                    Log.d(UNLOCK_LOG_TAG, logContent);
                    break;
                }
                case Log.INFO: {
                    Log.i(UNLOCK_LOG_TAG, logContent);
                    break;
                }
                case Log.WARN: {
                    Log.w(UNLOCK_LOG_TAG, logContent);
                    break;
                }
                case Log.ERROR: {
                    Log.e(UNLOCK_LOG_TAG, logContent);
                    break;
                }
                case Log.ASSERT: {
                    Log.wtf(UNLOCK_LOG_TAG, logContent);
                    break;
                }
                default: {
                    break;
                }
            }
        }
    }

    /**
     * Does nothing unless a switch is on. The toast text gets a "Test:" prefix; the INFO log line
     * written alongside it has no prefix and no tag.
     */
    public static void showToast(Context context, String content) {
        if (TAG_STATE || TAG_STATE_SDCARD) {
            Toast.makeText(context, "Test:" + content, Toast.LENGTH_SHORT).show();
            H5Log.showLogI(content);
        }
    }

    /**
     * Not gated, so it always shows. resource is the literal text to display; showShort selects
     * LENGTH_SHORT, otherwise LENGTH_LONG is used.
     */
    public static void Toast(Context context, String resource, boolean showShort) {
        Toast.makeText(context, resource, showShort ? Toast.LENGTH_SHORT : Toast.LENGTH_LONG).show();
    }
}
