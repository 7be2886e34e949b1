/*
 * Groups the account requests that send a mail binding, verify a mail code and change a password,
 * plus TokenResponse, which reads the token and type the server returns. Each request extends
 * Request, names its endpoint through ApiUrls in getUrl, and adds its own fields on top of
 * super.buildParams().
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.config2.ManifestMeta;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.util.DigestUtils;
import com.belvilio.sdk.util.SignedParams;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountRequests {

    /**
     * 绑定邮箱
     */
    public static class BindMailRequest extends Request {
        private String bindMail;

        public BindMailRequest(Context context, String bindMail) {
            super(context);
            this.bindMail = bindMail;
        }

        /**
         * Packs the address and a sign into JSON under bind_mail and sign, and returns that JSON
         * encoded by ByteEncoder. The sign is DigestUtils.md5String over the address followed by
         * the client secret from ManifestMeta. If building the JSON throws, the bare address is
         * returned unencoded instead.
         */
        private String buildBindToken(String address) {
            String sign = DigestUtils.md5String(address + ManifestMeta.getClientSecret(context));
            JSONObject root = new JSONObject();
            try {
                root.put(Constants.ParamKeys.BIND_MAIL, address);
                root.put(Constants.ParamKeys.SIGN, sign);
            } catch (JSONException e) {
                e.printStackTrace();
                return address;
            }
            return ByteEncoder.encode(root.toString().getBytes());
        }

        @Override
        public String getUrl() {
            return ApiUrls.getSendMailUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.TOKEN, buildBindToken(bindMail));
            return params;
        }
    }

    /**
     * 验证邮箱
     */
    public static class VerifyCodeRequest extends Request {
        private String code;
        private String token;

        public VerifyCodeRequest(Context context, String code, String token) {
            super(context);
            this.code = code;
            this.token = token;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getCheckMailCodeUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.CODE, code);
            params.putIfNotEmpty(Constants.ParamKeys.TOKEN, token);
            return params;
        }
    }

    /**
     * 修改密码
     */
    public static class PasswordLoginRequest extends Request {
        private String password;
        private String token;

        public PasswordLoginRequest(Context context, String password, String token) {
            super(context);
            this.password = password;
            this.token = token;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getEditPasswordUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // The plain password is not put into the parameters; only the DigestUtils.md5String
            // result goes under "password".
            params.putIfNotEmpty(Constants.ParamKeys.PASSWORD, DigestUtils.md5String(password));
            params.putIfNotEmpty(Constants.ParamKeys.TOKEN, token);
            return params;
        }
    }

    /**
     * token and type come from parseJson and default to "" when absent. code is not read from the
     * JSON: it holds only what setCode stores and is null until then.
     */
    public static class TokenResponse extends ServerResponse {
        private String token;
        private String type;
        private String code;

        public TokenResponse(String rawJson) {
            super(rawJson);
        }

        public String getToken() {
            return token;
        }

        public void setCode(String code) {
            this.code = code;
        }

        @Override
        protected void parseJson(final JSONObject json) {
            token = json.optString(Constants.ParamKeys.TOKEN, "");
            type = json.optString(Constants.ParamKeys.TYPE, "");
        }

        public String getType() {
            return type;
        }

        public String getCode() {
            return code;
        }
    }

    public static final int LOGIN_CODE_2001 = 2001;
    public static final int LOGIN_CODE_2002 = 2002;
    public static final int LOGIN_CODE_2003 = 2003;

}
