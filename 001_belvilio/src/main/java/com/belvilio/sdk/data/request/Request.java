/*
 * Base for every SDK server request. A subclass names its URL, and buildParams collects what all
 * requests share: the game id, platform, device details, SDK version, language and time. getBody
 * turns those parameters into a signed query for the POST body, while getParams gives the plain
 * encoded form.
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.util.DeviceId;
import com.belvilio.sdk.util.SignedParams;

import java.util.Locale;

/**
 * 服务器请求：POST表单，参数按键排序并带sign签名
 */
public abstract class Request {
    protected Context context;

    public Request(Context context) {
        this.context = context;
    }

    public abstract String getUrl();

    public String getMethod() {
        return "POST";
    }

    /**
     * 公共参数：游戏与设备信息；子类在此基础上添加自己的参数
     */
    public SignedParams buildParams() {
        // A new set is built on every call, so getBody and getParams each rebuild it. Subclasses
        // must start from super.buildParams() to keep these keys.
        SignedParams params = new SignedParams();
        params.putIfNotEmpty(Constants.ParamKeys.GAME_ID, ManifestMeta.getGameId(context));
        params.putIfNotEmpty(Constants.ParamKeys.PLATFORM, SdkConstants.androidPlatform);
        params.putIfNotEmpty(Constants.ParamKeys.UUID, DeviceId.getUuid(context));
        params.putIfNotEmpty(Constants.ParamKeys.IMEI, DeviceId.getAdjustImei(context));
        params.putIfNotEmpty(Constants.ParamKeys.GOOGLE_AD_ID, DeviceId.getGoogleAdId(context));
        params.putIfNotEmpty(Constants.ParamKeys.ANDROID_ID, DeviceId.getAndroidId(context));
        params.putIfNotEmpty(Constants.ParamKeys.DNAME, DeviceId.getDeviceModel());
        params.putIfNotEmpty(Constants.ParamKeys.MAC, DeviceId.getMacAddress());
        params.putIfNotEmpty(Constants.ParamKeys.NET_TYPE, DeviceId.getNetworkType(context));
        params.putIfNotEmpty(Constants.ParamKeys.OS_VER, DeviceId.getOsVersion());
        params.putIfNotEmpty(Constants.ParamKeys.SDK_VER, String.valueOf(SdkConstants.sdkVersion));
        // The default locale in lower case, for example zh_CN becomes "zh_cn".
        params.putIfNotEmpty(Constants.ParamKeys.LANGUAGE, Locale.getDefault().toString().toLowerCase());
        // Unix time in whole seconds, for example 12345678 ms gives "12345". It is recomputed on
        // each build, so builds a second or more apart carry different values.
        params.putIfNotEmpty(Constants.ParamKeys.TIME, System.currentTimeMillis() / 1000 + "");
        return params;
    }

    public String getBody() {
        return buildParams().toSignedQuery(context);
    }

    public String getParams() {
        return buildParams().toEncodedString();
    }
}
