/*
 * Holds configuration requests and response parsers covering login type switches, achievement
 * keys, translation settings, startup image data and push registration. The requests without a
 * buildParams override send only what Request.buildParams supplies and differ only in the ApiUrls
 * endpoint returned by getUrl. Each response fills its fields in parseJson, and every string field
 * defaults to "" when its key is missing.
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.UnlockConstant;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.config.SdkConstants;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.thirdparty.firebase.FirebaseApi;
import com.belvilio.sdk.util.SignedParams;

import org.json.JSONObject;

public class ConfigRequests {

    /**
     * Sends only the base parameters to the endpoint from ApiUrls.getLoginTypeUrl().
     */
    public static class LanguageRequest extends Request {
        public LanguageRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getLoginTypeUrl();
        }
    }

    public static class LoginTypeResponse extends ServerResponse {
        private boolean googleLogin;
        private boolean guestLogin;
        private boolean twitterLogin;
        private boolean wechatLogin;
        private boolean amazonLogin;
        private boolean facebookLogin;

        public LoginTypeResponse(String rawJson) {
            super(rawJson);
        }

        @Override
        protected void parseJson(final JSONObject json) {
            // If login_type_data is missing or is not a JSON object, parsing stops early and every
            // flag keeps its default of false, so all login types read as disabled.
            JSONObject data = json.optJSONObject(Constants.ParamKeys.LOGIN_TYPE_DATA);
            if (data == null) {
                return;
            }
            //登录类型，0：禁用；大于0：启用；
            facebookLogin = data.optInt(UnlockConstant.LoginType.FACEBOOK.value(), 0) > 0;
            googleLogin = data.optInt(UnlockConstant.LoginType.GOOGLE.value(), 0) > 0;
            twitterLogin = data.optInt(UnlockConstant.LoginType.TWITTER.value(), 0) > 0;
            guestLogin = data.optInt(UnlockConstant.LoginType.GUEST.value(), 0) > 0;
            wechatLogin = data.optInt(UnlockConstant.LoginType.WECHAT.value(), 0) > 0;
            amazonLogin = data.optInt(UnlockConstant.LoginType.AMAZON.value(), 0) > 0;
        }

        public boolean isFacebookLogin() {
            return facebookLogin;
        }

        public boolean isGoogleLogin() {
            return googleLogin;
        }

        public boolean isTwitterLogin() {
            return twitterLogin;
        }

        public boolean isGuestLogin() {
            return guestLogin;
        }

        public boolean isWechatLogin() {
            return wechatLogin;
        }

        public boolean isAmazonLogin() {
            return amazonLogin;
        }
    }

    public static class SettingsRequest extends Request {
        public SettingsRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getAdjustEventTokenUrl();
        }
    }

    /**
     * The fields hold the server's values as strings, not booleans or counts. The JSON keys are
     * case-sensitive and differ from the field names; for example, loginAfter7Days reads
     * "LoginAfter7DaysFromActivation".
     */
    public static class AchievementResponse extends ServerResponse {
        private String registerGameAccount;    //注册游戏账号
        private String completeNewbieTask;     //完成新手任务
        private String loginAfter7Days;        //激活第7天登录1次以上
        private String loginTwiceWithin5Days;  //激活5日内至少登录2次
        private String fiveLoginsInDay;        //1天内登录5次以上
        private String onlineOver90MinutesInDay;//1日内在线超过90分钟
        private String successfulPaymentCount; //支付成功次数
        private String completeAllDailyTask;   //1日完成全部日常任务
        private String joinGameGuild;          //加入游戏公会
        private String accumulatedThreePayments;//累计3次支付成功
        private String accumulatedTenPayments; //累计10次支付成功

        public AchievementResponse(String rawJson) {
            super(rawJson);
        }

        @Override
        protected void parseJson(final JSONObject json) {
            // optString converts a non-string JSON value to text, so a numeric 5 is stored as "5".
            registerGameAccount = json.optString("RegisterGameAccount", "");    //注册游戏账号
            completeNewbieTask = json.optString("CompleteNewbieTask", "");     //完成新手任务
            loginAfter7Days = json.optString("LoginAfter7DaysFromActivation", "");        //激活第7天登录1次以上
            loginTwiceWithin5Days = json.optString("LoginTwiceWithin5DaysFromActivation", "");  //激活5日内至少登录2次
            fiveLoginsInDay = json.optString("FiveLoginsInDay", "");        //1天内登录5次以上
            onlineOver90MinutesInDay = json.optString("OnlineOver90MinutesInDay", "");//1日内在线超过90分钟
            successfulPaymentCount = json.optString("NumberOfSuccessfulPayment", ""); //支付成功次数
            completeAllDailyTask = json.optString("CompleteAllDailyTask", "");   //1日完成全部日常任务
            joinGameGuild = json.optString("JoinGameGuild", "");                 //加入游戏公会
            accumulatedThreePayments = json.optString("AccumulatedThreeTimesSuccessfulPayment", "");//累计3次支付成功
            accumulatedTenPayments = json.optString("AccumulatedTenTimesSuccessfulPayment", "");//累计10次支付成功
        }

        public String getRegisterGameAccount() {
            return registerGameAccount;
        }

        public String getCompleteNewbieTask() {
            return completeNewbieTask;
        }

        public String getLoginAfter7Days() {
            return loginAfter7Days;
        }

        public String getLoginTwiceWithin5Days() {
            return loginTwiceWithin5Days;
        }

        public String getFiveLoginsInDay() {
            return fiveLoginsInDay;
        }

        public String getOnlineOver90MinutesInDay() {
            return onlineOver90MinutesInDay;
        }

        public String getSuccessfulPaymentCount() {
            return successfulPaymentCount;
        }

        public String getCompleteAllDailyTask() {
            return completeAllDailyTask;
        }

        public String getJoinGameGuild() {
            return joinGameGuild;
        }

        public String getAccumulatedThreePayments() {
            return accumulatedThreePayments;
        }

        public String getAccumulatedTenPayments() {
            return accumulatedTenPayments;
        }
    }

    public static class TranslateRequest extends Request {
        public TranslateRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getTranslateUrl();
        }
    }

    /**
     * Both fields default to "", so check for an empty URL or key before using them to reach the
     * translation service.
     */
    public static class TranslateConfigResponse extends ServerResponse {
        private String translateApiUrl;
        private String subscriptionKey;

        public TranslateConfigResponse(String rawJson) {
            super(rawJson);
        }

        public String getTranslateApiUrl() {
            return translateApiUrl;
        }

        @Override
        protected void parseJson(final JSONObject json) {
            translateApiUrl = json.optString("translate_api_url", "");
            subscriptionKey = json.optString("subscription_key", "");
        }

        public String getSubscriptionKey() {
            return subscriptionKey;
        }
    }

    /**
     * Sends only the base parameters to the endpoint from ApiUrls.getExitResourcesUrl().
     */
    public static class OnlineConfigRequest extends Request {
        public OnlineConfigRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getExitResourcesUrl();
        }
    }

    public static class StartupResponse extends ServerResponse {
        private String type;
        private String imageUrl;

        public StartupResponse(String rawJson) {
            super(rawJson);
        }

        public String getType() {
            return type;
        }

        /**
         * Besides filling this object, parsing writes jump_link into the static
         * SdkConstants.jumpLink. Each parsed StartupResponse therefore overwrites that shared
         * value, and a reply without jump_link resets it to "".
         */
        @Override
        protected void parseJson(final JSONObject json) {
            SdkConstants.jumpLink = json.optString("jump_link", "");
            type = json.optString(Constants.ParamKeys.TYPE, "");
            imageUrl = json.optString("image_url", "");
        }

        public String getImageUrl() {
            return imageUrl;
        }
    }

    public static class PushRequest extends Request {

        public PushRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getPushTokenUrl();
        }

        /**
         * The push id and token are read from the FirebaseApi singleton when buildParams runs, not
         * when the request is constructed. A request built before the token is available sends
         * whatever FirebaseApi holds at that moment.
         */
        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.PUSH_ID, FirebaseApi.getInstance().getPushId());
            params.putIfNotEmpty(Constants.ParamKeys.PUSH_TOKEN, FirebaseApi.getInstance().getPushToken());
            return params;
        }
    }

}
