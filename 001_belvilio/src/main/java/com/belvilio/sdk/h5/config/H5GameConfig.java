/*
 * Supplies fixed values for the IH5GameConfig getters: debug output off, the H5 game page address,
 * the prefix used for JavaScript listening, the game server base address, and automatic splash
 * popup on.
 */
package com.belvilio.sdk.h5.config;

public class H5GameConfig extends IH5GameConfig {

    /** Debug ，true or false */
    @Override
    public boolean getBuildConfigDebug() {
        return false;
    }

    /** Game H5 地址 */
    @Override
    public String getH5GameHtml() {
        return "https://h5.game-host.example/game/31001.php";
    }

    /** 监听前缀 */
    @Override
    public String getJavascriptPrefix() {
        return "SneekGame";
    }

    /** 游戏服务器 */
    @Override
    public String getAPIHost() {
        return "https://api.game-server.example/";
    }

    /** 是否自动弹出 Splash */
    @Override
    public boolean getAutoPopupSplash() {
        return true;
    }
}
