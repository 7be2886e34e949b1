/*
 * Application for the H5 game shell. On process start it sets the game type to 5 and points
 * ApiUrls at the API host from the shared H5 configuration.
 */
package com.belvilio.sdk.h5;

import android.app.Application;

import com.belvilio.rely.GameConfig;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.h5.config.H5GameConfig;
import com.belvilio.sdk.h5.config.IH5GameConfig;
import com.belvilio.sdk.h5.util.H5Log;

/**
 * H5游戏壳的Application：标记为H5游戏（GameConfig.GAME_TYPE = 5），使用H5配置里的游戏服务器
 */
public class GameApplication extends Application {

    /**
     * Single config instance, created at class load and shared through getH5GameConfig.
     */
    private static final IH5GameConfig h5GameConfig = new H5GameConfig();

    public static IH5GameConfig getH5GameConfig() {
        return h5GameConfig;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        GameConfig.GAME_TYPE = 5;
        ApiUrls.setApiHead(h5GameConfig.getAPIHost());
        H5Log.showLogI("GameApplication", "H5 game -> " + h5GameConfig.getH5GameHtml(), true);
    }
}
