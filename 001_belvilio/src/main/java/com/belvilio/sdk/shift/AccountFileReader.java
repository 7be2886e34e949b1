/*
 * Reads a value the app stored in its private files directory and decrypts it with AesCipher. The
 * file is named by DigestUtils.md5String of "unlock_" plus the key. ShiftHelper uses this class as
 * the source when moving the guest id into FileStore.
 */
package com.belvilio.sdk.shift;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.ui2.StreamUtils;

import java.io.FileInputStream;

public class AccountFileReader {

    public static String readEncryptedFile(Context context, String keyName) {
        String result = "";
        if (context == null || TextUtils.isEmpty(keyName)) {
            return result;
        }

        keyName = "unlock_" + keyName;

        FileInputStream fileInputStream = null;
        try {
            fileInputStream = context.openFileInput(DigestUtils.md5String(keyName));
            String contentStr = "";
            byte[] buffer = new byte[512];
            int len = -1;
            while ((len = fileInputStream.read(buffer)) > -1) {
                contentStr += new String(buffer, 0, len, "utf-8");
            }
            // Returns "" when the context or key is missing, or when opening or reading throws
            // (for example, when there is no such file). Returns null when decryption fails.
            if (!TextUtils.isEmpty(contentStr)) {
                result = decryptContent(contentStr);
            }
        } catch (Exception e) {
            // 读取失败时返回空字符串
        } finally {
            StreamUtils.closeQuietly(fileInputStream);
        }
        return result;
    }

    private static String decryptContent(String enenryContentStr) {
        if (TextUtils.isEmpty(enenryContentStr)) {
            return null;
        }

        AesCipher aesCipher = new AesCipher();
        return aesCipher.decrypt(enenryContentStr);
    }

}
