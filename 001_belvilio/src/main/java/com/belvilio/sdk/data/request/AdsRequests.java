/*
 * Holds the ad-related report types. AdsEventRequest reports one ad event with its type, position,
 * event name and state. AdsSelectRequest sends a switch type to the advert channel endpoint, and
 * AdsTypeResponse reads an ad type and position from a reply. Both requests extend
 * report.BaseRequest rather than Request, and each adds its fields after super.buildParams().
 */
package com.belvilio.sdk.data.request;

import android.content.Context;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.request.report.BaseRequest;
import com.belvilio.sdk.util.SignedParams;

import org.json.JSONObject;

public class AdsRequests {

    public static class AdsEventRequest extends BaseRequest {
        protected String adType;
        protected String adPosition;
        protected String adEvent;
        protected int adState;

        public AdsEventRequest(Context context, String adType, String adPosition, String adEvent, int adState) {
            super(context);
            this.adType = adType;
            this.adPosition = adPosition;
            this.adEvent = adEvent;
            this.adState = adState;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getDefaultAdvertUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.ADS_TYPE, adType);
            params.putIfNotEmpty(Constants.ParamKeys.ADS_POSITION, adPosition);
            params.putIfNotEmpty(Constants.ParamKeys.ADS_EVENT, adEvent);
            // adState is converted to text here, so a state of 0 is sent as the non-empty string
            // "0" like any other value.
            params.putIfNotEmpty(Constants.ParamKeys.ADS_STATE, adState + "");
            return params;
        }

        public interface AdsStatus {
            int AD_STATE_0 = 0;
            int AD_STATE_1 = 1;
            int AD_STATE_2 = 2;
            int AD_STATE_3 = 3;
        }

        public interface AdsEventNames {
            String AD_READY = "adsready";
            String AD_START = "adsstart";
            String AD_END = "adsend";
        }

        public interface AdsNetwork {
            String NETWORK_UNITY = "unity";
            String NETWORK_VUNGLE = "vungle";
            String NETWORK_APPLOVIN = "applovin";
            String NETWORK_FACEBOOK = "facebook";
            String NETWORK_GOOGLE = "google";
        }
    }

    /**
     * 请求广告选择网络
     */
    public static class AdsSelectRequest extends BaseRequest {
        /**
         * ADS_READY_KEY has the same text as AdsEventNames.AD_READY, "adsready"; if either
         * changes, keep them in step.
         */
        public static final String ADS_READY_KEY = "adsready";
        public static final String ADS_SELECT_KEY = "adsselect";

        protected String switchType;

        public AdsSelectRequest(Context context, String switchType) {
            super(context);
            this.switchType = switchType;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getAdvertChannelUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.SWITCH_TYPE, switchType);
            return params;
        }
    }

    /**
     * 请求广告类型和广告位置的返回值
     */
    public static class AdsTypeResponse extends ServerResponse {
        private String adsType;
        private String adsPosition;

        public AdsTypeResponse(String rawJson) {
            super(rawJson);
        }

        /**
         * 广告类型
         */
        public String getAdsType() {
            return adsType;
        }

        /**
         * 广告位置
         */
        public String getAdsPosition() {
            return adsPosition;
        }

        /**
         * Missing fields become "" rather than null, so callers can test for emptiness.
         */
        @Override
        protected void parseJson(final JSONObject json) {
            adsType = json.optString(Constants.ParamKeys.ADS_TYPE, "");
            adsPosition = json.optString(Constants.ParamKeys.ADS_POSITION, "");
        }
    }

}
