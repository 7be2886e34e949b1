/*
 * Keeps one string per key in the app's private files directory, under the name
 * DigestUtils.md5String(key), stored as AesCipher Base64 text. writeEncryptedFile encrypts and
 * writes, readEncryptedFile reads the whole file and decrypts it, and deleteFile removes it. All
 * three derive the file name from the key the same way, so each finds what the others wrote.
 */
package com.belvilio.sdk.config2;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.util.AesCipher;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.ui2.StreamUtils;
import com.belvilio.sdk.ui2.Logger;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;

public class FileStore {
    public static String readEncryptedFile(Context context, String key) {
        if (context != null && !TextUtils.isEmpty(key)) {
            FileInputStream inputStream = null;
            String content = "";

            try {
                inputStream = context.openFileInput(DigestUtils.md5String(key));
                byte[] bytes = new byte[512];
                int len = -1;
                String result = "";
                // The file is read in 512-byte chunks, and content is assigned only after the loop
                // ends, so a missing file or a read error leaves it empty and the method returns
                // empty string.
                while ((len = inputStream.read(bytes)) > -1) {
                    result += new String(bytes, 0, len, "utf-8");
                }
                content = result;
            } catch (Exception e) {
                return !TextUtils.isEmpty(content) ? decrypt(content) : content;
            } finally {
                StreamUtils.closeQuietly(inputStream);
            }
            return !TextUtils.isEmpty(content) ? decrypt(content) : content;
        }
        return "";
    }

    private static String encrypt(String string) {
        if (TextUtils.isEmpty(string)) {
            return null;
        }
        return new AesCipher().encryptToBase64(string);
    }

    /**
     * save encrypted content
     * @param context
     * @param key
     * @param content
     */
    public static boolean writeEncryptedFile(Context context, String key, String content) {
        // Empty key or content returns false without touching the file; a null context fails
        // inside the try and also returns false.
        if (content == null || TextUtils.isEmpty(key) || TextUtils.isEmpty(content)) {
            return false;
        }
        boolean result = false;
        FileOutputStream outputStream = null;
        try {
            // MODE_PRIVATE replaces any earlier file under this key.
            outputStream = context.openFileOutput(DigestUtils.md5String(key), Context.MODE_PRIVATE);
            content = encrypt(content);
            outputStream.write(content.getBytes("utf-8"));
            outputStream.flush();
            result = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            StreamUtils.closeQuietly(outputStream);
        }

        return result;
    }

    private static String decrypt(String s) {
        if (TextUtils.isEmpty(s)) {
            return null;
        }
        return new AesCipher().decryptFromBase64(s);
    }


    public static boolean deleteFile(Context context, String key) {
        Logger.debug("clear content from app file called");
        // Returns false when the file is absent or cannot be deleted.
        String path = context.getFilesDir().getAbsolutePath() + File.separator + DigestUtils.md5String(key);
        if(!TextUtils.isEmpty(path)){
            try {
                File file = new File(path);
                if (file.exists()) {
                    return file.delete();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

}
