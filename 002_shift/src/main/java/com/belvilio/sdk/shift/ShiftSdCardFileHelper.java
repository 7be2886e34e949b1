package com.belvilio.sdk.shift;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belvilio.sdk.utils.PermissionUtils;
import com.belvilio.sdk.utils.ResourceNames;
import com.belvilio.sdk.utils.base.IoUtils;
import com.belvilio.sdk.utils.base.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.util.HashMap;

/**
 * sd卡文件的相关操作工具类
 * 
 */
public class ShiftSdCardFileHelper {
	private static final String TAG = "ShiftSdCardFileHelper";

	private final static String rootDirectory = Environment
	                .getExternalStorageDirectory().getAbsolutePath()
	                + File.separator
	                + "Android"
	                + File.separator
	                + "unlock"
	                + File.separator;

	// 下面路径在ShiftHelper中有设置（从游戏包名）
	public final static String sdkDirectory = rootDirectory
	                + "com.belvilio.sdk" + File.separator;
	public static String gameDirectory = rootDirectory
	                + "com.belvilio.game"
	                + File.separator;

	public static String readSdCardGuestOpenid(Context context, String key) {
		String value = "";
		if (context != null && !TextUtils.isEmpty(key)) {
			// 判断是否有sd卡权限
			boolean isPermission = PermissionUtils.hasStoragePermission(context);
			if (isPermission && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				// 文件名
				String dirName = ResourceNames.resolve(key);
				File f = new File(sdkDirectory, dirName);
				if (f.exists() && f.isFile()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(f);
						int buffSize = 512;
						byte[] buffer = new byte[buffSize];
						int numberRead = 0;

						while ((numberRead = fis.read(buffer)) > -1) {
							value = value + new String(buffer, 0, numberRead, "utf-8");
						}

					} catch (Exception ex) {
						ex.printStackTrace();
					} finally {
						IoUtils.closeQuietly(fis);
					}
				}
			}

			if (TextUtils.isEmpty(value)) {
				value = "";
			} else {
				value = decryptString(value);
			}
		}
		return value;
	}

	// 对字符串进行加密
	private static String encryptFileName(String fileName) {
		return TextUtils.isEmpty(fileName) ? null : new AesCipher(
		                ).encryptString(fileName);
	}

	/**
	 * 读取多个账号信息
	 */
	public static HashMap<String, String> readAllAccountInfo(Context context) {

		HashMap<String, String> allAccountContent = null;
		if (context != null) {
			allAccountContent = new HashMap<String, String>();
			boolean isPermission = PermissionUtils.hasStoragePermission(context);
			if (isPermission) {
				if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
					File f = new File(sdkDirectory,
					                ResourceNames
							                .resolve("unlock_sdk_accountinfo"));
					if (f.exists() && f.isDirectory()) {
						File[] temps = f.listFiles();
						String fileName;
						String value;

						FileInputStream fis;
						for (File temp : temps) {
							if (temp.isFile()) {
								fis = null;
								value = "";
								try {
									fis = new FileInputStream(temp);

									int buffSize = 512;
									byte[] decBuf = new byte[buffSize];
									int numberRead = 0;
									while ((numberRead = fis.read(decBuf)) > -1) {
										String tempStr = new String(decBuf, 0, numberRead, "utf-8");
										value = value + tempStr;
									}

								} catch (Exception ex) {
									ex.printStackTrace();
								} finally {
									IoUtils.closeQuietly(fis);
								}
								if (!TextUtils.isEmpty(value)) {
									// 文件名不用解密
									fileName = temp.getName();
									allAccountContent.put(fileName, decryptString(value));
								}
							}
						}
					}
				}
			} else {
				Logger.errorWithFlag(TAG, "getAllAccountContent Is No Permission", true);
			}
		}
		return allAccountContent;
	}

	/**
	 * 读取谷歌的订单号
	 */
	public static String readGoogleOrder(Context context, String orderId) {
		String value = "";
		if (context == null) {
			return value;
		}
		// 判断是否有sd卡权限
		boolean isPermission = PermissionUtils.hasStoragePermission(context);
		if (isPermission && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			String dirName = ResourceNames
					.resolve("unlock_sdk_googleorder");
			// 文件名
			if (!TextUtils.isEmpty(orderId)) {
				// 加密，并将其中的'/'替换为'_'
				dirName = dirName + File.separator + encryptFileName(orderId).replace('/', '_');
			}
			File f = new File(gameDirectory, dirName);
			if (f.exists() && f.isDirectory()) {
				// 文件不应该是夹,这里应该有错误的log打印
			} else if (f.exists() && f.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(f);
					int buffSize = 512;
					byte[] buffer = new byte[buffSize];
					int numberRead = 0;

					while ((numberRead = fis.read(buffer)) > -1) {
						value = value + new String(buffer, 0, numberRead, "utf-8");
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				} finally {
					IoUtils.closeQuietly(fis);
				}
			}
		}
		if (TextUtils.isEmpty(value)) {
			value = "";
		} else {
			// 解密
			value = decryptString(value);
			Logger.warn(TAG, "getGoogleOrder -> UNLOCK_ORDER_ID = "
			                + orderId + " GOOGLE_ORDER_CONTENT = " + value);
		}
		return value;
	}

	// 对字符串进行解密
	private static String decryptString(String src) {
		return TextUtils.isEmpty(src) ? null : new AesCipher().decryptString(src);
	}

	/**
	 * 读取多个谷歌订单
	 */
	public static HashMap<String, String> readAllGoogleOrders(Context context) {

		HashMap<String, String> allGoogleOrder = null;
		if (context != null) {
			boolean isPermission = PermissionUtils.hasStoragePermission(context);
			if (isPermission && Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
				String dirName = ResourceNames
						.resolve("unlock_sdk_googleorder");
				File f = new File(gameDirectory, dirName);
				if (f.exists() && f.isDirectory()) {
					File[] temps = f.listFiles();
					allGoogleOrder = new HashMap<String, String>();
					String orderId;
					String orderContent;
					// 进行解密
					for (File temp : temps) {
						// 将当前文件的名字作为key，因上面存文件名时做了'/'替换（原来是base64编码后的字符串），这里要解码就必须要把'_'重新替换
						String fileName = temp.getName();
						orderId = fileName.replace('_', '/');
						// 解码
						orderId = decryptString(orderId);
						orderContent = readGoogleOrder(context, orderId);
						if (!TextUtils.isEmpty(orderContent)) {
							allGoogleOrder.put(orderId, orderContent);
						}
					}
					// 避免存入空值
					if (allGoogleOrder != null && allGoogleOrder.size() <= 0) {
						allGoogleOrder = null;
					}
				}
			}
		}
		return allGoogleOrder;
	}
}
