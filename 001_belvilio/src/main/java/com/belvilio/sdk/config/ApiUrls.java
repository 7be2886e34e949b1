/*
 * Builds the backend request addresses by appending a fixed query string to a shared base that
 * each getter reads at call time. Two query styles appear: ct/ac pairs naming a controller and
 * action, and method names such as user.login or pay.order. All state is static. setApiHead
 * replaces the head and the base together for every later call, while strings already returned
 * keep the old base. A few getters end in an open parameter or a trailing dot, so the caller
 * appends the rest.
 */
package com.belvilio.sdk.config;

import android.text.TextUtils;

import com.belvilio.sdk.ui2.Logger;

public class ApiUrls
{
    /**
     * Creating an instance only copies the head into the base again, which the setter already
     * keeps equal, so instances carry no state of their own.
     */
    public ApiUrls()
    {
        apiBase = apiHead;
    }

    /**
     * Must stay declared above apiBase, because apiBase's initializer reads it during class
     * initialization.
     */
    private static String apiHead = "https://api.game-platform.example/";

    /**
     * Starts as the default head; the constructor and setApiHead keep it equal to the head.
     */
    private static String apiBase = apiHead;

    public static String getGuibinConfigUrl()
    {
        // The default head ends in a slash, so ct/ac getters like this one yield the head followed
        // directly by "?ct=Config&ac=guibin".
        return apiBase + "?ct=Config&ac=guibin";
    }

    public static String getAdvertUrl()
    {
        // Ends with an empty advert_type value for the caller to fill; the two getters below fix
        // it to advert and advert_channel.
        return apiBase + "?ct=advert&ac=advert&advert_type=";
    }

    public static String getDefaultAdvertUrl()
    {
        return apiBase + "?ct=advert&ac=advert&advert_type=advert";
    }

    public static String getDownloadUrl()
    {
        // This getter and getTermsUrl insert index.php before the query, unlike the others.
        return apiBase + "index.php?ct=game&ac=download&share_type=native";
    }

    public static String getAdvertChannelUrl()
    {
        return apiBase + "?ct=advert&ac=advert&advert_type=advert_channel";
    }

    public static String getRecordLogUrl()
    {
        return apiBase + "?ct=RecordScreen&ac=record_android_log";
    }

    public static String getGoogleSdkLogUrl()
    {
        return apiBase + "?ct=Sdklog&ac=google";
    }

    public static String getTermsUrl()
    {
        return apiBase + "index.php?ct=index&ac=terms";
    }

    public static String getFeedbackUrl()
    {
        return apiBase + "?ct=problem&ac=feedback";
    }

    public static String getPayListUrl()
    {
        return apiBase + "?ct=pay&ac=pay_list";
    }

    public static String getUserInitUrl()
    {
        return apiBase + "?method=user.init";
    }

    /**
     * Null or empty input keeps the current head; any other value is used as given, so
     * setApiHead("h") makes getPayListUrl return "h?ct=pay&ac=pay_list".
     */
    public static void setApiHead(String apiHead)
    {
        ApiUrls.apiHead = TextUtils.isEmpty(apiHead) ? ApiUrls.apiHead : apiHead;
        // The base is reassigned right after the head, so both stay equal and every getter uses
        // the new value from its next call on.
        ApiUrls.apiBase = ApiUrls.apiHead;
        Logger.log("upDateApiHead -> API_HEAD = " + apiBase);
    }

    public static String getUserActiveUrl()
    {
        return apiBase + "?method=user.active";
    }

    public static String getUserRegisterUrl()
    {
        return apiBase + "?method=user.register";
    }

    public static String getUserLoginUrl()
    {
        return apiBase + "?method=user.login";
    }

    public static String getThirdLoginUrl()
    {
        return apiBase + "?method=user.thirdLogin";
    }

    public static String getPayOrderUrl()
    {
        return apiBase + "?method=pay.order";
    }

    public static String getPayOrderInfoUrl()
    {
        return apiBase + "?method=pay.getOrderInfo";
    }

    public static String getPayCallbackUrl()
    {
        return apiBase + "?method=pay.callback";
    }

    public static String getGooglePayLogUrl()
    {
        return apiBase + "?ct=paylog&ac=google";
    }

    public static String getThirdAuthUrl()
    {
        return apiBase + "?method=user.getThirdUrl";
    }

    public static String getTranslateUrl()
    {
        return apiBase + "?ct=Translate&ac=translate";
    }

    public static String getLoginTypeUrl()
    {
        return apiBase + "?ct=config&ac=loginType";
    }

    public static String getAdjustEventTokenUrl()
    {
        return apiBase + "?ct=AdjustConfig&ac=event_token";
    }

    public static String getPushTokenUrl()
    {
        return apiBase + "?ct=push&ac=token";
    }

    public static String getExitResourcesUrl()
    {
        return apiBase + "?ct=appAdvert&ac=getExitResources";
    }

    public static String getProductInfoUrl()
    {
        return apiBase + "?method=pay.product.getProductInfo";
    }

    public static String getBindLoginUrl()
    {
        return apiBase + "?method=user.bindLogin";
    }

    public static String getBindRegisterUrl()
    {
        return apiBase + "?method=user.bindRegister";
    }

    public static String getThirdBindGuestUrl()
    {
        return apiBase + "?method=user.thirdBindGuest";
    }

    public static String getSendCodeMailUrl()
    {
        return apiBase + "?method=user.send_code_mail";
    }

    public static String getSendBindSafeMailUrl()
    {
        return apiBase + "?method=user.send_bind_safemail";
    }

    public static String getSendMailUrl()
    {
        return apiBase + "?method=user.sendMail";
    }

    public static String getCheckMailCodeUrl()
    {
        return apiBase + "?method=user.checkMailCode";
    }

    public static String getEditPasswordUrl()
    {
        return apiBase + "?method=user.editPassword";
    }

    public static String getUserBaseUrl()
    {
        // Ends at "user." so the caller supplies the method name; appending login gives the same
        // address as getUserLoginUrl.
        return apiBase + "?method=user.";
    }

    public static String getOnlineUrl()
    {
        return apiBase + "?ct=UserOnline&ac=android_online";
    }
}
