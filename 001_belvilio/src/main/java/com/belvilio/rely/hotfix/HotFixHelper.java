/*
 * Lazily created singleton that downloads files on a new thread per request. startHotFixDown saves
 * the file from the ApiUrls download address into the app's files directory and only logs the
 * outcome.
 */
package com.belvilio.rely.hotfix;

import android.content.Context;

import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.HttpUtils;

import java.io.File;

/**
 * 热更新：收到推送后下载热更新包到应用内部目录；下载在后台线程进行，回调也在该线程
 */
public class HotFixHelper {

    private static final String TAG = "HotFixHelper";

    /**
     * The name is fixed, so every hot-fix download targets the same path inside getFilesDir().
     */
    public static final String HOT_FIX_FILE_NAME = "hotfix.zip";

    private static HotFixHelper instance;

    /**
     * synchronized makes the null check and the creation atomic, so concurrent first calls still
     * share one instance.
     */
    public static synchronized HotFixHelper getInstance() {
        if (instance == null) {
            instance = new HotFixHelper();
        }
        return instance;
    }

    public void startHotFixDown(Context context) {
        // getFilesDir() is app-private internal storage, which needs no storage permission.
        File saveFile = new File(context.getFilesDir(), HOT_FIX_FILE_NAME);
        Logger.info(TAG, "startHotFixDown -> " + saveFile.getAbsolutePath());
        downloadFile(ApiUrls.getDownloadUrl(), saveFile, new Unlock.SdkDownloadFileCallback() {
            @Override
            public void onSuccess(File file, long fileSize) {
                Logger.info(TAG, "HotFix download success -> " + file.getAbsolutePath() + " size = " + fileSize);
            }

            @Override
            public void onError(ErrorCodes.SdkError error) {
                Logger.error(TAG, "HotFix download fail -> " + error.getCode() + " " + error.getMessage());
            }
        });
    }

    /**
     * Nothing queues or limits the downloads: every call starts its own thread. Two calls with the
     * same saveFile therefore run at the same time against one file.
     */
    public void downloadFile(final String url, final File saveFile, final Unlock.SdkDownloadFileCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                HttpUtils.downloadFile(url, saveFile, callback);
            }
        }).start();
    }
}
