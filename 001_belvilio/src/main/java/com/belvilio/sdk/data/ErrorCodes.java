/*
 * Defines the SDK's error vocabulary: integer error codes plus prebuilt SdkError values that pair
 * a code with a readable message. The base SDK codes sit in the -1000 to -1018 range, with
 * CODE_INVALID_CREDENTIALS as the one positive value, 102. Each prefixed group uses its own block:
 * FACEBOOK_ in -51xx, GOOGLE_ in -52xx, AMAZON_ in -53xx, WECHAT_ in -54xx, TWITTER_ in -55xx and
 * GUEST_ in -59xx. Every SdkError here is one shared static instance of a mutable class, so a
 * change to one is seen wherever that error is reported.
 */
package com.belvilio.sdk.data;

public class ErrorCodes {

    /**
     * SDK基础错误码
     */
    public static final int CODE_UNKNOWN_ERROR = -1003;
    /**
     * Several base codes are declared only as ints and have no prebuilt SdkError here: unknown
     * error, not initialized, not logged in, invalid credentials, timeout, invalid session and
     * download failed. Reporting one of them needs a new SdkError built from the code. The
     * declaration order is not numeric, so check the existing values before adding a code to avoid
     * a duplicate.
     */
    public static final int CODE_USER_CANCEL = -1002;
    public static final int CODE_INSTANCE_NULL = -1000;
    public static final int CODE_RESPONSE_NULL = -1001;
    public static final int CODE_NOT_INITIALIZED = -1004;
    public static final int CODE_NOT_LOGGED_IN = -1006;
    public static final int CODE_NO_PERMISSION = -1009;
    public static final int CODE_EMPTY_USER_ID = -1010;
    /**
     * Unlike every other code in this class, this one is positive, so a test such as code < 0 does
     * not treat it as an error.
     */
    public static final int CODE_INVALID_CREDENTIALS = 102;
    public static final int CODE_TIMEOUT = -1005;
    public static final int CODE_TRANSLATE_FAILED = -1011;
    public static final int CODE_INVALID_SESSION = -1007;
    public static final int CODE_SHARE_TYPE_UNSUPPORTED = -1012;
    public static final int CODE_INVALID_PARAMS = -1013;
    public static final int CODE_INTERNAL_EXCEPTION = -1014;
    public static final int CODE_DOWNLOAD_FAILED = -1015;
    public static final int CODE_VIEW_DETACHED = -1016;
    public static final int CODE_SPLASH_SHOW_FAIL = -1017;
    public static final int CODE_ACTIVITY_NULL = -1018;

    /**
     * Each prebuilt base SdkError reuses a CODE_ constant above, so its getCode() equals that int.
     * For example, USER_CANCELLED.getCode() is -1002, the same as CODE_USER_CANCEL.
     */
    public static final SdkError UNLOCK_INSTANCE_NULL = new SdkError(CODE_INSTANCE_NULL, "UnlockGameSDK Instance is Null");
    public static final SdkError RESPONSE_NULL = new SdkError(CODE_RESPONSE_NULL, "response is null");
    public static final SdkError USER_CANCELLED = new SdkError(CODE_USER_CANCEL, "user cancel the operation");
    public static final SdkError NO_PERMISSION = new SdkError(CODE_NO_PERMISSION, "no permission");
    public static final SdkError EMPTY_USER_ID = new SdkError(CODE_EMPTY_USER_ID, "empty user id");
    public static final SdkError TRANSLATE_FAILED = new SdkError(CODE_TRANSLATE_FAILED, "translate failed");
    public static final SdkError SHARE_TYPE_UNSUPPORTED = new SdkError(CODE_SHARE_TYPE_UNSUPPORTED, "share type does not support");
    public static final SdkError TRANSFER_PARAM_ERROR = new SdkError(CODE_INVALID_PARAMS, "Errors in the transfer of parameters");
    public static final SdkError PROGRAM_EXCEPTION = new SdkError(CODE_INTERNAL_EXCEPTION, "An exception occurred inside the program");
    public static final SdkError VIEW_DETACHED = new SdkError(CODE_VIEW_DETACHED, "View is not attached or has been closed or removed");
    public static final SdkError SPLASH_SHOW_FAIL = new SdkError(CODE_SPLASH_SHOW_FAIL, "splash failed to show");
    public static final SdkError ACTIVITY_NULL = new SdkError(CODE_ACTIVITY_NULL, "activity is null");

    /**
     * Facebook错误码
     */
    public static final int FACEBOOK_LOGIN_CANCEL = -5108;
    /**
     * The FACEBOOK_ group mixes bare int codes (-5108, -5110, -5111) with SdkError values whose
     * codes are written inline (-5102 to -5114, then -5118). The two sets do not collide, and new
     * entries need to keep it that way.
     */
    public static final int CODE_FACEBOOK_TOKEN_INVALID = -5110;
    public static final int CODE_FACEBOOK_GRAPH_ERROR = -5111;

