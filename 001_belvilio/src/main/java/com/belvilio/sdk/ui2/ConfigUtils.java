/*
 * Looks up resource ids by name in the app's own package through Resources.getIdentifier, with one
 * wrapper per resource type. It also reads strings, returning a fallback when the name resolves to
 * no id.
 */
package com.belvilio.sdk.ui2;

import android.content.Context;

/**
 * 按名称查找资源id；找不到时为0
 */
public class ConfigUtils {

    private static int getResId(Context context, String name, String type) {
        // A null context or name gives 0, the same value getIdentifier returns for an unknown
        // name, so callers only need to test for 0.
        if (context == null || name == null) {
            return 0;
        }
        return context.getResources().getIdentifier(name, type, context.getPackageName());
    }

    public static int getId(Context context, String name) {
        return getResId(context, name, "id");
    }

    /**
     * Same lookup as getId, under the "id" resource type.
     */
    public static int getViewId(Context context, String name) {
        return getId(context, name);
    }

    public static int getStringId(Context context, String name) {
        return getResId(context, name, "string");
    }

    public static int getDrawableId(Context context, String name) {
        return getResId(context, name, "drawable");
    }

    public static int getColorId(Context context, String name) {
        return getResId(context, name, "color");
    }

    public static String getString(Context context, String name) {
        return getString(context, name, "");
    }

    public static String getString(Context context, String name, String defaultValue) {
        int id = getStringId(context, name);
        // The default is used only when the lookup gives 0; an existing string resource is
        // returned even if it is empty.
        return id == 0 ? defaultValue : context.getString(id);
    }
}
