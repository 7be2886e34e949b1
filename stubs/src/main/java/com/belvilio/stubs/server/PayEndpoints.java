// Stand-in for the game server's payment endpoints: orders, Google purchase verification and logs, and the web payment page.
package com.belvilio.stubs.server;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Arrays;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

/**
 * Orders are kept in memory. pay.order checks the order it is given and answers a new order number
 * ("order") and the billing type ("type"; this store sells consumables, "inapp"). pay.callback
 * verifies a Google purchase against its order: the purchase data must name the order as developer
 * payload and the order's third_goods_id as productId, and the signature must be the Base64 SHA-256
 * digest of the data (how the billing stand-in signs); a verified order answers success again for
 * the same purchase. paylog.google takes failure reports. The web payment page (GET
 * ?ct=pay&ac=pay_list) checks the sign over the order fields the SDK signs and the order itself.
 */
public class PayEndpoints {

    public static final int CODE_MISSING = 400;
    public static final int CODE_UNKNOWN_ORDER = 410;
    public static final int CODE_BAD_PURCHASE = 411;

    /** The order fields the SDK sends and signs; an order needs the first six. */
    private static final String[] ORDER_FIELDS = {"user_id", "money", "money_type", "goods_id", "third_goods_id",
            "cp_trade_sn", "game_id", "game_name", "server_id", "server_name", "role_id", "role_name", "role_level",
            "goods_name", "goods_desc", "third_goods_name", "ext_data", "is_game_currency"};
    private static final int REQUIRED_FIELDS = 6;

    private final Map<String, Map<String, String>> orders = new HashMap<>();
    private final Map<String, String> verifiedPurchases = new HashMap<>();
    private int nextOrder = 1;

    static void register(GameServer server) {
        PayEndpoints pay = new PayEndpoints();
        server.register("pay.order", pay::order);
        server.register("pay.callback", pay::callback);
        server.register("pay.getOrderInfo", pay::orderInfo);
        server.register("paylog.google", pay::payLog);
        server.register("GET pay.pay_list", call -> pay.payList(server, call));
    }

    private static String missingField(GameServer.Call call) {
        return call.missing(Arrays.copyOf(ORDER_FIELDS, REQUIRED_FIELDS));
    }

    private synchronized String order(GameServer.Call call) throws JSONException {
        String missing = missingField(call);
        if (missing != null) {
            return GameServer.error(CODE_MISSING, "order without " + missing);
        }
        Map<String, String> order = new HashMap<>();
        for (String field : ORDER_FIELDS) {
            if (call.param(field) != null) {
                order.put(field, call.param(field));
            }
        }
        String cno = String.format("SDK%08d", nextOrder++);
        orders.put(cno, order);
        return GameServer.ok(new JSONObject().put("order", cno).put("type", "inapp"));
    }

    private synchronized String callback(GameServer.Call call) throws JSONException {
        String cno = call.param("order");
        Map<String, String> order = cno == null ? null : orders.get(cno);
        if (order == null) {
            return GameServer.error(CODE_UNKNOWN_ORDER, "unknown order " + cno);
        }
        String data = call.param("inapp_purchase_data");
        String signature = call.param("purchase_signature");
        if (data == null || signature == null || !signature.equals(sha256(data))) {
            return GameServer.error(CODE_BAD_PURCHASE, "purchase signature does not match");
        }
        JSONObject purchase;
        try {
            purchase = new JSONObject(data);
        } catch (JSONException e) {
            return GameServer.error(CODE_BAD_PURCHASE, "purchase data is not JSON");
        }
        if (!cno.equals(purchase.optString("developerPayload"))
                || !order.get("third_goods_id").equals(purchase.optString("productId"))) {
            return GameServer.error(CODE_BAD_PURCHASE, "purchase is not for order " + cno);
        }
        String token = purchase.optString("purchaseToken");
        String verified = verifiedPurchases.get(cno);
        if (verified != null && !verified.equals(token)) {
            return GameServer.error(CODE_BAD_PURCHASE, "order " + cno + " is already paid");
        }
        verifiedPurchases.put(cno, token);
        return GameServer.ok(new JSONObject().put("order", cno).put("third_goods_id", order.get("third_goods_id")));
    }

    private synchronized String orderInfo(GameServer.Call call) throws JSONException {
        String cno = call.param("order");
        Map<String, String> order = cno == null ? null : orders.get(cno);
        if (order == null) {
            return GameServer.error(CODE_UNKNOWN_ORDER, "unknown order " + cno);
        }
        return GameServer.ok(new JSONObject()
                .put("order", cno)
                .put("third_goods_id", order.get("third_goods_id"))
                .put("amount", order.get("money"))
                .put("amount_type", order.get("money_type")));
    }

    private synchronized String payLog(GameServer.Call call) throws JSONException {
        if (call.param("order") == null || call.param("code") == null) {
            return GameServer.error(CODE_MISSING, "log without order or code");
        }
        return GameServer.ok(null);
    }

    private String payList(GameServer server, GameServer.Call call) {
        Map<String, String> signed = new TreeMap<>();
        for (String field : ORDER_FIELDS) {
            if (call.param(field) != null) {
                signed.put(field, call.param(field));
            }
        }
        signed.put("sign", call.param("sign"));
        if (!server.signOk(signed)) {
            return GameServer.htmlPage("Payment refused", "sign error");
        }
        String missing = missingField(call);
        if (missing != null) {
            return GameServer.htmlPage("Payment refused", "order without " + missing);
        }
        return GameServer.htmlPage("Choose a payment method", "Order " + call.param("cp_trade_sn") + ": "
                + call.param("goods_name") + ", " + call.param("money") + " " + call.param("money_type")
                + " (role " + call.param("role_name") + ", server " + call.param("server_name") + ").");
    }

    /** Base64 SHA-256 digest of the purchase data. */
    private static String sha256(String data) {
        try {
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(data.getBytes(StandardCharsets.UTF_8));
            return Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

}
