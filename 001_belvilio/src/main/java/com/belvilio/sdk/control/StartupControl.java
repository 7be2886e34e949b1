/*
 * Fetches the online config on a new background thread and keeps the exit dialog image in the app
 * cache directory in step with it. A reply with an image URL downloads the image to the cached
 * file name, and a reply without one deletes the cached file.
 */
package com.belvilio.sdk.control;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.request.ConfigRequests.OnlineConfigRequest;
import com.belvilio.sdk.data.request.ConfigRequests.StartupResponse;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.HttpUtils;

import java.io.File;

/**
 * 启动时获取退出弹框的资源：跳转链接与展示图片（缓存为exitgamedialog_image.jpg，不再提供图片时删除缓存）
 */
public class StartupControl {

    private static final String TAG = "StartupControl";

    public static void init(final Context context) {
        if (context == null) {
            return;
        }
        // Each call starts a new thread, so the network request and the download stay off the
        // caller's thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                StartupResponse response = new StartupResponse(HttpUtils.request(new OnlineConfigRequest(context)));
                // On a failed reply the previously cached image is left as it is.
                if (!response.isSuccess()) {
                    Logger.error(TAG, "getExitResources fail -> " + response.getError());
                    return;
                }
                Logger.info(TAG, "getExitResources -> type = " + response.getType() + " jumpLink = " + SdkConstants.jumpLink);
                File image = new File(context.getCacheDir(), SdkConstants.exitDialogImageName);
                if (!TextUtils.isEmpty(response.getImageUrl())) {
                    HttpUtils.downloadFile(response.getImageUrl(), image, null);
                } else {
                    // File.delete just returns false when no cached file exists, so this is
                    // harmless on a first run.
                    image.delete();
                }
            }
        }).start();
    }
}
