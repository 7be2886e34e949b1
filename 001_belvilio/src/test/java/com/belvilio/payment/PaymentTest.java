/*
 * Tests UnlockSDK.pay and its pay-choice dialog, which offers Google Play, a signed web payment
 * page and Amazon. The Google row places a pay.order on the test server, buys through
 * BillingClient, whose next purchase outcome is set by setNextPurchaseSuccessful, and hands the
 * game a JSON result. Server verification through pay.callback happens later, when init runs again
 * or before a second purchase of the same SKU, and works through the PayResultDb queue. Before
 * each test the PayResultHandler singleton is cleared and init runs; after each test owned
 * purchases are consumed, so no test inherits another's state. Result collects each callback.
 */
package com.belvilio.payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Environment;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;
import android.widget.TextView;

import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.Receipt;
import com.belvilio.R;
import com.belvilio.SdkTestBase;
import com.belvilio.UnlockInterface;
import com.belvilio.UnlockSDK;
import com.belvilio.sdk.config2.SdCardFileHelper;
import com.belvilio.sdk.data.OrderInfo;
import com.belvilio.sdk.thirdparty.google.helper.IabResubmitHelper;
import com.belvilio.sdk.thirdparty.google.helper.PayResultDb;
import com.belvilio.sdk.thirdparty.google.helper.PayResultHandler;
import com.belvilio.sdk.thirdparty.google.helper.PendingOrderDb;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingClient;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingPurchase;
import com.belvilio.sdk.thirdparty.google.play.iab.api.BillingStateListener;
import com.belvilio.sdk.thirdparty.google.result.BillingHelper;
import com.belvilio.sdk.thirdparty.google.result.IabInventory;
import com.belvilio.sdk.thirdparty.google.result.IabResult;
import com.belvilio.sdk.view.dialog.PayChooseDialog;
import com.belvilio.sdk.view.dialog.WebNewDialog;
import com.belvilio.stubs.server.GameServer;
import com.belvilio.stubs.server.PayEndpoints;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Collections;
import java.util.HashMap;
import java.util.concurrent.atomic.AtomicBoolean;

/** Payment: pay choice, Google Play, web payment, Amazon, pending orders, product details. */
public class PaymentTest extends SdkTestBase {

    /**
     * The fields are volatile so values a callback writes on another thread are seen by waitFor's
     * polling.
     */
    static class Result<T> implements UnlockInterface.Callback<T> {
        volatile T data;
        volatile Integer failCode;
        volatile int cancels;

        @Override
        public void onSuccess(T data) {
            this.data = data;
        }

        @Override
        public void onFail(int code, String message) {
            failCode = code;
        }

        @Override
        public void onCancel() {
            // Counted, so a test can require exactly one cancel.
            cancels++;
        }
    }

    private final Result<String> result = new Result<>();

    @Before
    public void setUpPayment() throws Exception {
        // The resend thread's singleton keeps the context (and database) of the test that made it.
        Field instance = PayResultHandler.class.getDeclaredField("instance");
        instance.setAccessible(true);
        // The field is static, so the target is null; the next use builds a new handler.
        instance.set(null, null);
        // Init runs after the reset, so any handler it creates belongs to this test.
        UnlockSDK.init(activity, null);
    }

