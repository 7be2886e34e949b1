/*
 * Reads the old SDK data from external storage for ShiftHelper: single values and account files
 * under ShiftHelper.sdkDirectory, and order files under ShiftHelper.gameDirectory. Every read
 * requires write-storage permission and mounted media. Each read collects the file text in
 * 512-byte chunks and decrypts it with a new AesCipher. Absent data comes back as an empty string
 * or null rather than an exception, and ShiftHelper treats both as nothing to move.
 */
package com.belvilio.sdk.shift;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.PermissionUtils;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * sd卡文件的相关操作工具类
 * 
 */
public class ShiftSdCardFileHelper {

    private final static String LOG_TAG = "ShiftSdCardFileHelper";


    /**
     * Returns "" when the context, key, permission, media or file is missing. Returns null when
     * the file exists but decryption fails.
     */
    public static String readSdCardFile(Context context, String keyName) {
        String result = "";
        if (context == null) {
            return result;
        }

        if (!TextUtils.isEmpty(keyName)) {
            String cacheKey = "unlock_" + keyName;
            // 判断是否有sd卡权限
            if (PermissionUtils.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                // The file is named by DigestUtils.md5String of "unlock_" plus the key, the same
                // naming AccountFileReader uses for internal files.
                File targetFile = new File(ShiftHelper.sdkDirectory, DigestUtils.md5String(cacheKey));
                if (targetFile.exists() && targetFile.isFile()) {
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(targetFile);
                        String contentStr = "";
                        byte[] buffer = new byte[512];
                        int len = -1;
                        while ((len = fileInputStream.read(buffer)) > -1) {
                            // The file holds Base64 text from AesCipher.encrypt, and decryption
                            // needs the complete text, so all chunks are joined first.
                            contentStr += new String(buffer, 0, len, "utf-8");
                        }
                        if (!TextUtils.isEmpty(contentStr)) {
                            result = decryptContent(contentStr);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        StreamUtils.closeQuietly(fileInputStream);
                    }
                }
            }
        }
        return result;
    }

    // 对字符串进行加密
    private static String encryptContent(String contentStr) {
        // Turns an order id into a file name; an empty id gives null.
        if (TextUtils.isEmpty(contentStr)) {
            return null;
        }

        AesCipher aesCipher = new AesCipher();
        return aesCipher.encrypt(contentStr);
    }

    // 对字符串进行解密
    private static String decryptContent(String enenryContentStr) {
        if (TextUtils.isEmpty(enenryContentStr)) {
            return null;
        }

        AesCipher aesCipher = new AesCipher();
        return aesCipher.decrypt(enenryContentStr);
    }

    /**
     * 读取多个账号信息
     */
    public static HashMap<String, String> readAllAccounts(Context context) {
        // Returns null only for a null context. Missing permission or media, or a missing
        // directory, gives an empty map, which ShiftHelper handles the same as null.
        if (context == null) {
            return null;
        }

        HashMap<String, String> resultMap = new HashMap<>();

        if (PermissionUtils.hasWriteStoragePermission(context)) {
            if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File directory = new File(ShiftHelper.sdkDirectory, DigestUtils.md5String("unlock_" + SdkConstants.accountInfoKey));
                if (directory.exists() && directory.isDirectory()) {
                    File[] files = directory.listFiles();
                    for (File file : files) {
                        String contentStr = "";
                        if (file.isFile()) {
                            FileInputStream fileInputStream = null;
                            try {
                                fileInputStream = new FileInputStream(file);
                                byte[] buffer = new byte[512];
                                int len = -1;
                                while ((len = fileInputStream.read(buffer)) > -1) {
                                    contentStr += new String(buffer, 0, len, "utf-8");
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            } finally {
                                StreamUtils.closeQuietly(fileInputStream);
                            }
                        }
                        // Files that are empty, unreadable or not regular files are left out. A
                        // file whose content fails to decrypt is still added, with a null value,
                        // and shiftAccountInfo then skips it as empty.
                        if (!TextUtils.isEmpty(contentStr)) {
                            // 文件名不用解密
                            resultMap.put(file.getName(), decryptContent(contentStr));
                        }
                    }
                }
            }
        } else {
            Logger.error(LOG_TAG, "getAllAccountContent Is No Permission", true);
        }
        return resultMap;
    }

    /**
     * 获取谷歌订单
     */
    public static String readGoogleOrder(Context context, String orderId) {
        if (context == null) {
            return "";
        }

        String contentStr = "";
        // 判断是否有sd卡权限
        if (PermissionUtils.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String cacheKey = DigestUtils.md5String("unlock_" + SdkConstants.googleOrderKey);
            // '/' is a path separator and would split the Base64 name into subdirectories, so it
            // is replaced; readAllGoogleOrders reverses this. With an empty orderId the path is
            // the order directory itself, and the next check returns "" for it.
            if (!TextUtils.isEmpty(orderId)) {
                // 加密，并将其中的'/'替换为'_'
                cacheKey += File.separator + encryptContent(orderId).replace('/', '_');
            }
            File targetFile = new File(ShiftHelper.gameDirectory, cacheKey);
            if (targetFile.exists() && targetFile.isDirectory()) {
                // 文件不应该是夹,这里应该有错误的log打印
                return "";
            }
            if (targetFile.exists() && targetFile.isFile()) {
                FileInputStream fileInputStream = null;
                try {
                    fileInputStream = new FileInputStream(targetFile);
                    byte[] buffer = new byte[512];
                    int len = -1;
                    while ((len = fileInputStream.read(buffer)) > -1) {
                        contentStr += new String(buffer, 0, len, "utf-8");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    StreamUtils.closeQuietly(fileInputStream);
                }
            }
        }
        // Any missing piece gives "". The decrypted result can still be null if decryption fails.
        if (TextUtils.isEmpty(contentStr)) {
            return "";
        }

        String orderContent = decryptContent(contentStr);
        Logger.verbose(LOG_TAG, "getGoogleOrder -> UNLOCK_ORDER_ID = " + orderId + " GOOGLE_ORDER_CONTENT = " + orderContent);
        return orderContent;
    }

    /**
     * 读取多个谷歌订单
     */
    public static HashMap<String, String> readAllGoogleOrders(Context context) {
        if (context == null) {
            return null;
        }

        if (PermissionUtils.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String cacheKey = "unlock_" + SdkConstants.googleOrderKey;
            File directory = new File(ShiftHelper.gameDirectory, DigestUtils.md5String(cacheKey));
            if (directory.exists() && directory.isDirectory()) {
                File[] files = directory.listFiles();

                HashMap<String, String> orders = new HashMap<>();

                // 进行解密
                for (File file : files) {
                    // 将当前文件的名字作为key，因上面存文件名时做了'/'替换（原来是base64编码后的字符串），这里要解码就必须要把'_'重新替换
                    String orderId = decryptContent(file.getName().replace('_', '/'));
                    // Each file name is decoded back to the order id, and readGoogleOrder
                    // re-encrypts that id to find the file. An entry is kept only if this round
                    // trip finds the same file and the file has content.
                    String content = readGoogleOrder(context, orderId);
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    orders.put(orderId, content);
                }

                // 避免存入空值
                if (orders.size() > 0) {
                    return orders;
                }
            }
        }
        return null;
    }

}
