// Stand-in for the Play billing library's Purchase that this package mirrors: one owned product.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.Base64;
import java.util.List;
import java.util.Random;
import java.util.UUID;

/**
 * The original JSON holds the order id, package, sku, time, developer payload and token; the
 * signature is the Base64 SHA-256 digest of that JSON.
 */
public class BillingPurchase {

    private static final Random random = new Random();

    private final String orderId;
    private final String sku;
    final String type;
    private final String developerPayload;
    private final String purchaseToken;
    private final String originalJson;
    private final String signature;

    BillingPurchase(String packageName, String sku, String type, String developerPayload) {
        this.orderId = String.format("GPA.%04d-%04d-%04d-%05d", random.nextInt(10000), random.nextInt(10000),
                random.nextInt(10000), random.nextInt(100000));
        this.sku = sku;
        this.type = type;
        this.developerPayload = developerPayload;
        this.purchaseToken = UUID.randomUUID().toString();
        JSONObject json = new JSONObject();
        try {
            json.put("orderId", orderId);
            json.put("packageName", packageName);
            json.put("productId", sku);
            json.put("purchaseTime", System.currentTimeMillis());
            // Fixed at 0, the purchased state in Play's purchase JSON, so this stub never gives a
            // pending or cancelled purchase.
            json.put("purchaseState", 0);
            json.put("developerPayload", developerPayload);
            json.put("purchaseToken", purchaseToken);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        this.originalJson = json.toString();
        try {
            // In Google Play the signature is an RSA signature that the app checks with its
            // licence key, so this digest would not pass such a check.
            byte[] digest = MessageDigest.getInstance("SHA-256").digest(originalJson.getBytes(StandardCharsets.UTF_8));
            this.signature = Base64.getEncoder().encodeToString(digest);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getOrderId() {
        return orderId;
    }

    public String getSku() {
        return sku;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public String getSignature() {
        return signature;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    @Override
    public String toString() {
        return originalJson;
    }

    public static class PurchasesResult {

        private final int responseCode;
        private final List<BillingPurchase> purchasesList;

        PurchasesResult(int responseCode, List<BillingPurchase> purchasesList) {
            this.responseCode = responseCode;
            this.purchasesList = purchasesList;
        }

        public int getResponseCode() {
            return responseCode;
        }

        public List<BillingPurchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
