/*
 * Wraps Android platform queries used across the SDK: display size and density, package and
 * installer lookups, Wi-Fi state, the foreground task, and an APK install intent. Each method is a
 * stateless static call that takes a Context. Most lookups log what they find through Logger, and
 * the package checks turn a missing package into false.
 */
package com.belvilio.sdk.util;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import com.belvilio.sdk.ui2.Logger;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class SystemUtils {


    //获得屏幕宽度
    public static int getScreenWidth(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }
    //获得屏幕高度
    public static int getScreenHeight(Context context) {
        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    public static int dpToPx (Context context,float dp) {
        // Adding 0.5 before the cast rounds to the nearest pixel: 10 dp at density 2.75 is 27.5,
        // plus 0.5 is 28.0, which gives 28.
        float px = dp * context.getResources().getDisplayMetrics().density + 0.5f;
        return (int)px;
    }

    /**
     * 安装Apk
     */
    public static void installApk(Activity mContext, String localPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        // The MIME type is the APK package type, so the system offers the package installer;
        // request code 0 comes back to the activity's onActivityResult.
        intent.setDataAndType(Uri.fromFile(new File(localPath)), "application/vnd.android.package-archive");
        mContext.startActivityForResult(intent, 0);
    }

    /**
     * 检查Android设备是否已安装指定包名的应用程序，即客户端
     */
    public static boolean isPackageInstalled(Context context, String packagename){
        PackageInfo packageInfo = null;
        try {
            // Flags of 0 test only whether the package is present; NameNotFoundException is
            // caught, and the null info gives false.
            packageInfo = context.getPackageManager().getPackageInfo(packagename, 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        if(packageInfo == null){
            return false;
        }else{
            return true;
        }
    }

    public static boolean hasInstalledPackage(Context context, String packageName){
        final PackageManager packageManager = context.getPackageManager();
        // Builds the full list of installed package names and tests for an exact, case-sensitive
        // match, so the cost grows with the number of installed apps.
        List<PackageInfo> packageInfos = packageManager.getInstalledPackages(0);
        List<String> packageNames = new ArrayList<String>();
        if (null != packageInfos) {
            for ( int i = 0; i < packageInfos.size(); i ++) {
                packageNames.add(packageInfos.get(i).packageName);
            }
        }
        return packageNames.contains(packageName);
    }

    public static boolean isWifiConnected(Context context) {
        ConnectivityManager mConnectivityManager = (ConnectivityManager) context.getApplicationContext()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (mConnectivityManager != null) {
            NetworkInfo[] mNetworkInfo = mConnectivityManager.getAllNetworkInfo();
            if (mNetworkInfo != null) {
                for (int i = 0; i < mNetworkInfo.length; i++) {
                    Logger.debug(mNetworkInfo[i].getTypeName());
                    // Each network's type name is logged; a network counts only if its type name
                    // is exactly "WIFI" and it is connected, so a Wi-Fi network that is still
                    // connecting gives false.
                    if (mNetworkInfo[i].getTypeName().equals("WIFI")
                            && mNetworkInfo[i].isConnected()) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * 返回应用的安装渠道
     * @param context 上下文
     * @return 如果返回的是“”则是未知渠道
     */
    public static String getInstallerPackageName(Context context) {
        Logger.debug("getInstallMarkerPackageName");
        String installMarkerPackageName = "";
        PackageManager packageManager;
        if (context != null && (packageManager = getPackageManager(context)) != null) {
            // PackageManager returns null when no installer is recorded, so callers may get null
            // as well as the empty default, which remains only for a null context.
            installMarkerPackageName = packageManager.getInstallerPackageName(context.getPackageName());
        }
        Logger.debug("InstallMarkerPackageName -> " + installMarkerPackageName);
        return installMarkerPackageName;
    }

    /**
     * 是否为sdk调试模式
     */
    public static boolean isSdkDebugMode(Context context) {
        boolean isDebugFlag = false;
        ApplicationInfo applicationInfo = context.getApplicationContext().getApplicationInfo();
        int app_lable_int = applicationInfo.labelRes;
        // labelRes is 0 when the application label is not a string resource, and the check then
        // ends early with false.
        if (app_lable_int <= 0) return false;
        String apLabStr = context.getString(app_lable_int);
        Logger.debug("isSdkDebugFromApplicationLab -> label_string = " + apLabStr);
        // The check is a case-sensitive substring match, so any label containing "UnlockSDKDemo"
        // turns the flag on.
        if (!TextUtils.isEmpty(apLabStr) && apLabStr.contains("UnlockSDKDemo")) {
            isDebugFlag = true;
        }
        return isDebugFlag;
    }


    public static String getTopPackageName(Context context) {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the most recent; only its top activity's package is returned,
        // and an empty list gives an empty string.
        List runningTasks = activityManager.getRunningTasks(1);
        String topPackageName = "";
        if (runningTasks != null && !runningTasks.isEmpty()) {
            ActivityManager.RunningTaskInfo taskInfo = (ActivityManager.RunningTaskInfo)runningTasks.get(0);
            ComponentName topActivity = taskInfo.topActivity;
            String packageName = topActivity.getPackageName();
            String className = topActivity.getClassName();
            topPackageName = packageName;
            Logger.debug("getTopActivity -> packageName:" + packageName + " className:" + className);
        }

        return topPackageName;
    }
    private static PackageManager getPackageManager(Context context) {
        Logger.debug("getPackageManager");
        PackageManager packageManager = null;
        if (context != null) {
            // Only a null context gives a null result here, which getInstallerPackageName checks
            // for.
            packageManager = context.getPackageManager();
            Logger.info("PackageManager Info -> " + packageManager.toString());
        }
        return packageManager;
    }
}