    /** Purchases the billing stand-in holds outlive a test: consume what is left. */
    @After
    public void consumeOwnedPurchases() {
        // A separate client with a no-op purchase listener is used only to find and consume
        // leftovers.
        BillingClient client = BillingClient.newBuilder(app).setListener((code, purchases) -> { }).build();
        AtomicBoolean connected = new AtomicBoolean();
        client.startConnection(new BillingStateListener() {
            @Override
            public void onBillingSetupFinished(int code) {
                connected.set(true);
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
        // Purchases can only be queried once setup has finished.
        waitFor(connected::get);
        for (BillingPurchase purchase : client.queryPurchases("inapp").getPurchasesList()) {
            client.consumeAsync(purchase.getPurchaseToken(), (code, token) -> { });
        }
        // Runs the consume callbacks queued on the main looper before the next test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * goodsId is derived from the SKU: "gem_100" gives "g-gem_100", while thirdGoodsId is the SKU
     * itself, as the JSON checks expect.
     */
    private static OrderInfo order(String sku, String tradeSn) {
        OrderInfo order = new OrderInfo();
        order.userId = "7001";
        order.money = "4.99";
        order.moneyType = "USD";
        order.gameName = "Castle";
        order.serverId = "1";
        order.serverName = "S1";
        order.roleId = "r1";
        order.roleName = "Knight";
        order.roleLevel = "10";
        order.goodsId = "g-" + sku;
        order.goodsName = "Gems";
        order.thirdGoodsId = sku;
        order.cpTradeSn = tradeSn;
        order.extData = "extra data";
        return order;
    }

    /** UnlockSDK.pay opens the choice; the Google row places the order and buys. */
    private void payWithGoogle(OrderInfo order, Result<String> callback) {
        UnlockSDK.pay(activity, order, callback);
        PayChooseDialog dialog = PayChooseDialog.obtain(activity);
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.pay_choose_google_rl).performClick();
        // Choosing a row closes the choice dialog before the purchase starts.
        assertFalse(dialog.isShowing());
    }

    private boolean queueEmpty() {
        return new PayResultDb(app).getAllResults().isEmpty();
    }

    @Test
    public void paidGooglePurchaseReachesTheGameAsJson() throws Exception {
        // Without this flag the purchase is not paid and ends in onCancel, as the next test shows.
        BillingClient.setNextPurchaseSuccessful(true);
        OrderInfo order = order("gem_100", "cp-1");
        payWithGoogle(order, result);
        waitFor(() -> result.data != null);

        JSONObject json = new JSONObject(result.data);
        assertEquals("google", json.getString("pay_type"));
        assertEquals("cp-1", json.getString("cp_trade_sn"));
        assertEquals("extra data", json.getString("ext_data"));
        assertEquals("gem_100", json.getString("third_goods_id"));
        assertEquals("g-gem_100", json.getString("goods_id"));
        assertEquals("cp-1", server.calls("pay.order").get(0).param("cp_trade_sn"));
        // orderId is filled in from the pay.order reply and starts with "SDK".
        assertTrue(order.orderId.startsWith("SDK"));
    }

    @Test
    public void unpaidGooglePurchaseIsCancelled() {
        payWithGoogle(order("gem_200", "cp-2"), result);
        waitFor(() -> result.cancels > 0);
        assertNull(result.data);
        // Even an unpaid purchase has already placed exactly one order.
        assertEquals(1, server.calls("pay.order").size());
    }

    @Test
    public void backKeyOnThePayChoiceCancelsOnce() {
        UnlockSDK.pay(activity, order("gem_200", "cp-2"), result);
        PayChooseDialog dialog = PayChooseDialog.obtain(activity);
        // Robolectric can't run the shake animation on the window's root view: stop it, then let the window attach.
        dialog.getWindow().getDecorView().clearAnimation();
        shadowOf(Looper.getMainLooper()).idle();
        // A full down and up press must give one cancel, not one per event.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        assertEquals(1, result.cancels);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyOrderIsRefused() {
        payWithGoogle(new OrderInfo(), result);
        waitFor(() -> result.failCode != null);
        // An empty OrderInfo still reaches the server, which refuses it with CODE_MISSING, and no
        // data is returned.
        assertEquals(PayEndpoints.CODE_MISSING, (int) result.failCode);
        assertNull(result.data);
    }

    @Test
    public void orderLeftUnsentIsVerifiedAtNextStart() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Permission and mounted storage let the SDK write the order to the SD-card file read at
        // the end.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        BillingClient.setNextPurchaseSuccessful(true);
        OrderInfo order = order("gem_300", "cp-3");
        payWithGoogle(order, result);
        waitFor(() -> result.data != null);
        // Verification is not sent during the purchase; the order waits in the queue.
        assertTrue(server.calls("pay.callback").isEmpty());

        UnlockSDK.init(activity, null);
        // Running init again resends the queue; the test waits for one callback and an empty
        // queue.
        waitFor(() -> server.calls("pay.callback").size() == 1 && queueEmpty());
        GameServer.Call call = server.calls("pay.callback").get(0);
        assertEquals(order.orderId, call.param("order"));
        assertTrue(call.param("inapp_purchase_data").contains("gem_300"));
        assertEquals("-6003", server.calls("paylog.google").get(0).param("code"));
        HashMap<String, String> saved = SdCardFileHelper.getAllGoogleOrders(app);
        // The saved record for the order contains its product line, "G-ProductId = gem_300".
        assertTrue(saved.get(order.orderId).contains("G-ProductId = gem_300"));
    }

    @Test
    public void pendingOrdersStayWhenTheStoreCannotBeQueried() throws Exception {
        PendingOrderDb pending = new PendingOrderDb(app);
        pending.insertCno("cno-8");
        Field listener = IabResubmitHelper.class.getDeclaredField("inventoryListener");
        listener.setAccessible(true);
        ((BillingHelper.QueryInventoryFinishedListener) listener.get(new IabResubmitHelper(app)))
                .onQueryInventoryFinished(new IabResult(-1, "Error refreshing inventory (querying owned items)."), new IabInventory());
        // After the failure the pending order is still kept.
        assertEquals(Collections.singletonList("cno-8"), pending.getAllCnos());
    }

    @Test
    public void ownedPurchaseIsVerifiedAndConsumedBeforeTheNextOne() throws Exception {
        BillingClient.setNextPurchaseSuccessful(true);
        OrderInfo first = order("gem_400", "cp-4");
        payWithGoogle(first, result);
        waitFor(() -> result.data != null);

        BillingClient.setNextPurchaseSuccessful(true);
        Result<String> second = new Result<>();
        OrderInfo next = order("gem_400", "cp-5");
        // A second purchase of the same SKU finds the first still owned, so that one is verified
        // and consumed first.
        payWithGoogle(next, second);
        waitFor(() -> second.data != null && server.calls("pay.callback").size() == 1 && queueEmpty());
        // The one callback is for the first order, while the second purchase still returns its own
        // cp-5 result.
        assertEquals(first.orderId, server.calls("pay.callback").get(0).param("order"));
        assertEquals("cp-5", new JSONObject(second.data).getString("cp_trade_sn"));
    }

    @Test
    public void otherPaymentOpensTheSignedWebPage() throws Exception {
        UnlockSDK.pay(activity, order("gem_500", "cp-6"), result);
        PayChooseDialog.obtain(activity).findViewById(R.id.pay_choose_other_ll).performClick();
        WebNewDialog web = WebNewDialog.obtain(activity);
        assertTrue(web.isShowing());
        String url = shadowOf((WebView) web.findViewById(R.id.web_third_pay_wv)).getLastLoadedUrl();
        // The web row loads a pay_list URL on the API head, with the order's signed parameters in
        // the query.
        assertTrue(url, url.startsWith(server.apiHead() + "?ct=pay&ac=pay_list&"));

        // Fetching the URL from the test server checks that the signed request is accepted and
        // returns the payment page.
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        ByteArrayOutputStream page = new ByteArrayOutputStream();
        try (InputStream in = connection.getInputStream()) {
            in.transferTo(page);
        }
        assertTrue(page.toString("UTF-8"), page.toString("UTF-8").contains("Choose a payment method"));
        assertTrue(page.toString("UTF-8").contains("Order cp-6"));
    }

    @Test
    public void amazonPurchaseIsFulfilled() {
        setMeta("AmazonAPIKey", "amzn-key-1");
        // The Amazon key and an Amazon store installer make init enable the Amazon row clicked
        // below.
        app.getPackageManager().setInstallerPackageName(app.getPackageName(), "com.amazon.venezia");
        UnlockSDK.init(activity, null);
        PurchasingService.setNextPurchaseSuccessful(true);
        UnlockSDK.pay(activity, order("amazon_gem", "cp-7"), result);
        PayChooseDialog dialog = PayChooseDialog.obtain(activity);
        TextView tradeId = (TextView) dialog.findViewById(R.id.payment_options_order_details_trade_id_item)
                .findViewById(R.id.unlock_order_info_value_tv);
        // The order-details row shows the game's cp_trade_sn.
        assertEquals("cp-7", tradeId.getText().toString());

        dialog.findViewById(R.id.payment_options_pay_type_amazon_rl).performClick();
        // Succeeds once any fulfilled receipt has the SKU.
        waitFor(() -> {
            for (Receipt receipt : PurchasingService.getFulfilledReceipts()) {
                if (receipt.getSku().equals("amazon_gem")) {
                    return true;
                }
            }
            return false;
        });
    }

    @Test
    public void productDetailsComeFromTheStore() throws Exception {
        // Registers the product so the store can answer the query.
        BillingClient.registerProduct("detail_gem", "inapp", "$1.99", "Gem bag");
        Result<HashMap<String, String>> details = new Result<>();
        UnlockSDK.querySkuDetails(activity, Collections.singletonList("detail_gem"), "inapp", details);
        waitFor(() -> details.data != null);
        // Each SKU maps to a JSON string with the store's price.
        assertEquals("$1.99", new JSONObject(details.data.get("detail_gem")).getString("price"));
    }
}
