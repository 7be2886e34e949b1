package com.belvilio.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.DeviceId;
import com.belvilio.sdk.util.SignedParams;
import com.belvilio.sdk.util.SystemUtils;

import java.util.Locale;

public class PayUrlBuilder {

    private Context context;
    private OrderInfo params;
    private String thirdPartyUrl;
    private String queryString;

    public PayUrlBuilder(Context context, OrderInfo params, String thirdPartyUrl) {
        this.context = context;
        this.params = params;
        this.thirdPartyUrl = thirdPartyUrl;
        this.queryString = buildCommonParams().toEncodedString();
    }

    private int isGopayInstalled(Context context) {
        if (context != null && SystemUtils.hasInstalledPackage(context, Constants.StorePackages.GOJEK_PACKAGE)) {
            return 1;
        }
        return 0;
    }

    private SignedParams buildCommonParams() {
        SignedParams params = buildGameParams();
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_NAME, this.params.roleName);
        params.putIfNotEmpty(Constants.ParamKeys.GOODS_NAME, this.params.goodsName);
        params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_NAME, this.params.thirdGoodsName);
        params.putIfNotEmpty(Constants.ParamKeys.PLATFORM, "android");
        params.putIfNotEmpty(Constants.ParamKeys.UUID, DeviceId.getUuid(context));
        params.putIfNotEmpty(Constants.ParamKeys.IMEI, DeviceId.getAdjustImei(context));
        params.putIfNotEmpty(Constants.ParamKeys.GOOGLE_AD_ID, DeviceId.getGoogleAdId(context));
        params.putIfNotEmpty(Constants.ParamKeys.ANDROID_ID, DeviceId.getAndroidId(context));
        params.putIfNotEmpty(Constants.ParamKeys.DNAME, DeviceId.getDeviceModel());
        params.putIfNotEmpty(Constants.ParamKeys.MAC, DeviceId.getMacAddress());
        params.putIfNotEmpty(Constants.ParamKeys.NET_TYPE, DeviceId.getNetworkType(context));
        params.putIfNotEmpty(Constants.ParamKeys.OS_VER, DeviceId.getOsVersion());
        params.putIfNotEmpty(Constants.ParamKeys.SDK_VER, "7306");
        params.putIfNotEmpty(Constants.ParamKeys.LANGUAGE, Locale.getDefault().toString().toLowerCase());
        params.putIfNotEmpty(Constants.ParamKeys.TIME, System.currentTimeMillis() / 1000 + "");
        params.putIfNotEmpty(Constants.ParamKeys.IS_INSTALL_GOPAY, isGopayInstalled(context) + "");
        return params;
    }

    private SignedParams buildGameParams() {
        SignedParams params = new SignedParams();

        params.putIfNotEmpty(Constants.ParamKeys.GAME_ID, ManifestMeta.getGameId(context));
        params.putIfNotEmpty(Constants.ParamKeys.USER_ID, this.params.userId);

        params.putIfNotEmpty(Constants.ParamKeys.MONEY, this.params.money);
        params.putIfNotEmpty(Constants.ParamKeys.MONEY_TYPE, this.params.moneyType);

        params.putIfNotEmpty(Constants.ParamKeys.GAME_NAME, this.params.gameName);

        params.putIfNotEmpty(Constants.ParamKeys.SERVER_ID, this.params.serverId);
        params.putIfNotEmpty(Constants.ParamKeys.SERVER_NAME, this.params.serverName);

        params.putIfNotEmpty(Constants.ParamKeys.ROLE_ID, this.params.roleId);
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_NAME, this.params.roleName);
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_LEVEL, this.params.roleLevel);

        params.putIfNotEmpty(Constants.ParamKeys.GOODS_ID, this.params.goodsId);
        params.putIfNotEmpty(Constants.ParamKeys.GOODS_NAME, this.params.goodsName);
        params.putIfNotEmpty(Constants.ParamKeys.GOODS_DESC, this.params.goodsDesc);
        params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_ID, this.params.thirdGoodsId);
        params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_NAME, this.params.thirdGoodsName);
        params.putIfNotEmpty(Constants.ParamKeys.CP_TRADE_SN, this.params.cpTradeSn);
        params.putIfNotEmpty(Constants.ParamKeys.EXT_DATA, ByteEncoder.encode(this.params.extData.getBytes()));
        params.putIfNotEmpty(Constants.ParamKeys.IS_GAME_CURRENCY, this.params.isGameCurrency ? "1" : "0");
        params.putIfNotEmpty(Constants.ParamKeys.SIGN, params.getSignature(context));

        return params;
    }

    public String buildUrl() {
        Logger.debug("mThirdUrl = " + thirdPartyUrl);
        if (TextUtils.isEmpty(thirdPartyUrl)) {
            return "";
        }
        if (TextUtils.isEmpty(queryString)) {
            return "";
        }
        //确保TextUtils.isEmpty(url)后才能调用url.indexOf("http")
        if (thirdPartyUrl.indexOf("http") != 0) {
            return "";
        }

        String splitStr;
        StringBuilder sb;
        int index = thirdPartyUrl.lastIndexOf("?");
        if (index == thirdPartyUrl.length() - 1) {
            splitStr = "";
            sb = new StringBuilder();
            sb.append(thirdPartyUrl).append(splitStr);
        } else if (index == -1) {
            if (thirdPartyUrl.lastIndexOf("/") == thirdPartyUrl.length() - 1) {
                splitStr = "?";
                sb = new StringBuilder();
                sb.append(thirdPartyUrl).append(splitStr);
            } else {
                splitStr = "/?";
                sb = new StringBuilder();
                sb.append(thirdPartyUrl).append(splitStr);
            }
        } else {
            splitStr = "&";
            sb = new StringBuilder();
            sb.append(thirdPartyUrl).append(splitStr);
        }
        return sb.append(queryString).toString();
    }
}
