/*
 * Keeps login credentials in three places: per-user AccountDao rows holding the
 * ByteEncoder-encoded password and a save time, a copy through SdCardFileHelper, and one
 * most-recent login with user id, nickname and login type in PrefsUtils. Passwords read back from
 * AccountDao or from the most-recent login expire 28 days after their stored time, and an expired
 * password is then blanked. Times are epoch-millisecond decimal strings read with Long.parseLong,
 * which throws on a non-numeric value.
 */
package com.belvilio.sdk.config2;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.storage.AccountDao;
import com.belvilio.sdk.thirdparty.google.result.Base64DecodingException;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.util.PrefsUtils;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class LoginStore {
    public static List<Map<String, String>> getLoginRecords(Context context) {
        // The return of getAccountContent is discarded; records come only from AccountDao, and
        // when there are none the method returns null, not an empty list.
        SdCardFileHelper.getAccountContent(context, "");
       List<Map<String, String>> list = AccountDao.getInstance(context).getAllAccounts();
        if (list != null && list.size() > 0) {
            return list;
        }
        return null;
    }

    public static void saveLoginRecord(Context context, String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            // Updating an existing username keeps one row per user; either way the save time
            // resets to now.
            if(AccountDao.getInstance(context).hasAccount(username)){
                AccountDao.getInstance(context).updateAccount(username, ByteEncoder.encode(password.getBytes()), new Date().getTime() + "");
            }else{
                AccountDao.getInstance(context).insertAccount(username, ByteEncoder.encode(password.getBytes()), new Date().getTime() + "");
            }
            SdCardFileHelper.saveTimedContent(context, username, password, new Date().getTime() + "");
        }
    }

    public static boolean deleteLoginRecord(Context context, String key) {
        if (!TextUtils.isEmpty(key)) {
            // True by default, so a key with no row counts as deleted; with a row, success needs
            // exactly one row removed. The sdcard copy is cleared either way.
            boolean fromDB = true;
            if(AccountDao.getInstance(context).hasAccount(key)){
                fromDB = (AccountDao.getInstance(context).deleteAccount(key)==1);
            }
            SdCardFileHelper.clearAccountContent(context, key);
            return fromDB;
        }
        return false;
    }

    public static String getLastLoginUserId(Context context) {
        return PrefsUtils.getString(context, "LastLoginUserId", "");
    }

    public static String loadPassword(Context context, String username) {
        String timeString  = getStoredTime(context, username);
        // 28*24*3600 is 2,419,200 seconds; a save 3 days ago gives 259,200 s, so the password is
        // decoded. An empty username gives time 0, so the expired branch runs.
        long time = new Date().getTime() - Long.parseLong(timeString);
        // 28天内有效
        if(time/1000 < 28*24*3600l){
            String encoded = "";
            if (!TextUtils.isEmpty(username)) {
                encoded = AccountDao.getInstance(context).getPwd(username);
            }
            try {
                byte[] decoded = ByteEncoder.decode(encoded);
                return new String(decoded);
            } catch (Base64DecodingException e) {
                e.printStackTrace();
                return "";
            }
        }else{
            // Blanks the password but keeps the old time, so later calls expire again until a new
            // save.
            AccountDao.getInstance(context).updateAccount(username, "", timeString);
            return "";
        }
    }

    public static void saveLastLogin(Context context, String username, String password) {
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            PrefsUtils.putString(context, "LastLoginAccount", username);
            PrefsUtils.putString(context, "LastLoginPassword", password);
            PrefsUtils.putString(context, "LastLoginTime", new Date().getTime() + "");
        }
    }

    public static int getLoginSuccessFlag(Context context) {
        return PrefsUtils.getInt(context, "LoginSuccessFlag", 0);
    }

    public static String getStoredTime(Context context, String username) {
        return TextUtils.isEmpty(username) ? "0" : AccountDao.getInstance(context).getTime(username);
    }

    public static void saveLoginSuccess(Context context, String loginType, String nickname) {
        if (TextUtils.isEmpty(loginType)) {
            return;
        }
        // loginType must be a decimal integer string or parseInt throws.
        PrefsUtils.putInt(context, "LoginSuccessFlag", Integer.parseInt(loginType));
        PrefsUtils.putString(context, "LastLoginNickname", nickname);
    }

    public static String getLastLoginNickname(Context context) {
        return PrefsUtils.getString(context, "LastLoginNickname", "");
    }

    public static void saveLastUserId(Context context, String userid) {
        if (TextUtils.isEmpty(userid)) {
            return;
        }
        PrefsUtils.putString(context, "LastLoginUserId", userid);
    }

    public static String getLastLoginAccount(Context context) {
        return PrefsUtils.getString(context, "LastLoginAccount", "");
    }

    public static String getLastLoginPassword(Context context) {
        String string = getLastLoginTime(context);

        // With no saved LastLoginTime the default is now, so elapsed is near zero and the saved
        // password or empty string is returned.
        long time = new Date().getTime() - Long.parseLong(string);
        if(time/1000 < 28*24*3600l){
            return PrefsUtils.getString(context, "LastLoginPassword", "");
        }else{
            PrefsUtils.putString(context, "LastLoginPassword", "");
            return "";
        }
    }

    public static String getLastLoginTime(Context context) {
        return PrefsUtils.getString(context, "LastLoginTime", new Date().getTime() + "");
    }

}