    public static final SdkError FACEBOOK_AUTH_ERROR = new SdkError(-5102, "facebook authorization error occurred.");
    public static final SdkError FACEBOOK_PHOTO_NULL = new SdkError(-5103, "facebook share photo is null");
    public static final SdkError FACEBOOK_URL_NULL = new SdkError(-5104, "facebook share content url is null");
    public static final SdkError FACEBOOK_CALLBACK_NULL = new SdkError(-5107, "facebook callback on success result is null");
    public static final SdkError FACEBOOK_MISSING_FRAME = new SdkError(-5109, "facebook missing frame");
    public static final SdkError FACEBOOK_SHARE_DIALOG_FAILED = new SdkError(-5112, "facebook share dialog failed to show");
    public static final SdkError FACEBOOK_MESSAGE_DIALOG_FAILED = new SdkError(-5113, "facebook message dialog failed to show");
    public static final SdkError FACEBOOK_MEDIA_TOO_LARGE = new SdkError(-5114, "facebook share media resource file exceeds maximum value");
    public static final SdkError FACEBOOK_SHARE_TYPE_UNSUPPORTED = new SdkError(-5118, "facebook share type does not support");
    /**
     * Google登录错误码
     **/
    public static final SdkError GOOGLE_PLAY_OUT_OF_DATE = new SdkError(-5200, "Google Play services is out of date or missing");
    public static final SdkError GOOGLE_SIGNIN_RESULT_NULL = new SdkError(-5201, "a GoogleSignInResult is null");
    public static final SdkError GOOGLE_AUTH_ERROR = new SdkError(-5202, "google authorization error occurred.");
    public static final SdkError GOOGLE_NETWORK_ERROR = new SdkError(-5207, "a network error occurred. Retrying should resolve the problem.");
    public static final SdkError GOOGLE_INTERNAL_ERROR = new SdkError(-5208, "an internal error occurred. Retrying should resolve the problem.");
    public static final SdkError GOOGLE_SIGNIN_FAILURE = new SdkError(-5209, "a GoogleSignInResult is not null, but is failure");
    public static final SdkError GOOGLE_MISCONFIGURED = new SdkError(-5210, "The application is misconfigured.");
    public static final SdkError GOOGLE_SIGNIN_UNKNOWN_ERROR = new SdkError(-5219, "handleSignInResult unknown error");
    public static final SdkError GOOGLE_ACTIVITY_RESULT_MISMATCH = new SdkError(-5220, "onActivityResult()-- requestCode is not RC_SIGN_IN(9001)");
    public static final SdkError GOOGLE_PLAY_MISSING_FRAME = new SdkError(-5229, "google play services missing frame");

    /**
     * Across the groups, the missing-frame errors end in 9 (-5109, -5229, -5309, -5409, -5509).
     * The unsupported-share-type errors end in 18 (-5118, -5418, -5518).
     */
    public static final SdkError AMAZON_INIT_ERROR = new SdkError(-5300, "amazon init err");
    public static final SdkError AMAZON_LOGIN_ERROR = new SdkError(-5301, "amazon login err");
    public static final SdkError AMAZON_MISSING_FRAME = new SdkError(-5309, "amazon missing login / purchase frame");
    /**
     * Wechat登录错误码
     **/
    public static final SdkError WECHAT_INIT_ERROR = new SdkError(-5400, "wechar init err");
    /**
     * The WECHAT_ codes -5401 to -5406 run in step with the number quoted at the end of each
     * message, so the code is -5400 - n for a quoted -n. For example, WECHAT_USER_CANCEL pairs
     * -5402 with ": -2".
     */
    public static final SdkError WECHAT_COMMON_ERROR = new SdkError(-5401, "wechar resp err comm : -1");
    public static final SdkError WECHAT_USER_CANCEL = new SdkError(-5402, "wechar resp err user cancel : -2");
    public static final SdkError WECHAT_SEND_FAILED = new SdkError(-5403, "wechar resp err sent failed : -3");
    public static final SdkError WECHAT_AUTH_DENIED = new SdkError(-5404, "wechar resp err auth denied : -4");
    public static final SdkError WECHAT_UNSUPPORTED = new SdkError(-5405, "wechar resp err unsupport : -5");
    public static final SdkError WECHAT_BANNED = new SdkError(-5406, "wechar resp err ban : -6");
    public static final SdkError WECHAT_UNKNOWN_ERROR = new SdkError(-5407, "wechar resp err unknown");

    public static final SdkError WECHAT_SHARE_TYPE_UNSUPPORTED = new SdkError(-5418, "wechar share type does not support");
    public static final SdkError WECHAT_MISSING_FRAME = new SdkError(-5409, "wechar missing frame");
    /**
     * Twitter登录错误码
     **/
    public static final SdkError TWITTER_AUTH_ERROR = new SdkError(-5501, "twitter authorization error occurred.");
    public static final SdkError TWITTER_AUTH_TOKEN_NULL = new SdkError(-5502, "twitter login failed : auth token null");
    public static final SdkError TWITTER_LOGIN_FAILED = new SdkError(-5503, "twitter login failed");
    public static final SdkError TWITTER_EMAIL_FAILED = new SdkError(-5504, "twitter email failed");
    public static final SdkError TWITTER_COMPOSE_FAILED = new SdkError(-5505, "twitter compose tweets failed");
    public static final SdkError TWITTER_SHARE_TYPE_UNSUPPORTED = new SdkError(-5518, "twitter share type does not support");
    public static final SdkError TWITTER_MISSING_FRAME = new SdkError(-5509, "twitter missing frame");

    /**
     * 游客登录错误码
     **/
    public static final SdkError GUEST_LIMIT = new SdkError(-5901, "guest limit");

    /**
     * SdkError is a plain mutable holder of a code and a message. It does not override equals or
     * hashCode, so two instances with the same code are unequal under equals; compare getCode()
     * values instead.
     */
    public static class SdkError {
        private int code;
        private String message;

        public SdkError(int code, String message) {
            this.code = code;
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        /**
         * The setters change the shared instance in place. Calling setMessage on
         * PROGRAM_EXCEPTION, for example, alters the text that every later user of that constant
         * sees, so build a new SdkError when a custom message is needed.
         */
        public void setCode(int code) {
            this.code = code;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        /**
         * The output spans two lines. For USER_CANCELLED it is "SdkError", then a newline, then
         * "[state : -1002, msg : user cancel the operation]".
         */
        @Override
        public String toString() {
            return "SdkError \n" + "[state : " + code + ", msg : " + message + "]";
        }
    }
}
