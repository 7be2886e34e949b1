/*
 * Sends user feedback, made of a contact email and the problem text, to the feedback endpoint, and
 * wraps the server reply. FeedbackRequest adds the current user id and the two fields after
 * super.buildParams(); FeedbackResponse adds no parsing of its own beyond ServerResponse.
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.UserManager;
import com.belvilio.sdk.util.SignedParams;

public class FeedbackRequests {

    /**
     * 发送反馈
     */
    public static class FeedbackRequest extends Request {
        private final String problemContentKey = "problem_content";
        private final String emailKey = "email";

        private String email;
        private String problemContent;

        public FeedbackRequest(Context context, String email, String problemContent) {
            super(context);
            this.email = email;
            this.problemContent = problemContent;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getFeedbackUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // The user id is read from the UserManager singleton when buildParams runs, so it is
            // the id held at send time rather than at construction.
            params.putIfNotEmpty(Constants.ParamKeys.USER_ID, UserManager.getInstance().getUserId());
            params.putIfNotEmpty(emailKey, email);
            params.putIfNotEmpty(problemContentKey, problemContent);
            return params;
        }
    }

    /**
     * 发送反馈的Response
     */
    public static class FeedbackResponse extends ServerResponse {

        public FeedbackResponse(String rawJson) {
            super(rawJson);
        }

    }

}
