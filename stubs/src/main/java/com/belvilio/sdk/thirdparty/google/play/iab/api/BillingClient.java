// Stand-in for the Play billing library's BillingClient that this package mirrors: answers on the main thread, unpaid.
package com.belvilio.sdk.thirdparty.google.play.iab.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Response codes: 0 OK, 1 user cancelled, -1 not connected, 7 item already owned, 8 item not owned.
 * <p>
 * There is no store and no paying user behind this stand-in: a billing flow ends with "user
 * cancelled" and no product is known. Test only, two static hooks:
 * {@link #setNextPurchaseSuccessful(boolean)} makes the next billing flow buy the requested sku,
 * giving an owned purchase (kept until consumed) built from the request; {@link
 * #registerProduct(String, String, String, String)} adds a product that querySkuDetailsAsync then
 * describes.
 */
public class BillingClient {

    private static final int OK = 0;
    private static final int USER_CANCELED = 1;
    private static final int SERVICE_DISCONNECTED = -1;
    private static final int ITEM_ALREADY_OWNED = 7;
    private static final int ITEM_NOT_OWNED = 8;

    private static boolean nextPurchaseSuccessful;
    private static final List<SkuDetails> products = new ArrayList<SkuDetails>();
    private static final List<BillingPurchase> owned = new ArrayList<BillingPurchase>();

    private final PurchasesUpdatedListener listener;
    private volatile boolean connected;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(final BillingStateListener stateListener) {
        post(new Runnable() {
            @Override
            public void run() {
                connected = true;
                stateListener.onBillingSetupFinished(OK);
            }
        });
    }

    public void endConnection() {
        connected = false;
    }

    public BillingPurchase.PurchasesResult queryPurchases(String skuType) {
        if (!connected) {
            return new BillingPurchase.PurchasesResult(SERVICE_DISCONNECTED, null);
        }
        List<BillingPurchase> list = new ArrayList<BillingPurchase>();
        synchronized (BillingClient.class) {
            for (BillingPurchase purchase : owned) {
                if (purchase.type.equals(skuType)) {
                    list.add(purchase);
                }
            }
        }
        return new BillingPurchase.PurchasesResult(OK, list);
    }

    public int launchBillingFlow(Activity activity, BillingFlowParams params, String developerPayload) {
        if (!connected) {
            return SERVICE_DISCONNECTED;
        }
        final BillingPurchase purchase;
        synchronized (BillingClient.class) {
            for (BillingPurchase p : owned) {
                if (p.getSku().equals(params.sku)) {
                    return ITEM_ALREADY_OWNED;
                }
            }
            if (nextPurchaseSuccessful) {
                nextPurchaseSuccessful = false;
                purchase = new BillingPurchase(activity.getPackageName(), params.sku, params.type, developerPayload);
                owned.add(purchase);
            } else {
                purchase = null;
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                if (purchase != null) {
                    listener.onPurchasesUpdated(OK, Collections.singletonList(purchase));
                } else {
                    listener.onPurchasesUpdated(USER_CANCELED, null);
                }
            }
        });
        return OK;
    }

    public void consumeAsync(final String purchaseToken, final ConsumeResponseListener consumeListener) {
        int code = SERVICE_DISCONNECTED;
        if (connected) {
            code = ITEM_NOT_OWNED;
            synchronized (BillingClient.class) {
                for (BillingPurchase p : owned) {
                    if (p.getPurchaseToken().equals(purchaseToken)) {
                        owned.remove(p);
                        code = OK;
                        break;
                    }
                }
            }
        }
        final int responseCode = code;
        post(new Runnable() {
            @Override
            public void run() {
                consumeListener.onConsumeResponse(responseCode, purchaseToken);
            }
        });
    }

    public void querySkuDetailsAsync(final SkuDetailsParams params, final SkuDetailsResponseListener detailsListener) {
        if (!connected) {
            post(new Runnable() {
                @Override
                public void run() {
                    detailsListener.onSkuDetailsResponse(SERVICE_DISCONNECTED, null);
                }
            });
            return;
        }
        final List<SkuDetails> list = new ArrayList<SkuDetails>();
        synchronized (BillingClient.class) {
            for (SkuDetails details : products) {
                if (details.type.equals(params.type) && params.skus.contains(details.getSku())) {
                    list.add(details);
                }
            }
        }
        post(new Runnable() {
            @Override
            public void run() {
                detailsListener.onSkuDetailsResponse(OK, list);
            }
        });
    }

    /**
     * Test only: makes the next billing flow buy the requested sku (true) or be cancelled as usual
     * (false).
     */
    public static synchronized void setNextPurchaseSuccessful(boolean successful) {
        nextPurchaseSuccessful = successful;
    }

    /**
     * Test only: adds a product of the given type ("inapp" or "subs") to the store's catalogue.
     */
    public static synchronized void registerProduct(String sku, String type, String price, String title) {
        products.add(new SkuDetails(sku, type, price, title));
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
