// Stand-in for Google Play services' GoogleApiAvailability: answers from the installed com.google.android.gms package.
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

public class GoogleApiAvailability extends GoogleApiAvailabilityLight {

    private static final String GMS_PACKAGE = "com.google.android.gms";
    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** Missing, disabled, older than the app's com.google.android.gms.version meta-data, or usable. */
    public int isGooglePlayServicesAvailable(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo gms = pm.getPackageInfo(GMS_PACKAGE, 0);
            if (gms.applicationInfo != null && !gms.applicationInfo.enabled) {
                return ConnectionResult.SERVICE_DISABLED;
            }
            ApplicationInfo app = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            // A missing com.google.android.gms.version meta-data counts as 0 here, so any
            // installed version passes. The real class throws IllegalStateException when that tag
            // is absent, and it checks the installed version against the library's own minimum
            // rather than this value.
            int required = app.metaData == null ? 0 : app.metaData.getInt("com.google.android.gms.version");
            return gms.getLongVersionCode() < required ? ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED
                    : ConnectionResult.SUCCESS;
        } catch (PackageManager.NameNotFoundException e) {
            return ConnectionResult.SERVICE_MISSING;
        }
    }

    /** A dialog leading to the store (missing, old) or the app settings (disabled); null for other codes. */
    public Dialog getErrorDialog(final Activity activity, int errorCode, final int requestCode,
                                 DialogInterface.OnCancelListener cancelListener) {
        final Intent intent;
        String message;
        switch (errorCode) {
            case ConnectionResult.SERVICE_MISSING:
            case ConnectionResult.SERVICE_VERSION_UPDATE_REQUIRED:
                // The messages are fixed English text here, while the real dialog uses the
                // library's localized strings.
                message = errorCode == ConnectionResult.SERVICE_MISSING
                        ? "This app needs Google Play services." : "This app needs a newer Google Play services.";
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + GMS_PACKAGE));
                break;
            case ConnectionResult.SERVICE_DISABLED:
                message = "This app needs Google Play services, which is disabled.";
                intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:" + GMS_PACKAGE));
                break;
            default:
                return null;
        }
        return new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        activity.startActivityForResult(intent, requestCode);
                    }
                })
                .setOnCancelListener(cancelListener)
                .create();
    }
}
