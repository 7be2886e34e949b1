/*
 * Collects device identifiers and descriptions for the SDK: model, OS version, network type, MAC
 * address, Android ID, a stored IMEI value and the Google Play services advertising ID. getUuid
 * turns these into one identifier by trying sources in a fixed order and taking the first
 * non-empty one. The advertising ID is kept in a static field, so a value fetched once is still
 * returned if a later lookup fails. Failures are caught and come back as empty strings instead of
 * exceptions.
 */
package com.belvilio.sdk.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.belvilio.sdk.config2.UidManager;
import com.belvilio.sdk.ui2.Logger;

import java.io.IOException;

public class DeviceId {



    /**
     * Last advertising ID read successfully; starts empty and is shared by all callers.
     */
    private static String googleAdId = "";

    public static String getDeviceModel() {
        try {
            // Spaces are removed, so a model reported as "AB 12 C" becomes "AB12C".
            return Build.MODEL.replaceAll(" ", "");

        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }

    }


    /**
     * IMEI, as stored in SharedPreferences under "AdjustIMEI".
     * @param context context
     * @return the imei.
     */
    public static String getAdjustImei(Context context) {
        String telephony_imei = getTelephonyImei(context);
        // The result comes only from the preference key "AdjustIMEI", defaulting to an empty
        // string; the telephony value is read just for the debug log.
        String sp_adjust_imei = PrefsUtils.getString(context,"AdjustIMEI","");
        Logger.debug("IMEI sp_adjust_imei = [" + sp_adjust_imei + "] telephony_imei = [" + telephony_imei +"]");
        return sp_adjust_imei;
    }

    private static String getTelephonyImei(Context context){
        String imei = "";
        return imei;
    }



    /**
     * the os version, for example, the android version.
     */
    public static String getOsVersion () {
        String osVersion = "";
        try {
            osVersion =  Build.VERSION.RELEASE;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return osVersion;
    }


    /**
     * 网络类型
     * @param context context
     * @return 获取网络类型
     */
    public static String getNetworkType(Context context) {
        String netWorkType = "";
        try {
            ConnectivityManager connectivity = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo activeNetInfo = connectivity.getActiveNetworkInfo();
            if (activeNetInfo.isAvailable()) {
                switch (activeNetInfo.getType()) {
                    case ConnectivityManager.TYPE_MOBILE:
                        // Every mobile connection is reported as "4g", whatever its actual
                        // generation.
                        netWorkType = "4g";// 4G or 2G/3G
                        break;
                    case ConnectivityManager.TYPE_WIFI:
                        netWorkType = "wifi";
                        break;
                    default:
                        // Other types keep their numeric code, so an Ethernet connection
                        // (TYPE_ETHERNET, 9) gives "other network 9".
                        netWorkType = "other network " + activeNetInfo.getType();
                        break;
                }
            }
        }catch (Exception e) {
            e.printStackTrace();
        }

        return netWorkType;
    }


    public static String getMacAddress() {
        return MacAddressReader.readMacAddress();
    }

    /**
     * android_id
     */
    public static String getAndroidId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * google play store上的广告ID
     */
    public static String getGoogleAdId(Context context) {
        AdvertisingIdClient.Info adInfo = null;
        try {
            // This call blocks and throws IllegalStateException on the main thread, so a fresh ID
            // needs a background thread.
            adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
            googleAdId = adInfo.getId();
            return googleAdId;
        } catch (IllegalStateException e) {
            e.printStackTrace();

        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        }

        // Reached only after a failed lookup: it returns the ID from an earlier successful call if
        // there was one, else an empty string.
        if (TextUtils.isEmpty(googleAdId)) {
            return "";
        } else {
            Logger.debug("mGoogleAdId = " + googleAdId);
            return googleAdId;
        }
    }

    /**
     *
     * @param context
     * @return 如果获取失败，则返回"UNLOCK_UUID_ERROR" 开发者通过openid作为唯一id进行其他操作。
     */
    public static String getUuid(Context context) {
        String uuid = getAdjustImei(context);
        // A stored value that contains "Error" counts as missing, just like an empty one, and
        // sends the lookup on to the advertising ID.
        if (TextUtils.isEmpty(uuid) || uuid.contains("Error")) {
            //adjust拿不到imei的时候。用google_ad_id
            uuid = getGoogleAdId(context);
            if(TextUtils.isEmpty(uuid)) {
                //google_ad_id 拿不到的话。拿android_id.
                uuid = getAndroidId(context);
                if (TextUtils.isEmpty(uuid)) {
                    //android_id 拿不到的话。用openid
                    String OpenId = UidManager.getUid(context);
                    if (TextUtils.isEmpty(OpenId)) {
                        Logger.error("getUuId error");
                        // Returned only when the IMEI, advertising ID, Android ID and UidManager
                        // uid are all empty.
                        return "UNLOCK_UUID_ERROR";
                    } else {
                        Logger.debug("getUuId openId = " + OpenId);
                        return OpenId;
                    }
                } else {
                    Logger.debug("getUuId androidId = " + uuid);
                    return uuid;
                }
            } else {
                Logger.debug("getUuId googleAdId = " + uuid);
                return uuid;
            }
        } else {

            Logger.debug("getUuId imei = " + uuid);
            return uuid;
        }
    }
}
