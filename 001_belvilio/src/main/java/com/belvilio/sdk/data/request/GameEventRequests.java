/*
 * Builds report requests on report.BaseRequest. GameEventRequest uses its event type twice: as a
 * suffix on the user base URL and as the type parameter. RoleInfoRequest and ServerInfoRequest
 * send only the base parameters, to the endpoints from ApiUrls.getOnlineUrl() and
 * ApiUrls.getGuibinConfigUrl().
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.request.report.BaseRequest;
import com.belvilio.sdk.util.SignedParams;

public class GameEventRequests {

    public static class GameEventRequest extends BaseRequest {
        public static final String EVENT_SELECT = "select";//选择角色时上报
        public static final String EVENT_CREATE = "create";//创建角色时上报
        public static final String EVENT_ENTER = "enter";//进入游戏时上报
        public static final String EVENT_LEVEL_UP = "levelup";//角色升级时上报
        public static final String EVENT_COMPLETE_NEWBIE = "completenewbie";
        public static final String EVENT_QUIT = "quit";//角色退出时上报
        public static final String EVENT_JOIN_GUILD = "joingameguild";
        public static final String EVENT_COMPLETE_DAILY = "completealldaily";

        protected String eventType;

        public GameEventRequest(Context context, String eventType) {
            super(context);
            this.eventType = eventType;
        }

        /**
         * The path is plain concatenation with no separator added, so eventType must already be a
         * valid trailing segment such as "levelup", giving the base URL followed by "levelup". A
         * null eventType appends the text "null".
         */
        @Override
        public String getUrl() {
            return ApiUrls.getUserBaseUrl() + eventType;
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // Repeats the same event type as a body parameter, so the path and the type field
            // always match.
            params.putIfNotEmpty(Constants.ParamKeys.TYPE, eventType);
            return params;
        }
    }

    public static class RoleInfoRequest extends BaseRequest {
        public RoleInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getOnlineUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            return params;
        }
    }

    public static class ServerInfoRequest extends BaseRequest {
        public ServerInfoRequest(Context context) {
            super(context);
        }

        @Override
        public String getUrl() {
            return ApiUrls.getGuibinConfigUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            return params;
        }
    }

}
