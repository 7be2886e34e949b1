package com.belvilio.sdk.shift;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.PermissionUtils;
import com.belvilio.sdk.util.Logger;
import com.belvilio.sdk.util.StreamUtils;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

public class ShiftSdCardFileHelper {

    private final static String LOG_TAG = "ShiftSdCardFileHelper";


    public static String readSdCardFile(Context context, String keyName) {
        String result = "";
        if (context == null) {
            return result;
        }

        if (!TextUtils.isEmpty(keyName)) {
            String cacheKey = "unlock_" + keyName;
            if (PermissionUtils.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
                File targetFile = new File(ShiftHelper.sdkDirectory, DigestUtils.md5String(cacheKey));
                if (targetFile.exists() && targetFile.isFile()) {
                    FileInputStream fileInputStream = null;
                    try {
                        fileInputStream = new FileInputStream(targetFile);
                        String contentStr = "";
                        byte[] buffer = new byte[512];
                        int len = -1;
                        while ((len = fileInputStream.read(buffer)) > -1) {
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

    private static String encryptContent(String contentStr) {
        if (TextUtils.isEmpty(contentStr)) {
            return null;
        }

        AesCipher aesCipher = new AesCipher();
        return aesCipher.encrypt(contentStr);
    }

    private static String decryptContent(String enenryContentStr) {
        if (TextUtils.isEmpty(enenryContentStr)) {
            return null;
        }

        AesCipher aesCipher = new AesCipher();
        return aesCipher.decrypt(enenryContentStr);
    }

    public static HashMap<String, String> readAllAccounts(Context context) {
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
                        if (!TextUtils.isEmpty(contentStr)) {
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
        if (PermissionUtils.hasWriteStoragePermission(context) && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            String cacheKey = DigestUtils.md5String("unlock_" + SdkConstants.googleOrderKey);
            if (!TextUtils.isEmpty(orderId)) {
                cacheKey += File.separator + encryptContent(orderId).replace('/', '_');
            }
            File targetFile = new File(ShiftHelper.gameDirectory, cacheKey);
            if (targetFile.exists() && targetFile.isDirectory()) {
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
        if (TextUtils.isEmpty(contentStr)) {
            return "";
        }

        String orderContent = decryptContent(contentStr);
        Logger.verbose(LOG_TAG, "getGoogleOrder -> UNLOCK_ORDER_ID = " + orderId + " GOOGLE_ORDER_CONTENT = " + orderContent);
        return orderContent;
    }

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

                for (File file : files) {
                    String orderId = decryptContent(file.getName().replace('_', '/'));
                    String content = readGoogleOrder(context, orderId);
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    orders.put(orderId, content);
                }

                if (orders.size() > 0) {
                    return orders;
                }
            }
        }
        return null;
    }

}
