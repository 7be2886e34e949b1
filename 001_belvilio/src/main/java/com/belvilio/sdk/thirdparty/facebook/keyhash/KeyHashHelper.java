/*
 * Computes a Base64-encoded SHA (SHA-1) digest of each signing certificate of the app's own
 * package and logs each one. A null context or missing package info gives null, and any exception
 * gives the exception's message instead of a hash.
 */
package com.belvilio.sdk.thirdparty.facebook.keyhash;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.util.Base64;

import com.belvilio.sdk.ui2.Logger;

import java.security.MessageDigest;

public class KeyHashHelper {
    public static String getKeyHash(Context context) {
        if (context == null) {
            return null;
        }
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(),
                                                                          PackageManager.GET_SIGNATURES);
            if (info == null) {
                return null;
            }
            // Only the hash of the last signature is returned
            String hash = "";
            // If signatures is empty the loop never runs and the empty string is returned.
            for (Signature signature : info.signatures) {
                MessageDigest md = MessageDigest.getInstance("SHA");
                md.update(signature.toByteArray());
                String str = Base64.encodeToString(md.digest(), Base64.DEFAULT);
                hash = str;
                Logger.info("keyhashes:" + str);
            }
            return hash;
        } catch (Exception e) {
            // On failure the exception's localized message is returned in place of a hash, so the
            // result is not always a digest.
            String msg = e.getLocalizedMessage();
            e.printStackTrace();
            return msg;
        }
    }
}
