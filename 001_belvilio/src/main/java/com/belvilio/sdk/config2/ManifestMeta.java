package com.belvilio.sdk.config2;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.text.TextUtils;

import com.belvilio.sdk.ui2.Logger;

public class ManifestMeta {  
    /**
     * game id
     *
     * @param context context
     * @return the id of the game
     */
    public static String getGameId(Context context) {
        return getMetaString(context, MetaKeys.GAME_ID_KEY);
    }

    /**
     * game server address
     *
     * @param context context
     * @return the head of the api urls, or "" when the game does not set it
     */
    public static String getApiHead(Context context) {
        return getMetaString(context, MetaKeys.API_HEAD_KEY);
    }

    private static String getMetaString(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return null;
        }
        String metaString = "";
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return null;
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return null;
            }
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return null;
            }          
            // 去掉元数据值的第一个字符
            metaString = bundle.getString(key).substring(1);
            // 只记录是否取到值，不输出内容
            Logger.info(key + "=" + (TextUtils.isEmpty(metaString) ? "" : "***"));
        } catch (Exception e) {
            Logger.error(key + "=");
        }
        return metaString;
    }

    /**
     * game client secret
     *
     * @param context context
     * @return the client secret of the game
     */
    public static String getClientSecret(Context context) {
        return getMetaString(context, MetaKeys.CLIENT_SECRET_KEY);
    }

    private static boolean getMetaBoolean(Context context, String key) {
        if (context == null || TextUtils.isEmpty(key)) {
            return false;
        }
        boolean isON = false;
        try {
            PackageManager pm = context.getPackageManager();
            if (pm == null) {
                return false;
            }
            ApplicationInfo appInfo = pm.getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo == null) {
                return false;
            }
            Bundle bundle = appInfo.metaData;
            if (bundle == null) {
                return false;
            }
            isON = bundle.getBoolean(key, false);
            Logger.info(key + "=" + isON);
        } catch (Exception e) {
            Logger.error(key + "=" + isON);
        }
        return isON;
    }

    /**
     * user service term url
     *
     * @param context context
     * @return the user service term url
     */
    public static String getUserServiceTerm(Context context) {
        return getMetaString(context, MetaKeys.USER_SERVICE_TERM_KEY);
    }

    /**
     * check if google commend control is opening
     *
     * @param context context
     * @return true if google commend control is opening
     */
    public static boolean isGoogleCommendControl(Context context) {
        return getMetaBoolean(context, MetaKeys.GOOGLE_COMMEND_CONTROL_KEY);
    }

    /**
     * get google client id
     *
     * @param context context
     * @return google client id
     */
    public static String getGoogleClientId(Context context) {
        return getMetaString(context, MetaKeys.GOOGLE_CLIENT_ID_KEY);
    }

    /**
     * get facebook app id
     *
     * @param context context
     * @return facebook app id
     */
    public static String getFacebookAppId(Context context) {
        return getMetaString(context, MetaKeys.FACEBOOK_APP_ID_KEY);
    }

    /**
     * get wechat app id
     *
     * @param context context
     * @return wechat app id
     */
    public static String getWechatAppId(Context context) {
        return getMetaString(context, MetaKeys.WECHAT_APP_ID_KEY);
    }

    /**
     * get twitter consumer key
     *
     * @param context context
     * @return twitter key
     */
    public static String getTwitterConsumerKey(Context context) {
        return getMetaString(context, MetaKeys.TWITTER_CONSUMER_KEY_KEY);
    }

    /**
     * get twitter consumer secret
     *
     * @param context context
     * @return twitter secret
     */
    public static String getTwitterConsumerSecret(Context context) {
        return getMetaString(context, MetaKeys.TWITTER_CONSUMER_SECRET_KEY);
    }


    /**
     * get amazon api key
     *
     * @param context context
     * @return amazon api key
     */
    public static String getAmazonApiKey(Context context) {
        return getMetaString(context, MetaKeys.AMAZON_API_KEY_KEY);
    }

    /**
     * get adjust app token
     *
     * @param context context
     * @return adjust app token
     */
    public static String getAdjustAppToken(Context context) {
        return getMetaString(context, MetaKeys.ADJUST_APP_TOKEN_KEY);
    }

    /**
     * get adjust app secret
     *
     * @param context context
     * @return adjust app secret
     */
    public static String getAdjustAppSecret(Context context) {
        return getMetaString(context, MetaKeys.ADJUST_APP_SECRET_KEY);
    }



    public static String getAdmobAppId(Context context) {
        return getMetaString(context, MetaKeys.ADMOB_APP_ID_KEY);
    }


    public static String getUnityAdsGameId(Context context) {
        return getMetaString(context, MetaKeys.UNITYADS_GAME_ID_KEY);
    }

    public static String getVungleAppId(Context context) {
        return getMetaString(context, MetaKeys.VUNGLE_APP_ID_KEY);
    }

    public static String getApplovinSdkKey(Context context) {
        return getMetaString(context, MetaKeys.APPLOVIN_SDK_KEY_KEY);
    }


    public static String getFirebaseApiKey(Context context) {
        return getMetaString(context, MetaKeys.FIREBASE_API_KEY_KEY);
    }

    public static String getFirebaseApplicationId(Context context) {
        return getMetaString(context, MetaKeys.FIREBASE_APPLICATION_ID_KEY);
    }


    public static String getFirebaseDatabaseUrl(Context context) {
        return getMetaString(context, MetaKeys.FIREBASE_DATABASE_URL_KEY);
    }

    public static String getFirebaseGcmSenderId(Context context) {
        return getMetaString(context, MetaKeys.FIREBASE_GCM_SENDER_ID_KEY);
    }

    public static String getFirebaseProjectId(Context context) {
        return getMetaString(context, MetaKeys.FIREBASE_PROJECT_ID_KEY);
    }

    public static String getFirebaseStorageBucket(Context context) {
        return getMetaString(context, MetaKeys.FIREBASE_STORAGE_BUCKET_KEY);
    }

    interface MetaKeys {
        String GAME_ID_KEY = "UNLOCK_GAME_ID";
        String CLIENT_SECRET_KEY = "UNLOCK_GAME_CLIENT_SECRET";
        String API_HEAD_KEY = "UNLOCK_API_HEAD";
        String USER_SERVICE_TERM_KEY = "UNLOCK_USER_SERVICE_TERM";
        String GOOGLE_COMMEND_CONTROL_KEY = "UNLOCK_GOOGLE_COMMEND_CONTROL";
        /**
         * adjust相关
         */
        String ADJUST_APP_TOKEN_KEY = "UNLOCK_ADJUST_APPTOKEN";
        String ADJUST_APP_SECRET_KEY = "UNLOCK_ADJUST_APPSECRET";
        /**
         * google play相关
         */
        String GOOGLE_CLIENT_ID_KEY = "UNLOCK_GOOGLE_CLIENT_ID";
        /**
         * facebook相关
         */
        String FACEBOOK_APP_ID_KEY = "com.facebook.sdk.ApplicationId";
        /**
         * 微信相关
         */
        String WECHAT_APP_ID_KEY = "UNLOCK_WECHAT_APPID";

        /**
         * Amazon相关
         */
        String AMAZON_API_KEY_KEY = "AmazonAPIKey";

        /**
         * Twitter相关
         */
        String TWITTER_CONSUMER_KEY_KEY = "UNLOCK_TWITTER_CONSUMER_KEY";
        String TWITTER_CONSUMER_SECRET_KEY = "UNLOCK_TWITTER_CONSUMER_SECRET";


        /**
         * UnityAds相关
         */
        String UNITYADS_GAME_ID_KEY = "UNLOCK_UNITYADS_GAMEID";


        /**
         * Vungle相关
         */
        String VUNGLE_APP_ID_KEY = "UNLOCK_VUNGLE_APPID";

        /**
         * Applovin相关
         */
        String APPLOVIN_SDK_KEY_KEY = "applovin.sdk.key";

        /**
         * AdMob相关
         */
        String ADMOB_APP_ID_KEY = "UNLOCK_GOOGLE_ADMOB_APPID";


        /**
         * 推送相关 Firebase
         */
        String FIREBASE_API_KEY_KEY = "UNLOCK_FIREBASE_APIKEY";
        String FIREBASE_APPLICATION_ID_KEY = "UNLOCK_FIREBASE_APPLICATIONID";
        String FIREBASE_DATABASE_URL_KEY = "UNLOCK_FIREBASE_DATABASEURL";
        String FIREBASE_GCM_SENDER_ID_KEY = "UNLOCK_FIREBASE_GCMSENDERID";
        String FIREBASE_PROJECT_ID_KEY = "UNLOCK_FIREBASE_PROJECTID";
        String FIREBASE_STORAGE_BUCKET_KEY = "UNLOCK_FIREBASE_STORAGEBUCKET";
    }
}
