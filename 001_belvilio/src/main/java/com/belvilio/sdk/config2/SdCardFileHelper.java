/*
 * Keeps small strings on external storage, passed through AesCipher's Base64 encryption, under
 * file names derived from DigestUtils.md5String or from the encrypted id. It serves three kinds of
 * record: generic key/value entries under SdkConstants.sdkDir, Google orders in one directory
 * under SdkConstants.extraDir, and per-account "time||account||pwd" records in one directory under
 * sdkDir. Every read, write and delete first needs write-storage permission and mounted media;
 * otherwise it returns "", null or false. Calling getAccountContent with no account id copies the
 * stored account records into AccountDao.
 */
package com.belvilio.sdk.config2;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.storage.AccountDao;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.ui2.StreamUtils;
import com.belvilio.sdk.util.AesCipher;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.PermissionUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.HashMap;

public class SdCardFileHelper {
	private static final String TAG = "SdCardFileHelper";

	/**
	 * Returns "" on null context, empty key, no permission or media, a missing file or an empty
	 * read; otherwise returns the decrypted text of the file that saveContent wrote for the same
	 * key.
	 */
	public static String readContent(Context context, String key) {
		String ret = "";
		if (context == null || TextUtils.isEmpty(key)) {
			return ret;
		}
		String currentFileContent = "";
		if (PermissionUtils.hasWriteStoragePermission(context)
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			String fileName = DigestUtils.md5String(key);
			File sdkDirFile = new File(SdkConstants.sdkDir, fileName);
			if (sdkDirFile != null && sdkDirFile.exists() && sdkDirFile.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(sdkDirFile);
					byte[] bytes = new byte[512];
					int readNum = -1;
					// The file is read in 512-byte chunks, and each chunk is decoded and appended
					// until read returns -1.
					while ((readNum = fis.read(bytes)) > -1) {
						currentFileContent += new String(bytes, 0, readNum, "utf-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(fis);
				}
			}
		}
		if (TextUtils.isEmpty(currentFileContent)) {
			return ret;
		}
		ret = decode(currentFileContent);
		return ret;
	}

	/**
	 * Deletes the file that saveContent made for the key; returns false if it did not exist or
	 * could not be removed.
	 */
	public static boolean clearContent(Context context, String key) {
		if (context == null) {
			return false;
		}
		if (TextUtils.isEmpty(key)) {
			return false;
		}
		Logger.log("clear content from sd card file called");
		if (PermissionUtils.hasWriteStoragePermission(context)&& Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
			try {
				File fileHandler = new File(SdkConstants.sdkDir, DigestUtils.md5String(key));
				if (fileHandler != null && fileHandler.exists()) {
					return fileHandler.delete();
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
		}
		return false;
	}

	/**
	 * Reverses the order file naming of saveGoogleOrder. Each file name has '_' turned back into
	 * '/' and is decrypted to get the order id, and the content is then loaded through
	 * getGoogleOrder. Returns null, not an empty map, when the directory is absent or no file
	 * gives content.
	 */
	public static HashMap<String, String> getAllGoogleOrders(Context context) {
		if (context == null) {
			return null;
		}
		if (!PermissionUtils.hasWriteStoragePermission(context)
				|| !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			return null;
		}
		String dirName = DigestUtils.md5String(SdkConstants.googleOrderKey);
		File extraDirFile = new File(SdkConstants.extraDir, dirName);
		if (extraDirFile == null || !extraDirFile.exists() || !extraDirFile.isDirectory()) {
			return null;
		}
		File[] files = extraDirFile.listFiles();
		HashMap<String, String> ret = new HashMap<String, String>();
		for (File f : files) {
			String orderId = f.getName().replace('_', '/');
			orderId = SdCardFileHelper.decode(orderId);
			// getGoogleOrder encrypts the id again to find the file, so an entry is found only if
			// encode(orderId) gives back this same file name.
			String oc = SdCardFileHelper.getGoogleOrder(context, orderId);
			if (!TextUtils.isEmpty(oc)) {
				ret.put(orderId, oc);
			}
		}
		if (ret.size() > 0) {
			return ret;
		}
		return null;
	}

	/**
	 * Writes the encrypted content to a file the caller chooses, creating parent directories if
	 * needed; FileOutputStream truncates any earlier content.
	 */
	public static boolean writeEncodedFile(Context context, File f, String content) {
		if (content == null || f == null) {
			return false;
		}
		if (TextUtils.isEmpty(content) || TextUtils.isEmpty(content)) {
			return false;
		}
		if (!PermissionUtils.hasWriteStoragePermission(context)
				|| !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			return false;
		}
		if (!f.exists()) {
			// mkdirs result is not checked; if the directory cannot be made, opening the stream
			// throws and the method returns false.
			f.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(f);
			fos.write(encode(content).getBytes("utf-8"));
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(fos);
		}
		return true;
	}

	/**
	 * Counterpart of readContent: the same hashed key gives the same file under sdkDir, which is
	 * overwritten.
	 */
	public static boolean saveContent(Context context, String key,
			String newContent) {
		if (newContent == null || TextUtils.isEmpty(key)) {
			return false;
		}
		if (TextUtils.isEmpty(newContent)) {
			return false;
		}
		if (!PermissionUtils.hasWriteStoragePermission(context)
				|| !Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			return false;
		}
		File fileHandler = new File(SdkConstants.sdkDir, DigestUtils.md5String(key));
		if (!fileHandler.exists()) {
			fileHandler.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileHandler);
			fos.write(encode(newContent).getBytes("utf-8"));
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(fos);
		}
		return true;
	}

	/**
	 * 存储google订单
	 */
	public static boolean saveGoogleOrder(Context context, String orderId,
			String googleOrderContent) {
		if (context == null) {
			return false;
		}
		if (TextUtils.isEmpty(orderId)) {
			return false;
		}
		if (!PermissionUtils.hasWriteStoragePermission(context)
				|| !Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return false;
		}
		// The encrypted order id becomes the file name, with '/' swapped for '_' so that a Base64
		// '/' cannot split the path. If googleOrderContent is empty, encode returns null and
		// getBytes throws inside the try, so the method returns false.
		String dirName = DigestUtils.md5String(SdkConstants.googleOrderKey) + File.separator + encode(orderId).replace('/', '_');
		File extraFile = new File(SdkConstants.extraDir, dirName);
		if(!extraFile.exists()) {
			extraFile.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(extraFile);
			fos.write(encode(googleOrderContent).getBytes("utf-8"));
			fos.flush();
			Logger.d(TAG, "saveGoogleOrder -> UNLOCK_ORDER_ID = " + orderId + " GOOGLE_ORDER_CONTENT = " + googleOrderContent);
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(fos);
		}
		return true;
	}

	/**
	 * 从sd文件中读取账号上次注册的信息
	 */
	public static String getAccountContent(Context context, String accountId) {
		if (context == null) {
			return "";
		}
		String currentFileContent = "";
		if (PermissionUtils.hasWriteStoragePermission(context)) {
			if (Environment.MEDIA_MOUNTED.equals(Environment
					.getExternalStorageState())) {
				String dirName = DigestUtils.md5String(SdkConstants.accountInfoKey);
				String fileName = dirName;
				if (!TextUtils.isEmpty(accountId)) {
					fileName = dirName + File.separator + DigestUtils.md5String(accountId);
				}
				File sdkDirFile = new File(SdkConstants.sdkDir, fileName);
				if(sdkDirFile != null && sdkDirFile.exists() && sdkDirFile.isDirectory()) {
					importLegacyFiles(context, sdkDirFile);
					return "";
				} else if (sdkDirFile != null && sdkDirFile.exists() && sdkDirFile.isFile()) {
					FileInputStream fis = null;
					try {
						fis = new FileInputStream(sdkDirFile);
						byte[] bytes = new byte[512];
						int readNum = -1;
						while ((readNum = fis.read(bytes)) > -1) {
							currentFileContent += new String(bytes, 0, readNum, "utf-8");
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						StreamUtils.closeQuietly(fis);
					}
				}
			}
		} else {
			Logger.e(TAG, "getAccountContent Is No Permission", true);
		}
		if (TextUtils.isEmpty(currentFileContent)) {
			return "";
		}
		String currentContent = decode(currentFileContent);
		return currentContent;
	}

	/**
	 * Parses each record as time||account[||pwd] and merges it into AccountDao. An existing
	 * account is updated only when the record's time is newer than the stored time and the record
	 * is under 28 days old (2,419,200 seconds); an unknown account is always inserted. A record
	 * older than 28 days is then rewritten with an empty password and its original time.
	 */
	private static void importLegacyFiles(Context context, File rootFile) {
		for (File fileHandler : rootFile.listFiles()) {
			String currentFileContent = "";
			if (fileHandler.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(fileHandler);
					byte[] bytes = new byte[512];
					int readNum = -1;
					while ((readNum = fis.read(bytes)) > -1) {
						currentFileContent += new String(bytes, 0, readNum, "utf-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(fis);
				}
			}

			if (!TextUtils.isEmpty(currentFileContent)) {
				String currentContent = decode(currentFileContent);
				// a file that does not decrypt to time||account[||pwd] is skipped
				if (currentContent == null || !currentContent.matches("(?s)\\d+\\|\\|.+")) {
					continue;
				}
				// A password-less record "t||id||" splits into two parts, since split drops
				// trailing empty strings, so accountPwd stays "".
				String[] tempArray = currentContent.split("\\|\\|");
				long currentTimeStemp = Long.parseLong(tempArray[0]);
				String accountId = tempArray[1];
				String accountPwd = "";
				if (tempArray.length == 3) {
					accountPwd = tempArray[2];
				}

                if (!TextUtils.isEmpty(accountId)) {
                    if (AccountDao.getInstance(context).hasAccount(accountId)) {
                        String accountTime = AccountDao.getInstance(context).getTime(accountId);
                        if (Long.parseLong(accountTime) < currentTimeStemp) {
                            // Ages are whole seconds from integer division. At exactly 2,419,200
                            // seconds neither this update nor the rewrite below runs.
                            if ((new Date().getTime() - currentTimeStemp) / 1000 < 28 * 24 * 3600) {
                                // 不超过28天的content
                                AccountDao.getInstance(context).updateAccount(accountId, ByteEncoder.encode(accountPwd.getBytes()), ""	+ currentTimeStemp);
                            }
                        }
                    } else {
                        // Insert happens whatever the record's age, so even an expired password is
                        // put into a new DAO entry before the file is cleared.
                        AccountDao.getInstance(context).insertAccount(accountId, ByteEncoder.encode(accountPwd.getBytes()), ""	+ currentTimeStemp);
                    }

                    Date currentDate = new Date();
                    long currentTimeStempOuter = currentDate.getTime() - currentTimeStemp;
                    if (currentTimeStempOuter / 1000 > 28 * 24 * 3600) {
                        // 超过28天的账号清空密码后重新写入
                        saveTimedContent(context, accountId, "", "" + currentTimeStemp);
                    }
                }

			}
		}
	}

	/**
	 *
	 * 保存用户注册信息到sd文件中
	 */
	public static boolean saveTimedContent(Context context, String accountId,
			String accountPwd, String time) {
		if (context == null || TextUtils.isEmpty(accountId)) {
			return false;
		}

		long currentTimeStemp = new Date().getTime();
		String currentContent = currentTimeStemp + "||" + accountId + "||"	+ accountPwd;

		if (!TextUtils.isEmpty(time)) {
			currentContent = time + "||" + accountId + "||"	+ accountPwd;
		}

		if (!PermissionUtils.hasWriteStoragePermission(context)
				|| !Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return false;
		}
		String dirName = DigestUtils.md5String(SdkConstants.accountInfoKey);
		String fileName = dirName + File.separator + DigestUtils.md5String(accountId);

		File fileHandler = new File(SdkConstants.sdkDir, fileName);
		if (!fileHandler.exists()) {
			fileHandler.getParentFile().mkdirs();
		}
		FileOutputStream fos = null;
		try {
			fos = new FileOutputStream(fileHandler);
			fos.write(encode(currentContent).getBytes("utf-8"));
			fos.flush();
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			StreamUtils.closeQuietly(fos);
		}
		return true;
	}

	/**
	 * 清除sd文件中全局的注册信息
	 */
	public static boolean clearAccountContent(Context context, String accountId) {
		if (context == null) {
			return false;
		}
		if (TextUtils.isEmpty(accountId)) {
			return false;
		}
		Logger.info(TAG, "clear content from sd card account = " + accountId);
		if (!PermissionUtils.hasWriteStoragePermission(context)
				|| !Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			return false;
		}
		try {
			String dirName = DigestUtils.md5String(SdkConstants.accountInfoKey);
			String fileName = dirName + File.separator + DigestUtils.md5String(accountId);
			File fileHandler = new File(SdkConstants.sdkDir, fileName);
			if (fileHandler != null && fileHandler.exists()) {
				return fileHandler.delete();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * A new AesCipher is created for each call. Empty input gives null, which callers that then
	 * call getBytes turn into a caught exception and a false result.
	 */
	private static String encode(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		String ret = new AesCipher().encryptToBase64(content);
		return ret;
	}

	private static String decode(String content) {
		if (TextUtils.isEmpty(content)) {
			return null;
		}
		String ret = new AesCipher().decryptFromBase64(content);
		return ret;
	}

	/**
	 * Looks up the file written by saveGoogleOrder for the same id. An empty id points at the
	 * order directory itself, which yields ""; read failures also yield "".
	 */
	public static String getGoogleOrder(Context context, String orderId) {
		if (context == null) {
			return "";
		}
		String currentFileContent = "";
		if (PermissionUtils.hasWriteStoragePermission(context)
				&& Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			String dirName = DigestUtils.md5String(SdkConstants.googleOrderKey);
			String fileName = dirName;
			if (!TextUtils.isEmpty(orderId)) {
				fileName = dirName + File.separator + encode(orderId).replace('/', '_');
			}
			File sdkDirFile = new File(SdkConstants.extraDir, fileName);
			if(sdkDirFile != null && sdkDirFile.exists() && sdkDirFile.isDirectory()) {
				return "";
			} else if (sdkDirFile != null && sdkDirFile.exists() && sdkDirFile.isFile()) {
				FileInputStream fis = null;
				try {
					fis = new FileInputStream(sdkDirFile);
					byte[] bytes = new byte[512];
					int readNum = -1;
					while ((readNum = fis.read(bytes)) > -1) {
						currentFileContent += new String(bytes, 0, readNum, "utf-8");
					}
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					StreamUtils.closeQuietly(fis);
				}
			}
		}
		if (TextUtils.isEmpty(currentFileContent)) {
			return "";
		}
		String currentContent = decode(currentFileContent);
		Logger.d(TAG, "getGoogleOrder -> UNLOCK_ORDER_ID = " + orderId + " GOOGLE_ORDER_CONTENT = " + currentContent);
		return currentContent;
	}
}
