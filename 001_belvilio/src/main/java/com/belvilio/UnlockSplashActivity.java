/*
 * Entry screen for a push notification or a splash. onCreate first hands its starting Intent to
 * CloudMessagingControl, then shows a 2000 ms splash. When the splash ends or reports an error,
 * the screen starts the app's launch Activity and finishes itself.
 */
package com.belvilio;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belvilio.sdk.Unlock;
import com.belvilio.sdk.control.CloudMessagingControl;
import com.belvilio.sdk.control.SplashControl;
import com.belvilio.sdk.data.ErrorCodes;
import com.belvilio.sdk.ui2.Logger;

/**
 * 闪屏页：处理推送通知带来的事件，显示闪屏，闪屏结束后打开游戏的启动页
 */
public class UnlockSplashActivity extends Activity {

    private static final String TAG = "UnlockSplashActivity";

    /**
     * Milliseconds, passed to showSplashWithDuration.
     */
    private static final long SPLASH_DURATION = 2000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Push data is read from the Intent before the splash starts, so it is handled even when
        // the splash fails.
        CloudMessagingControl.dealMessagingFromIntent(this);
        SplashControl.showSplashWithDuration(this, SPLASH_DURATION, new Unlock.SdkSplashListener() {
            @Override
            public void onPopUp() {
                Logger.debug(TAG, "splash onPopUp");
            }

            @Override
            public void onRecoUp() {
                // Both the normal end and the error path call startGame, so the game is started
                // either way.
                startGame();
            }

            @Override
            public void onError(ErrorCodes.SdkError error) {
                Logger.error(TAG, "splash onError -> " + error);
                startGame();
            }
        });
    }

    private void startGame() {
        // getLaunchIntentForPackage can return null. In that case nothing is started, but finish()
        // still runs and this screen closes.
        Intent intent = getPackageManager().getLaunchIntentForPackage(getPackageName());
        if (intent != null) {
            startActivity(intent);
        }
        finish();
    }
}
