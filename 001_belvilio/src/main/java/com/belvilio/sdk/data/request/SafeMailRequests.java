/*
 * Builds the safe-mail requests for the current login: one asks the server to send a verification
 * code to an email address, and the other binds that address using the code. MailResult reads the
 * reply's type. Both requests take the user id and session token from UserManager when their
 * parameters are built, so a user must be logged in by then.
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.util.SignedParams;

import org.json.JSONObject;

public class SafeMailRequests {

    /**
     * 发送安全邮箱验证码：当前登录用户（UserManager）把验证码发到要绑定的邮箱
     */
    public static class SendCodeRequest extends Request {
        private String email;

        /**
         * @param account the account shown on the welcome screen; the server knows the user by the
         *                current session
         */
        public SendCodeRequest(Context context, String account, String email) {
            super(context);
            this.email = email;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getSendCodeMailUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // Read at build time, not at construction, so a login or logout in between changes
            // what is sent; an empty id or token is left out.
            params.putIfNotEmpty(Constants.ParamKeys.USER_ID, UserManager.getInstance().getUserId());
            params.putIfNotEmpty(Constants.ParamKeys.TOKEN, UserManager.getInstance().getSessionToken());
            params.putIfNotEmpty(Constants.ParamKeys.BIND_MAIL, email);
            return params;
        }
    }

    /**
     * 绑定安全邮箱：邮箱与收到的验证码
     */
    public static class BindEmailRequest extends SendCodeRequest {
        private String code;

        public BindEmailRequest(Context context, String account, String email, String code) {
            super(context, account, email);
            this.code = code;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getSendBindSafeMailUrl();
        }

        @Override
        public SignedParams buildParams() {
            // Keeps the user, token and email from SendCodeRequest and adds the code.
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.CODE, code);
            return params;
        }
    }

    /**
     * 安全邮箱请求的Response：type 2004 验证码已发送，2005 已绑定
     */
    public static class MailResult extends ServerResponse {
        private String type;

        public MailResult(String rawJson) {
            super(rawJson);
        }

        @Override
        protected void parseJson(final JSONObject json) {
            // A missing type gives an empty string, which matches neither known value.
            type = json.optString(Constants.ParamKeys.TYPE, "");
        }

        public String getType() {
            return type;
        }
    }
}
