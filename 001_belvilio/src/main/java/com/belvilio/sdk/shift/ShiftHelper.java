/*
 * Runs a one-time move of the stored guest id, account files and order records from the SDK's
 * shared locations into the locations the current game uses. runShiftTask first points
 * gameDirectory at this app's package, then runs four independent shift steps. Each step reads its
 * target first and copies from the old location only when the target is empty. A preference flag
 * records success, so a completed move is skipped on later launches and a partial one is retried.
 */
package com.belvilio.sdk.shift;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.config2.FileStore;
import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.PermissionUtils;
import com.belvilio.sdk.util.PrefsUtils;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Set;

public class ShiftHelper {

    public final static String LOG_TAG = "ShiftHelper";

    // 生成文件的密钥
    public static final String sdkFileKey = DigestUtils.md5String("unlock_game_sdk");

    public static final String sdCardBaseDir = SdkConstants.externalRootDir + "unlock" + File.separator;

    public static final String sdkDirectory = sdCardBaseDir + "com.belvilio.sdk" + File.separator;

    // 下面路径在runShiftTask中有设置（从游戏包名）
    public static String gameDirectory = sdCardBaseDir + "com.belvilio.game" + File.separator;

    public static String sdkPackageName = "com.belvilio.sdk";

    /**
     * Three branches: the SDK's own package skips the move entirely, a set Shift_Task_Complete
     * flag skips it, and otherwise all four steps run.
     */
    public static void runShiftTask(Context context) {
        // 平滑升级：guest账号，account账号，google订单
        if (SdkConstants.gamePackage.equals(sdkPackageName)) {
            Logger.debug(LOG_TAG, "Stop deal shift task");
        } else if (!PrefsUtils.getBoolean(context, "Shift_Task_Complete", false)) {
            Logger.info(LOG_TAG, "Start deal shift task");

            // sd卡的路径设置
            String packageName = context.getPackageName();
            if (!TextUtils.isEmpty(packageName)) {
                // Literal text replacement. With package "a.b.game",
                // ".../unlock/com.belvilio.sdk/" becomes ".../unlock/a.b.game/". An empty package
                // name keeps the default.
                gameDirectory = sdkDirectory.replace(sdkPackageName, packageName);
            }
            Logger.debug(LOG_TAG, "ShiftHelper.SDCARD_GAME_DIRECTORY -> " + gameDirectory);
            Logger.debug(LOG_TAG, "ShiftHelper.SDCARD_SDK_DIRECTORY -> " + sdkDirectory);

            // Each result is stored before the results are combined, so every step runs even after
            // an earlier one fails.
            boolean isShiftGuestOpenid = shiftGuestOpenid(context);
            boolean isShiftSdCardGuestOpenid = shiftGuestOpenidSdCard(context);
            boolean isShiftAccountInfo = shiftAccountInfo(context);
            boolean isShiftGoogleOrders = shiftGoogleOrders(context);

            Logger.debug(LOG_TAG, "deal shift task is1:" + isShiftGuestOpenid + " is2:" + isShiftSdCardGuestOpenid + " is3:" + isShiftAccountInfo + " is4:" + isShiftGoogleOrders);

            //如果因为权限原因平滑升级失败，则保证下次能继续平滑升级
            if (PermissionUtils.hasWriteStoragePermission(context)) {
                // The flag is the AND of all four steps, so any failure leaves it false and the
                // task runs again on the next launch. Steps that already finished return true
                // then, because their targets are filled. Without write permission nothing is
                // stored, so the task also repeats.
                PrefsUtils.putBoolean(context, "Shift_Task_Complete", isShiftGuestOpenid && isShiftSdCardGuestOpenid && isShiftAccountInfo && isShiftGoogleOrders);
            } else {
                Logger.error(LOG_TAG, "no permission external ~");
            }
        } else {
            Logger.debug(LOG_TAG, "Over deal shift task");
        }
    }

    /**
     * 转移应用内部文件中的游客登录ID
     */
    private static boolean shiftGuestOpenid(Context context) {
        // Returns false only when a copy is attempted and the write fails. An existing target or
        // an empty source both count as success.
        String temp = FileStore.readEncryptedFile(context, SdkConstants.guestOpenIdKey);
        if (TextUtils.isEmpty(temp)) {
            // File内容为空,实现平滑升级
            temp = AccountFileReader.readEncryptedFile(context, SdkConstants.guestOpenIdKey);
            if (!TextUtils.isEmpty(temp)) {
                return FileStore.writeEncryptedFile(context, SdkConstants.guestOpenIdKey, temp);
            }
            Logger.debug(LOG_TAG, "GuestOpenidOfAppFile is empty, so return true");
        } else {
            Logger.debug(LOG_TAG, "target GuestOpenidOfAppFile exist, so return true");
        }
        return true;
    }

