/*
 * Builds a payment page URL by appending an order's query string to a third-party base URL. The
 * constructor does all the parameter work at once: buildGameParams collects the order and game
 * fields and signs them, buildCommonParams adds device, locale, time and install fields on top,
 * and the encoded result is cached in queryString. buildUrl then only validates the base URL and
 * picks the separator. As a result, the time value reflects when the object was constructed, not
 * when the URL is built.
 */
package com.belvilio.sdk.data;

import android.content.Context;
import android.text.TextUtils;

import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.ui2.Logger;
import com.belvilio.sdk.util.DeviceId;
import com.belvilio.sdk.util.SignedParams;
import com.belvilio.sdk.util.SystemUtils;

import java.util.Locale;

public class PayUrlBuilder {

    private Context context;
    private OrderInfo orderInfo;
    private String thirdPartyUrl;
    private String queryString;

    /**
     * orderInfo and its extData must be non-null, because the constructor immediately runs
     * buildCommonParams, which reads orderInfo fields and calls orderInfo.extData.getBytes().
     */
    public PayUrlBuilder(Context context, OrderInfo orderInfo, String thirdPartyUrl) {
        this.context = context;
        this.orderInfo = orderInfo;
        this.thirdPartyUrl = thirdPartyUrl;
        this.queryString = buildCommonParams().toEncodedString();
    }

    /**
     * Returns 1 when context is non-null and the package in StorePackages.GOJEK_PACKAGE is
     * installed, otherwise 0. A null context yields 0 rather than an exception.
     */
    private int isGopayInstalled(Context context) {
        if (context != null && SystemUtils.hasInstalledPackage(context, Constants.StorePackages.GOJEK_PACKAGE)) {
            return 1;
        }
        return 0;
    }

    private SignedParams buildCommonParams() {
        SignedParams params = buildGameParams();
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_NAME, orderInfo.roleName);
        params.putIfNotEmpty(Constants.ParamKeys.GOODS_NAME, orderInfo.goodsName);
        params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_NAME, orderInfo.thirdGoodsName);
        params.putIfNotEmpty(Constants.ParamKeys.PLATFORM, "android");
        params.putIfNotEmpty(Constants.ParamKeys.UUID, DeviceId.getUuid(context));
        params.putIfNotEmpty(Constants.ParamKeys.IMEI, DeviceId.getAdjustImei(context));
        params.putIfNotEmpty(Constants.ParamKeys.GOOGLE_AD_ID, DeviceId.getGoogleAdId(context));
        params.putIfNotEmpty(Constants.ParamKeys.ANDROID_ID, DeviceId.getAndroidId(context));
        params.putIfNotEmpty(Constants.ParamKeys.DNAME, DeviceId.getDeviceModel());
        params.putIfNotEmpty(Constants.ParamKeys.MAC, DeviceId.getMacAddress());
        params.putIfNotEmpty(Constants.ParamKeys.NET_TYPE, DeviceId.getNetworkType(context));
        params.putIfNotEmpty(Constants.ParamKeys.OS_VER, DeviceId.getOsVersion());
        params.putIfNotEmpty(Constants.ParamKeys.SDK_VER, UnlockSDK.SDK_VERSION_PACKAGE + "");
        // Lower-cases the default locale's string form, so a default locale of en_US is sent as
        // "en_us".
        params.putIfNotEmpty(Constants.ParamKeys.LANGUAGE, Locale.getDefault().toString().toLowerCase());
        // Integer division turns milliseconds into whole seconds, so 1700000000987 ms becomes
        // "1700000000".
        params.putIfNotEmpty(Constants.ParamKeys.TIME, System.currentTimeMillis() / 1000 + "");
        params.putIfNotEmpty(Constants.ParamKeys.IS_INSTALL_GOPAY, isGopayInstalled(context) + "");
        return params;
    }

    private SignedParams buildGameParams() {
        SignedParams params = new SignedParams();

        params.putIfNotEmpty(Constants.ParamKeys.GAME_ID, ManifestMeta.getGameId(context));
        params.putIfNotEmpty(Constants.ParamKeys.USER_ID, orderInfo.userId);

        params.putIfNotEmpty(Constants.ParamKeys.MONEY, orderInfo.money);
        params.putIfNotEmpty(Constants.ParamKeys.MONEY_TYPE, orderInfo.moneyType);

        params.putIfNotEmpty(Constants.ParamKeys.GAME_NAME, orderInfo.gameName);

        params.putIfNotEmpty(Constants.ParamKeys.SERVER_ID, orderInfo.serverId);
        params.putIfNotEmpty(Constants.ParamKeys.SERVER_NAME, orderInfo.serverName);

        params.putIfNotEmpty(Constants.ParamKeys.ROLE_ID, orderInfo.roleId);
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_NAME, orderInfo.roleName);
        params.putIfNotEmpty(Constants.ParamKeys.ROLE_LEVEL, orderInfo.roleLevel);

        params.putIfNotEmpty(Constants.ParamKeys.GOODS_ID, orderInfo.goodsId);
        params.putIfNotEmpty(Constants.ParamKeys.GOODS_NAME, orderInfo.goodsName);
        params.putIfNotEmpty(Constants.ParamKeys.GOODS_DESC, orderInfo.goodsDesc);
        params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_ID, orderInfo.thirdGoodsId);
        params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_NAME, orderInfo.thirdGoodsName);
        params.putIfNotEmpty(Constants.ParamKeys.CP_TRADE_SN, orderInfo.cpTradeSn);
        params.putIfNotEmpty(Constants.ParamKeys.EXT_DATA, ByteEncoder.encode(orderInfo.extData.getBytes()));
        params.putIfNotEmpty(Constants.ParamKeys.IS_GAME_CURRENCY, orderInfo.isGameCurrency ? "1" : "0");
        // The signature is taken here, after all game fields and before buildCommonParams adds the
        // device, locale and time fields. Only the entries present at this point are available to
        // getSignature.
        params.putIfNotEmpty(Constants.ParamKeys.SIGN, params.getSignature(context));

        return params;
    }

    /**
     * Returns "" when the base URL is empty, when the cached query is empty, or when the base URL
     * does not begin with "http", so callers must treat "" as no URL. The emptiness check comes
     * first so that indexOf is never called on a null URL.
     */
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
        // Chooses the separator from the shape of the base URL. "host/pay?" ends with "?", so the
        // query follows directly; "host/pay?a=1" already has a query, so "&" is used; "host/pay/"
        // gets "?"; "host/pay" gets "/?", giving "host/pay/?" plus the query. Only the last "?" is
        // located, so any "?" before the end selects "&".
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
