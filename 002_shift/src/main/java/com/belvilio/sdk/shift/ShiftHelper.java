package com.belvilio.sdk.shift;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.config.GameDirectories;
import com.belvilio.sdk.storage.AppDataHelper;
import com.belvilio.sdk.storage.AppFileHelper;
import com.belvilio.sdk.utils.PermissionUtils;
import com.belvilio.sdk.utils.ResourceNames;
import com.belvilio.sdk.utils.SpUtils;
import com.belvilio.sdk.utils.base.Logger;

import java.io.File;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Set;

public class ShiftHelper {
	private static final String TAG = "ShiftHelper";

	public static void performShift(Context context) {
		// 平滑升级：guest账号，account账号，google订单
		boolean isShiftComplete = SpUtils.getBoolean(context, "Shift_Task_Complete", false);
		if (!isShiftComplete) {

			Logger.debug(TAG, "Start deal shift task");
			// sd卡的路径设置
			String gamePackageName = context.getPackageName();
			if (!TextUtils.isEmpty(gamePackageName)) {
				ShiftSdCardFileHelper.gameDirectory = ShiftSdCardFileHelper.sdkDirectory
						.replace("com.belvilio.sdk", gamePackageName);
			}

			Logger.info(TAG, "ShiftSdCardFileHelper.SDCARD_GAME_DIRECTORY -> "
					+ ShiftSdCardFileHelper.gameDirectory);
			Logger.info(TAG, "ShiftSdCardFileHelper.SDCARD_SDK_DIRECTORY -> "
					+ ShiftSdCardFileHelper.sdkDirectory);
			boolean isShiftGuestOpenid = migrateAppGuestOpenid(context);
			boolean isShiftSdCardGuestOpenid = migrateSdCardGuestOpenid(context);
			boolean isShiftAccountInfo = migrateAccountInfo(context);
			boolean isShiftGPOrder = migrateGoogleOrders(context);
			Logger.info(TAG, "deal shift task is1:" + isShiftGuestOpenid + " is2:" + isShiftSdCardGuestOpenid
			                + " is3:" + isShiftAccountInfo + " is4:" + isShiftGPOrder);
			//如果因为权限原因平滑升级失败，则保证下次能继续平滑升级
			if (PermissionUtils.hasStoragePermission(context)) {
				SpUtils.putBoolean(context, "Shift_Task_Complete", isShiftGuestOpenid && isShiftSdCardGuestOpenid
						&& isShiftAccountInfo && isShiftGPOrder);
			} else {
				Logger.error(TAG, "no permission external ~");
			}
		} else {
			Logger.info(TAG, "Over deal shift task");
		}
	}

	// 将App的游客平滑升级
	private static boolean migrateAppGuestOpenid(Context context) {
		boolean isShiftSucc = true;
		String openid = AppDataHelper.getValue(context, "sdk_guest_openid");

		if (TextUtils.isEmpty(openid)) {
			// File内容为空,实现平滑升级
			openid = ShiftAppFileHelper.readGuestOpenid(context, "sdk_guest_openid");
			if (TextUtils.isEmpty(openid)) {
				Logger.info(TAG, "GuestOpenidOfAppFile is empty, so return true");

			} else {
				isShiftSucc = AppDataHelper.putValue(context, "sdk_guest_openid", openid);
			}
		} else {
			Logger.info(TAG, "target GuestOpenidOfAppFile exist, so return true");
		}
		return isShiftSucc;

	}

	// 将sd卡的游客平滑升级
	private static boolean migrateSdCardGuestOpenid(Context context) {
		boolean isShiftSucc = true;
		String openid = AppFileHelper.readValue(context, "sdk_guest_openid");

		if (TextUtils.isEmpty(openid)) {
			// File内容为空,实现平滑升级
			openid = ShiftSdCardFileHelper.readSdCardGuestOpenid(context, "sdk_guest_openid");
			if (TextUtils.isEmpty(openid)) {
				Logger.info(TAG, "GuestOpenidOfSdCardFile is empty");

			} else {
				isShiftSucc = AppFileHelper.writeValue(context, "sdk_guest_openid", openid);
			}
		} else {
			Logger.info(TAG, "target GuestOpenidOfSdCardFile exist, so return true");
		}
		return isShiftSucc;

	}

	/**
	 * 将多个账户平滑升级
	 */
	private static boolean migrateAccountInfo(Context context) {

		boolean isShiftSucc = true;
		File f = new File(GameDirectories.dataDirectory,
				ResourceNames.resolve("sdk_accountinfo"));
		if (f.exists() && f.isDirectory()) {
			Logger.info(TAG, "target AccountInfo DirFile exist, so return true " + f.getName());
		} else {
			HashMap<String, String> allAccountContent = ShiftSdCardFileHelper.readAllAccountInfo(context);
			if (allAccountContent != null && allAccountContent.size() > 0) {
				String uOpenid;
				String fileContent;
				Set<String> accountKeySet = allAccountContent.keySet();
				Logger.debug(TAG, "shift allAccountContent.size() = "
						+ allAccountContent.size());
				for (Iterator<String> keyIterator = accountKeySet.iterator(); keyIterator
						.hasNext();) {
					uOpenid = keyIterator.next();
					fileContent = allAccountContent.get(uOpenid);
					if (!TextUtils.isEmpty(fileContent)) {
						File tempFile = new File(f, uOpenid);
						if (!tempFile.exists()) {
							// 执行对应的存文件操作
							boolean tempShiftSucc = AppFileHelper.writeFile(context, tempFile, fileContent);
							Logger.debug(TAG, "shift allAccountContent fileName = " + uOpenid + " " + tempShiftSucc);
							isShiftSucc = isShiftSucc ? tempShiftSucc : isShiftSucc;
						}
					}
				}
			} else {
				Logger.info(TAG, "AccountInfo DirFile is no exist");
			}
		}
		return isShiftSucc;

	}

	/**
	 * 将多个谷歌订单进行平滑升级
	 */
	private static boolean migrateGoogleOrders(Context context) {
		boolean isShiftSucc = true;
		if (AppFileHelper.getGoogleOrderFile(context) == null) {
			HashMap<String, String> allGoogleOrder = ShiftSdCardFileHelper
					.readAllGoogleOrders(context);
			if (allGoogleOrder != null && allGoogleOrder.size() > 0) {
				String orderId;
				String orderContent;
				Set<String> googleOrderKeySet = allGoogleOrder.keySet();
				Logger.debug(TAG, "shift allGoogleOrder.size() = "
						+ allGoogleOrder.size());
				for (Iterator<String> providerKeyIterator = googleOrderKeySet
						.iterator(); providerKeyIterator.hasNext();) {
					orderId = providerKeyIterator.next();
					orderContent = allGoogleOrder.get(orderId);
					if (!TextUtils.isEmpty(orderContent)) {
						// 存文件
						boolean tempIsShiftSucc = AppFileHelper.saveGoogleOrder(context, orderId, orderContent);
						Logger.debug(TAG, "shift allGoogleOrder orderId = " + orderId + " " + tempIsShiftSucc);

						isShiftSucc = isShiftSucc ? tempIsShiftSucc : isShiftSucc;
					}
				}
			} else {
				Logger.info(TAG, "GoogleOrderFile is no exist");
			}
		} else {
			Logger.info(TAG, "target GoogleOrderFile exist, so return true");
		}
		return isShiftSucc;
	}
}