    /**
     * 转移外部SD卡中的游客登录ID
     */
    private static boolean shiftGuestOpenidSdCard(Context context) {
        // Same pattern as shiftGuestOpenid, but between SD card locations: the old SDK directory
        // is read and SdCardFileHelper writes the new copy.
        String temp = SdCardFileHelper.readContent(context, SdkConstants.guestOpenIdKey);
        if (TextUtils.isEmpty(temp)) {
            // File内容为空,实现平滑升级
            temp = ShiftSdCardFileHelper.readSdCardFile(context, SdkConstants.guestOpenIdKey);
            if (!TextUtils.isEmpty(temp)) {
                return SdCardFileHelper.saveContent(context, SdkConstants.guestOpenIdKey, temp);
            }
            Logger.debug(LOG_TAG, "GuestOpenidOfSdCardFile is empty");
        } else {
            Logger.debug(LOG_TAG, "target GuestOpenidOfSdCardFile exist, so return true");
        }
        return true;
    }

    /**
     * 将多个账户平滑升级
     */
    private static boolean shiftAccountInfo(Context context) {
        boolean shiftResult = true;
        // The target directory is named from the bare accountInfoKey, while readAllAccounts looks
        // for "unlock_" plus the key. If the target directory already exists, no account is
        // copied.
        File file = new File(SdkConstants.sdkDir, DigestUtils.md5String(SdkConstants.accountInfoKey));
        if (file.exists() && file.isDirectory()) {
            Logger.debug(LOG_TAG, "target AccountInfo DirFile exist, so return true " + file.getName());
        } else {
            HashMap<String, String> allAccountContent = ShiftSdCardFileHelper.readAllAccounts(context);
            if (allAccountContent == null || allAccountContent.size() <= 0) {
                Logger.debug(LOG_TAG, "AccountInfo DirFile is no exist");
            } else {
                Set<String> keySet = allAccountContent.keySet();
                Logger.info(LOG_TAG, "shift allAccountContent.size() = " + allAccountContent.size());

                for (String fileName : keySet) {
                    String content = allAccountContent.get(fileName);
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    // Files already in the target are kept, so a retry never overwrites accounts
                    // written earlier.
                    File targetFile = new File(file, fileName);
                    if (targetFile.exists()) {
                        continue;
                    }

                    // 执行对应的存文件操作
                    boolean writeEncodedFile = SdCardFileHelper.writeEncodedFile(context, targetFile, content);
                    Logger.info(LOG_TAG, "shift allAccountContent fileName = " + fileName + " " + writeEncodedFile);
                    // Once any write fails, the result stays false, but later accounts are still
                    // written.
                    if (shiftResult) {
                        shiftResult &= writeEncodedFile;
                    }
                }
            }
        }
        return shiftResult;
    }

    /**
     * 迁移sdcard里面的谷歌订单数据
     */
    private static boolean shiftGoogleOrders(Context context) {
        boolean shiftResult = true;
        HashMap<String, String> allGoogleOrders = SdCardFileHelper.getAllGoogleOrders(context);
        // Only a null result from the new store triggers copying. Any non-null map, even an empty
        // one, counts as already moved.
        if (allGoogleOrders == null) {
            // Reads from ShiftHelper.gameDirectory, which runShiftTask set earlier.
            allGoogleOrders = ShiftSdCardFileHelper.readAllGoogleOrders(context);
            if (allGoogleOrders == null || allGoogleOrders.size() <= 0) {
                Logger.debug(LOG_TAG, "GoogleOrderFile is no exist");
            } else {
                Set<String> keySet = allGoogleOrders.keySet();
                Logger.info(LOG_TAG, "shift allGoogleOrder.size() = " + allGoogleOrders.size());

                for (String orderId : keySet) {
                    String content = allGoogleOrders.get(orderId);
                    if (TextUtils.isEmpty(content)) {
                        continue;
                    }
                    // 存文件
                    boolean saveGoogleOrder = SdCardFileHelper.saveGoogleOrder(context, orderId, content);
                    Logger.info(LOG_TAG, "shift allGoogleOrder orderId = " + orderId + " " + saveGoogleOrder);
                    // Same accumulation as for accounts: one failed save makes the step false, and
                    // the remaining orders are still saved.
                    if (shiftResult) {
                        shiftResult &= saveGoogleOrder;
                    }
                }
            }
        } else {
            Logger.debug(LOG_TAG, "target GoogleOrderFile exist, so return true");
        }
        return shiftResult;
    }

}
