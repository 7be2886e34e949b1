/*
 * Wraps a single SharedPreferences file, named UnlockConfig and opened in private mode, behind
 * static getters and setters. The instance is created on the first call that passes a non-null
 * context and is reused after that, so later context arguments are ignored. Every write goes
 * through commit, which saves to disk before it returns.
 */
package com.belvilio.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * <p>Title: PrefsUtils</p>
 * <p>Description: PrefsUtils </p>
 */
public class PrefsUtils {
    /**
     * Shared by all callers and threads; once set it is never reset.
     */
    private static SharedPreferences preferences;
    private static int mode = Context.MODE_PRIVATE;


    /***** Int value *****/
    public static boolean putInt(Context context, String key, int value) {
        // putInt, clearAll and remove pass on commit's success flag; the long, string and boolean
        // setters discard it.
        return getPreferences(context).edit().putInt(key, value).commit();
    }

    /***** Long value *****/
    public static void putLong(Context context, String key, long value) {
        getPreferences(context).edit().putLong(key, value).commit();
    }

    /***** String value *****/
    public static void putString(Context context, String key, String value) {
        getPreferences(context).edit().putString(key, value).commit();
    }

    /***** Boolean value *****/
    public static void putBoolean(Context context, String key, boolean value) {
        getPreferences(context).edit().putBoolean(key, value).commit();
    }

    public static boolean clearAll(Context context) {
        return getPreferences(context).edit().clear().commit();
    }

    public static boolean hasKey(Context context, String key) {
        return getPreferences(context).contains(key);
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static long getLong(Context context, String key, long defValue) {
        return getPreferences(context).getLong(key, defValue);
    }

    public static String getString(Context context, String key, String defValue) {
        return getPreferences(context).getString(key, defValue);
    }

    public static boolean remove(Context context, String key) {
        return getPreferences(context).edit().remove(key).commit();
    }

    public static boolean getBoolean(Context context, String key, boolean defValue) {
        return getPreferences(context).getBoolean(key, defValue);
    }

    private static SharedPreferences getPreferences(Context context) {
        // Double-checked lazy creation: the outer check skips the lock once the field is set, and
        // the inner check stops two threads from both creating it. Until a non-null context has
        // been passed once, this returns null.
        if (preferences == null) {
            synchronized (PrefsUtils.class) {
                if (preferences == null && context != null) {
                    preferences = context.getSharedPreferences("UnlockConfig", mode);
                }
            }
        }
        return preferences;
    }


}
