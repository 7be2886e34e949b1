/*
 * Holds the payment requests and their replies: placing an order with the SDK server, reporting a
 * Google purchase, logging a failed report, and asking what an order bought. Requests add their
 * keys after the common ones from Request. Replies read the data object in parseJson and use empty
 * or default values for missing keys. OrderRecord doubles as a row of PayResultDb, so a stored
 * purchase can be rebuilt with fromCursor into the same callback request.
 */
package com.belvilio.sdk.data.request;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.text.TextUtils;

import com.belvilio.sdk.config.ApiUrls;
import com.belvilio.sdk.data.Constants;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.thirdparty.google.helper.PayResultDb;
import com.belvilio.sdk.thirdparty.google.result.ByteEncoder;
import com.belvilio.sdk.util.SignedParams;

import org.json.JSONObject;

/**
 * 支付相关的请求与应答：下单、Google购买结果上报与日志、订单商品查询
 */
public class Goods {

    /**
     * 下单请求（pay.order）：游戏的订单信息
     */
    public static class OrderRequest extends Request {
        /**
         * The caller's order object is read when buildParams runs rather than at construction, so
         * later edits to it show up in the body.
         */
        private final OrderInfo orderInfo;

        public OrderRequest(Context context, OrderInfo orderInfo) {
            super(context);
            this.orderInfo = orderInfo;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getPayOrderUrl();
        }

