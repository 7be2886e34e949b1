/*
 * Checks at run time whether the calling app holds a given Android permission, with shortcuts for
 * writing external storage and reading phone state.
 */
package com.belvilio.sdk.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;

import com.belvilio.sdk.ui2.Logger;

public class PermissionUtils {


    public static boolean hasWriteStoragePermission(Context context) {
        return hasPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }


    public static boolean hasPermission(Context context, String permission) {
        // An empty or null name returns false before the framework check runs.
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        int granted = ContextCompat.checkSelfPermission(context, permission);
        if (PackageManager.PERMISSION_DENIED == granted) {
            Logger.debug(permission + " is denied");
        } else if (granted == PackageManager.PERMISSION_GRANTED) {
            Logger.debug(permission + " is granted");
        }
        // Only PERMISSION_GRANTED counts as true; any other result is false.
        return PackageManager.PERMISSION_GRANTED == granted;
    }

    public static boolean hasPhoneStatePermission(Context context) {
        return hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
