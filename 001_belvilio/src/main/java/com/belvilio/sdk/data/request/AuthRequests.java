/*
 * Builds the account requests for login, registration, guest binding and token login, and parses
 * their shared reply. Each request class adds its own parameters on top of the common ones from
 * super.buildParams, so a subclass only swaps the URL or adds a key. The register and bind
 * variants reuse the login parameters. LoginResponse pulls the user fields out of the data object
 * and can hand that data to the game with an auto_login flag added.
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.UnlockConstant;
import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.config2.UidManager;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.SignedParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthRequests {

    /**
     * 账号登录
     */
    public static class UnlockLoginRequest extends Request {
        private String userName;
        private String password;

        public UnlockLoginRequest(Context context, String userName, String password) {
            super(context);
            this.userName = userName;
            this.password = password;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getUserLoginUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.USER_NAME, userName);
            // The password is sent only as its MD5 digest, never as typed.
            params.putIfNotEmpty(Constants.ParamKeys.PASSWORD, DigestUtils.md5String(password));
            return params;
        }
    }

    /**
     * 账号注册
     */
    public static class RegisterRequest extends UnlockLoginRequest {

        public RegisterRequest(Context context, String userName, String password) {
            super(context, userName, password);
        }

        /**
         * Same parameters as login; only the endpoint changes.
         */
        @Override
        public String getUrl() {
            return ApiUrls.getUserRegisterUrl();
        }
    }

    /**
     * 游客绑定已有账号
     */
    public static class UnlockBindRequest extends UnlockLoginRequest {
        private String bindKey;

        public UnlockBindRequest(Context context, String userName, String password, String bindKey) {
            super(context, userName, password);
            this.bindKey = bindKey;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getBindLoginUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // The guest account to bind is sent under the user id key.
            params.putIfNotEmpty(Constants.ParamKeys.USER_ID, bindKey);
            return params;
        }
    }

    /**
     * 游客注册新账号并绑定
     */
    public static class SignUpBindRequest extends UnlockBindRequest {

        public SignUpBindRequest(Context context, String userName, String password, String bindKey) {
            super(context, userName, password, bindKey);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getBindRegisterUrl();
        }
    }

    /**
     * 游客登录（以设备的游客id为凭据）与三方登录（以三方token为凭据）
     */
    public static class TokenLoginRequest extends Request {
        private String loginType;
        private String token;

        public TokenLoginRequest(Context context) {
            // A guest login carries no token of its own; buildParams supplies the device's guest
            // id instead.
            this(context, UnlockConstant.LoginType.GUEST, null);
        }

        public TokenLoginRequest(Context context, UnlockConstant.LoginType loginType, String token) {
            super(context);
            // loginType must not be null, because value() is called on it here.
            this.loginType = loginType.value();
            this.token = token;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getThirdLoginUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.OPEN_TYPE, loginType);
            // Guest logins send UidManager's id as the guest token and ignore the token field.
            // Every other type sends the third-party token under the code-token key.
            if (UnlockConstant.LoginType.GUEST.value().equals(loginType)) {
                params.putIfNotEmpty(Constants.ParamKeys.GUEST_TOKEN, UidManager.getUid(context));
            } else {
                params.putIfNotEmpty(Constants.ParamKeys.CODE_TOKEN, token);
            }
            return params;
        }
    }

    /**
     * 游客绑定三方账号
     */
    public static class BindRequest extends TokenLoginRequest {
        private String bindKey;

        public BindRequest(Context context, UnlockConstant.LoginType loginType, String token, String bindKey) {
            super(context, loginType, token);
            this.bindKey = bindKey;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getThirdBindGuestUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // On top of the login-type and token parameters, the guest account to bind goes under
            // the user id key.
            params.putIfNotEmpty(Constants.ParamKeys.USER_ID, bindKey);
            return params;
        }
    }

    /**
     * 登录、注册、绑定的Response：data为登录用户，原样交给游戏
     */
    public static class LoginResponse extends ServerResponse {
        private String userId;
        private String token;
        private String loginType;
        private String accountId;
        private String nickname;
        private String bindMail;
        private boolean autoLogin;

        public LoginResponse(String rawJson) {
            super(rawJson);
        }

        @Override
        protected void parseJson(final JSONObject json) {
            // Missing keys become empty strings. These fields are assigned while the
            // ServerResponse constructor runs, so they must not get field initializers;
            // initializers run afterwards and would overwrite the parsed values.
            userId = json.optString(Constants.ParamKeys.USER_ID, "");
            token = json.optString(Constants.ParamKeys.TOKEN, "");
            loginType = json.optString(Constants.ParamKeys.USER_TYPE, "");
            // The account id is read from the user-name key.
            accountId = json.optString(Constants.ParamKeys.USER_NAME, "");
            nickname = json.optString(Constants.ParamKeys.NICK_NAME, "");
            // 已绑定的安全邮箱，未绑定为空
            bindMail = json.optString(Constants.ParamKeys.BIND_MAIL, "");
        }

        public String getUserId() {
            return userId;
        }

        public String getToken() {
            return token;
        }

        public String getLoginType() {
            return loginType;
        }

        public String getAccountId() {
            return accountId;
        }

        public String getNickname() {
            return nickname;
        }

        public String getBindMail() {
            return bindMail;
        }

        /**
         * Set after parsing; it changes only what getCallbackData adds.
         */
        public void setAutoLogin(boolean autoLogin) {
            this.autoLogin = autoLogin;
        }

        /**
         * @return the data handed to the game: the login data, marked when it came from an
         * automatic login
         */
        public String getCallbackData() {
            // Re-parses the raw data string and adds auto_login as 1 or 0. For example, {"a":"b"}
            // with autoLogin true becomes {"a":"b","auto_login":1}. If data is not a JSON object,
            // such as an empty string, the raw data is returned unchanged.
            try {
                JSONObject data = new JSONObject(getData());
                data.put("auto_login", autoLogin ? 1 : 0);
                return data.toString();
            } catch (JSONException e) {
                return getData();
            }
        }
    }
}