        @Override
        public SignedParams buildParams() {
            // Empty order fields are left out of the body rather than sent blank.
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.USER_ID, orderInfo.userId);
            params.putIfNotEmpty(Constants.ParamKeys.MONEY, orderInfo.money);
            params.putIfNotEmpty(Constants.ParamKeys.MONEY_TYPE, orderInfo.moneyType);
            params.putIfNotEmpty(Constants.ParamKeys.GAME_NAME, orderInfo.gameName);
            params.putIfNotEmpty(Constants.ParamKeys.SERVER_ID, orderInfo.serverId);
            params.putIfNotEmpty(Constants.ParamKeys.SERVER_NAME, orderInfo.serverName);
            params.putIfNotEmpty(Constants.ParamKeys.ROLE_ID, orderInfo.roleId);
            params.putIfNotEmpty(Constants.ParamKeys.ROLE_NAME, orderInfo.roleName);
            params.putIfNotEmpty(Constants.ParamKeys.ROLE_LEVEL, orderInfo.roleLevel);
            params.putIfNotEmpty(Constants.ParamKeys.GOODS_ID, orderInfo.goodsId);
            params.putIfNotEmpty(Constants.ParamKeys.GOODS_NAME, orderInfo.goodsName);
            params.putIfNotEmpty(Constants.ParamKeys.GOODS_DESC, orderInfo.goodsDesc);
            params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_ID, orderInfo.thirdGoodsId);
            params.putIfNotEmpty(Constants.ParamKeys.THIRD_GOODS_NAME, orderInfo.thirdGoodsName);
            params.putIfNotEmpty(Constants.ParamKeys.CP_TRADE_SN, orderInfo.cpTradeSn);
            // extData is passed through ByteEncoder as bytes in the platform default charset, and
            // only when it is non-empty.
            if (!TextUtils.isEmpty(orderInfo.extData)) {
                params.putIfNotEmpty(Constants.ParamKeys.EXT_DATA, ByteEncoder.encode(orderInfo.extData.getBytes()));
            }
            // Always sent, whatever the other fields hold.
            params.putIfNotEmpty(Constants.ParamKeys.IS_GAME_CURRENCY, orderInfo.isGameCurrency ? "1" : "0");
            return params;
        }
    }

    /**
     * 下单应答：服务器的订单号与商品的计费类型（"inapp"一次性商品，"subs"订阅）
     */
    public static class GoodsItem extends ServerResponse {
        private String orderId;
        private String billingType;

        /**
         * Parsing happens inside the ServerResponse constructor, so orderId and billingType are
         * already set when this constructor returns.
         */
        public GoodsItem(String rawJson) {
            super(rawJson);
        }

        @Override
        protected void parseJson(JSONObject json) {
            // A missing order number gives an empty string. A missing type gives "inapp", so only
            // a reply that says "subs" leads to a subscription.
            orderId = json.optString(Constants.ParamKeys.ORDER, "");
            billingType = json.optString(Constants.ParamKeys.TYPE, "inapp");
        }

        public String getOrderId() {
            return orderId;
        }

        public String getBillingType() {
            return billingType;
        }
    }

    /**
     * Google购买结果上报（pay.callback），服务器校验购买数据与签名；同时是PayResultDb中的一行
     */
    public static class OrderRecord extends Request {
        /**
         * cno is the SDK server order number, the same value stored in the order-id column.
         */
        private final String cno;
        private final String originalJson;
        private final String signature;

        public OrderRecord(Context context, String cno, String originalJson, String signature) {
            super(context);
            this.cno = cno;
            this.originalJson = originalJson;
            this.signature = signature;
        }

        /**
         * Reads only the current row, so the caller must first move the cursor onto a row. Returns
         * null when any of the three columns is absent from the cursor, for example when a query
         * selected only the order id.
         */
        public static OrderRecord fromCursor(Context context, Cursor cursor) {
            int cnoIndex = cursor.getColumnIndex(PayResultDb.COLUMN_ORDER_ID);
            int jsonIndex = cursor.getColumnIndex(PayResultDb.COLUMN_ORIGINAL_JSON);
            int signatureIndex = cursor.getColumnIndex(PayResultDb.COLUMN_PURCHASE_SIGNATURE);
            if (cnoIndex < 0 || jsonIndex < 0 || signatureIndex < 0) {
                return null;
            }
            return new OrderRecord(context, cursor.getString(cnoIndex), cursor.getString(jsonIndex),
                    cursor.getString(signatureIndex));
        }

        /**
         * Writes the same three columns that fromCursor reads, so a record stored here can be
         * rebuilt from a query that selects them.
         */
        public ContentValues toContentValues() {
            ContentValues values = new ContentValues();
            values.put(PayResultDb.COLUMN_ORDER_ID, cno);
            values.put(PayResultDb.COLUMN_ORIGINAL_JSON, originalJson);
            values.put(PayResultDb.COLUMN_PURCHASE_SIGNATURE, signature);
            return values;
        }

        public String getCno() {
            return cno;
        }

        public String getOriginalJson() {
            return originalJson;
        }

        public String getSignature() {
            return signature;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getPayCallbackUrl();
        }

        @Override
        public SignedParams buildParams() {
            // The purchase JSON and signature are passed through as given; altering either string
            // would break their match.
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.ORDER, cno);
            params.putIfNotEmpty(Constants.ParamKeys.INAPP_PURCHASE_DATA, originalJson);
            params.putIfNotEmpty(Constants.ParamKeys.PURCHASE_SIGNATURE, signature);
            return params;
        }
    }

    /**
     * Google订单上报失败的日志（?ct=paylog&ac=google）
     */
    public static class OrderNotice extends Request {
        private final String cno;
        private final String originalJson;
        private final String signature;
        private final String code;
        private final String message;

        public OrderNotice(Context context, String cno, String originalJson, String signature, String code,
                           String message) {
            super(context);
            this.cno = cno;
            this.originalJson = originalJson;
            this.signature = signature;
            this.code = code;
            this.message = message;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getGooglePayLogUrl();
        }

        @Override
        public SignedParams buildParams() {
            // Carries the same three purchase values as OrderRecord plus the failure's code and
            // message; empty ones are left out.
            SignedParams params = super.buildParams();
            params.putIfNotEmpty(Constants.ParamKeys.ORDER, cno);
            params.putIfNotEmpty(Constants.ParamKeys.INAPP_PURCHASE_DATA, originalJson);
            params.putIfNotEmpty(Constants.ParamKeys.PURCHASE_SIGNATURE, signature);
            params.putIfNotEmpty(Constants.ParamKeys.CODE, code);
            params.putIfNotEmpty(Constants.ParamKeys.MESSAGE, message);
            return params;
        }
    }

    /**
     * 订单的商品与金额查询（pay.getOrderInfo）
     */
    public static class GoodsQuery extends Request {
        private final String cno;

        public GoodsQuery(Context context, String cno) {
            super(context);
            this.cno = cno;
        }

        @Override
        public String getUrl() {
            return ApiUrls.getPayOrderInfoUrl();
        }

        @Override
        public SignedParams buildParams() {
            SignedParams params = super.buildParams();
            // Only the order number identifies the order; everything else is the common
            // parameters.
            params.putIfNotEmpty(Constants.ParamKeys.ORDER, cno);
            return params;
        }
    }

    /**
     * 订单商品查询应答：商店商品id、金额与币种
     */
    public static class GoodsInfo extends ServerResponse {
        private String thirdGoodsId;
        private String amount;
        private String amountType;

        public GoodsInfo(String rawJson) {
            super(rawJson);
        }

        @Override
        protected void parseJson(JSONObject json) {
            // All three stay strings, with an empty string for any missing key; amount is not
            // parsed as a number here.
            thirdGoodsId = json.optString(Constants.ParamKeys.THIRD_GOODS_ID, "");
            amount = json.optString(Constants.ParamKeys.AMOUNT, "");
            amountType = json.optString(Constants.ParamKeys.AMOUNT_TYPE, "");
        }

        public String getThirdGoodsId() {
            return thirdGoodsId;
        }

        public String getAmount() {
            return amount;
        }

        public String getAmountType() {
            return amountType;
        }
    }
}
