package com.belvilio.sdk.h5.config;

/**
 * H5游戏壳的配置
 */
public abstract class IH5GameConfig {

    /** Debug ，true or false */
    public abstract boolean getBuildConfigDebug();

    /** Game H5 地址 */
    public abstract String getH5GameHtml();

    /** 监听前缀 */
    public abstract String getJavascriptPrefix();

    /** 游戏服务器 */
    public abstract String getAPIHost();

    /** 是否自动弹出 Splash */
    public abstract boolean getAutoPopupSplash();
}
