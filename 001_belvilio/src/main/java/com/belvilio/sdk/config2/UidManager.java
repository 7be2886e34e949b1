/*
 * Returns a stable guest uid, looking first in the encrypted app-private file, then in the sdcard
 * file, and generating a new one only when both are empty. A uid found on the sdcard is copied
 * back into the app file. A generated uid is written to both stores before it is returned, so
 * later calls find it in the app file.
 */
package com.belvilio.sdk.config2;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.util.UidGenerator;
import com.belvilio.sdk.ui2.Logger;

import java.util.Random;

public class UidManager {

    public static String getUid(Context context) {
        Logger.debug("getUid() called");
        String cachedUid = "";
        try {
        /*
         * 从app私有目录文件中获取
         */
            cachedUid = readFromAppFile(context);
            Logger.debug("getUidFromAppFile->uid=" + cachedUid);
            if (TextUtils.isEmpty(cachedUid)) {
                Logger.debug("cannot find guest uid in the app file");
                cachedUid = readFromSdCard(context);
                Logger.debug("getUidFromExSdCard->uid=" + cachedUid);
                if(!TextUtils.isEmpty(cachedUid)){
                    Logger.debug("find guest uid in the built-in sdcard file");
                    // Restores the app-file copy so the next call stops at the first lookup.
                    saveToAppFile(context, cachedUid);
                }else{
                    Logger.debug("cannot find guest uid in the built-in sdcard file");
                }
            } else {
                Logger.debug("find guest uid in the app file");
            }
        } catch (Exception e) {
            e.printStackTrace();
            cachedUid = "";
        }

        if (TextUtils.isEmpty(cachedUid)) {
            cachedUid = generateUid(context);
            Logger.info("generateUid->uid=" + cachedUid);
        }

        return cachedUid;
    }


    private static void saveUid(Context context, String uid) {
        Logger.debug("saveOrUpdateUid() called");
        if (TextUtils.isEmpty(uid)) {
            return;
        }
        if (saveToAppFile(context, uid)) {
            Logger.debug("guest uid is saved in the app file");
        }
        if (saveToSdCard(context, uid)) {
            Logger.debug("guest uid is saved in the built-in sdcard file");
        }
    }

    private static String generateUid(Context context) {
        String uid = "";
        try {
            AdvertisingIdClient.Info adInfo =  AdvertisingIdClient.getAdvertisingIdInfo(context);
            // The uid is the advertising id, an underscore and six random lowercase letters;
            // nextInt(26)+97 spans 97..122, that is 'a'..'z', so a draw of 2 adds 'c'.
            uid = adInfo.getId();

            Random  random = new Random();
            uid += "_";
            for (int i = 0; i < 6; i++) {
                int c = random.nextInt(26)+97;
                uid += (char)c;
            }
            Logger.info("Google ad id + _ + 6位随机小写字母 = "+uid);
        } catch (Exception e) {
            e.printStackTrace();
            // Resetting discards any partly built uid so the fallback below runs.
            uid = "";
        }
        if (TextUtils.isEmpty(uid)) {
            uid = UidGenerator.generate();
        }
        // Save results are only logged; the uid is returned even if neither store accepted it.
        saveUid(context, uid);
        return uid;
    }

    private static boolean saveToSdCard(Context context, String uid) {
        boolean result = false;

        if (!TextUtils.isEmpty(uid)) {
            // Both stores use SdkConstants.guestOpenIdKey, so readFromSdCard and readFromAppFile
            // find what these methods wrote.
            result = SdCardFileHelper.saveContent(context, SdkConstants.guestOpenIdKey, uid);
        }
        return result;
    }

    private static String readFromSdCard(Context context) {
        return SdCardFileHelper.readContent(context, SdkConstants.guestOpenIdKey);
    }

    private static boolean saveToAppFile(Context context, String uid) {
        boolean result = false;

        if (!TextUtils.isEmpty(uid)) {
            result = FileStore.writeEncryptedFile(context, SdkConstants.guestOpenIdKey, uid);
        }
        return result;
    }

    private static String readFromAppFile(Context context) {
        return FileStore.readEncryptedFile(context, SdkConstants.guestOpenIdKey);
    }
}
