package com.belvilio.sdk.config2;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.util.SystemUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.view.dialog.TipsDialog;

public class ShareLauncher {


    /**
     * show google play praise dialog
     * @param activity
     */
    public static void showPraiseDialog(Activity activity) {
        TipsDialog.obtain(activity).setTipType("google_play_praise").show();
    }

    /**
     * open the game's store page, where the player rates the game and reaches its developer
     * @param activity
     * @return true if opened successfully
     */
    public static boolean openCustomerService(Activity activity) {
        return openGooglePlayPage(activity);
    }

    /**
     * open url
     *
     * @param activity
     * @param url url
     * @return true if opened successfully
     */
    public static boolean openUrl(Activity activity, String url) {
        try {
            Intent intent = new Intent();
            intent.setAction(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            activity.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * 打开google play页面
     *
     * @param activity
     * @return true if opened successfully
     */
    public static boolean openGooglePlayPage(Activity activity) {
        String url = "https://play.google.com/store/apps/details?id=" + activity.getPackageName();
        return openGoogleUrl(activity, url);
    }

    /**
     * open facebook page
     *
     * @param activity
     * @param page_id  facebook page
     * @return true if opened successfully
     */
    public static boolean openFacebook(Activity activity, String page_id) {
        return openFacebookUrl(activity, page_id);
    }

    /**
     * open google play
     *
     * @param activity
     * @return true if opened successfully
     */
    public static boolean openGooglePlayStore(Activity activity) {
        String url = SdkConstants.developerStoreUrl;
        return openGoogleUrl(activity, url);
    }

    private static boolean openGoogleUrl(Activity activity, String url) {
        Logger.info("GOOGLE_URL = " + url);
        if (SystemUtils.hasInstalledPackage(activity, "com.android.vending")) {
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                intent.setClassName("com.android.vending", SdkConstants.assetBrowserActivity);
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                activity.startActivity(intent);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return openUrl(activity, url);
            }
        } else {
            return openUrl(activity, url);
        }
    }

    private static boolean openFacebookUrl(Activity activity, String page_id) {
        Logger.info("FACEBOOK_URL = " + page_id);
        if (SystemUtils.hasInstalledPackage(activity, "com.facebook.katana")) {
            String fburl = page_id;
            try {
                int versionCode = activity.getPackageManager()
                        .getPackageInfo("com.facebook.katana", 0).versionCode;
                if (versionCode >= 3002850) { // newer versions of fb
                    // app
                    fburl = "fb://facewebmodal/f?href=" + page_id;
                } else { // older versions of fb app
                    fburl = "fb://page/" + page_id;
                }
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            try {
                activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(fburl)));
                return true;
            } catch (Exception e) {
                e.printStackTrace();
                return openUrl(activity, page_id);
            }
        } else {
            return openUrl(activity, page_id);
        }
    }
}
