/*
 * Holds the shared constants that the SDK's request builders use. ParamKeys supplies the wire
 * names for request and response fields. The smaller nested interfaces group numeric states,
 * installed-package names, login channel names and one H5 key. Fields declared in an interface are
 * implicitly public static final, so every member here is a compile-time constant that is inlined
 * into callers.
 */
package com.belvilio.sdk.data;

public class Constants {

    /**
     * Each key is the exact field name sent to or read from the server. PayUrlBuilder and the
     * request classes put values under these names, and the response classes read JSON with them,
     * so renaming a value changes the wire format on both sides at once.
     */
    public interface ParamKeys {
        String ROLE_NAME = "role_name";
        String ROLE_LEVEL = "role_level";
        String SERVER_ID = "server_id";
        String SERVER_NAME = "server_name";
        String PAY_URL = "pay_url";
        String PAY_TYPE = "pay_type";
        String ORDER = "order";
        String AMOUNT = "amount";
        String AMOUNT_TYPE = "amount_type";
        String MONEY = "money";
        String MONEY_TYPE = "money_type";
        String GOODS_ID = "goods_id";
        String GOODS_NAME = "goods_name";
        String GOODS_DESC = "goods_desc";
        String THIRD_GOODS_ID = "third_goods_id";
        String THIRD_GOODS_NAME = "third_goods_name";
        String CP_TRADE_SN = "cp_trade_sn";
        String EXT_DATA = "ext_data";
        String IS_GAME_CURRENCY = "is_game_currency";
        String IS_INSTALL_GOPAY = "is_install_gopay";
        String INAPP_PURCHASE_DATA = "inapp_purchase_data";
        String PURCHASE_SIGNATURE = "purchase_signature";
        String ORDER_PROOF_MD5 = "order_proof_md5";

        String PASSWORD = "password";
        String GUEST_TOKEN = "guest_token";
        String USER_TYPE = "user_type";
        String GAME_ID = "game_id";
        String SWITCH_TYPE = "switch_type";
        String ADS_TYPE = "ads_type";
        String ADS_POSITION = "ads_position";
        String ADS_EVENT = "ads_event";
        String ADS_STATE = "ads_state";
        String PUSH_ID = "push_id";
        String PUSH_TOKEN = "push_token";
        String RECORDSCREEN_EVENT = "recordscreen_event";
        String RECORDSCREEN_STATE = "recordscreen_state";
        String RECORDSCREEN_DURATION = "recordscreen_duration";
        String RECORDSCREEN_FILESIZE = "recordscreen_filesize";
        String LOGINFO_TYPE = "loginfo_type";
        String LOGINFO_CONTENT = "loginfo_content";
        String LOGIN_TYPE_DATA = "login_type_data";
        String ADJUST_EVENT_TOKEN = "adjust_event_token";
        String GOOGLE_BINDURL = "google_bindurl";
        String FACEBOOK_BINDURL = "facebook_bindurl";
        String OPEN_TYPE = "open_type";
        String OPEN_ID = "open_id";
        String CODE_TOKEN = "code_token";
        String INSTALL_MARKER = "install_marker";
        String SHARE_TYPE = "share_type";

        String PLATFORM = "platform";
        String UUID = "uuid";
        String IMEI = "imei";
        String DNAME = "dname";
        String MAC = "mac";
        String GOOGLE_AD_ID = "google_ad_id";
        String ANDROID_ID = "android_id";
        String NET_TYPE = "net_type";
        String OS_VER = "os_ver";
        String SDK_VER = "sdk_ver";
        String LANGUAGE = "language";

        /**
         * TIME and SIGN go into signed parameter sets. In PayUrlBuilder, TIME is a count of
         * seconds since the Unix epoch and SIGN is filled from SignedParams.getSignature.
         */
        String TIME = "time";
        String SIGN = "sign";

        String TYPE = "type";
        String STATE = "state";
        String MESSAGE = "message";
        String DATA = "data";
        String TOKEN = "token";
        String CODE = "code";

        String GAME_NAME = "game_name";
        String USER_ID = "user_id";
        String USER_NAME = "user_name";
        String NICK_NAME = "nick_name";
        String BIND_MAIL = "bind_mail";

        String ROLE_ID = "role_id";
    }

    public interface DefaultValues {
        int DEFAULT_VALUE = 1;
    }

    /**
     * Only STATE_SUCCESS has a descriptive name; the other values are listed under numbered names,
     * and their meaning is not defined here, so compare against these constants rather than
     * against literal numbers.
     */
    public interface StateCodes {
        int STATE_SUCCESS = 1;
        int STATE_2 = 2;
        int STATE_3 = 3;
        int STATE_4 = 4;
        int STATE_5 = 5;
        int STATE_6 = 6;
        int STATE_7 = 7;
    }

    /**
     * These are Android package names checked with SystemUtils.hasInstalledPackage; PayUrlBuilder
     * uses GOJEK_PACKAGE to fill is_install_gopay.
     */
    public interface StorePackages {
        String AMAZON_PACKAGE = "com.amazon";
        String GOOGLE_PLAY_PACKAGE = "com.android.vending";
        String GOJEK_PACKAGE = "com.gojek.app";
        String FACEBOOK_PACKAGE = "com.facebook.katana";
    }

    public interface LoginChannels {
        String GOOGLE = "google";
        String AMAZON = "amazon";
        String WECHAT = "wechat";
    }

    public interface H5Keys {
        String H5_GAME_APP_NAME = "h5_game_app_name";
    }

}
