/*
 * Static holder for the game Activity that is shared across the SDK, plus the SDK's internal
 * callback interfaces for results, splash events and file downloads.
 */
package com.belvilio.sdk;

import android.app.Activity;

import com.belvilio.sdk.data.ErrorCodes;

import java.io.File;
import java.lang.ref.WeakReference;

/**
 * 持有游戏Activity与SDK内部回调接口
 */
public class Unlock {

    /**
     * A weak reference, so this holder does not keep a destroyed Activity alive. getGameActivity
     * then returns null, as it also does before setGameActivity is first called.
     */
    private static WeakReference<Activity> gameActivity;

    public static Activity getGameActivity() {
        return gameActivity == null ? null : gameActivity.get();
    }

    public static void setGameActivity(Activity activity) {
        gameActivity = new WeakReference<>(activity);
    }

    public interface SdkCallback<T> {
        void onSuccess(T data);

        void onError(ErrorCodes.SdkError error);

        void onCancel();
    }

    public interface SdkSplashListener {
        void onPopUp();

        void onRecoUp();

        void onError(ErrorCodes.SdkError error);
    }

    public interface SdkDownloadFileCallback {
        void onSuccess(File file, long fileSize);

        void onError(ErrorCodes.SdkError error);
    }
}
