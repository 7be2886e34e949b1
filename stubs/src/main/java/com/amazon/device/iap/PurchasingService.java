// Stand-in for Amazon In-App Purchasing's PurchasingService: answers on the main thread, unpaid.
package com.amazon.device.iap;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductType;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.RequestId;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

/**
 * There is no store behind this stand-in, so a purchase answers FAILED with no receipt.
 * <p>
 * Test only: {@link #setNextPurchaseSuccessful(boolean)} makes the next {@link #purchase(String)}
 * answer SUCCESSFUL with a consumable receipt for the requested sku and a generated receipt id.
 * Such a receipt stays unfulfilled (and is returned by {@link #getPurchaseUpdates(boolean)}) until
 * {@link #notifyFulfillment(String, FulfillmentResult)} is called for it; tests read the fulfilled
 * receipts with {@link #getFulfilledReceipts()}.
 */
public final class PurchasingService {

    public static final boolean IS_SANDBOX_MODE = true;

    private static PurchasingListener listener;
    private static UserData userData;
    private static boolean nextPurchaseSuccessful;
    private static final List<Receipt> unfulfilled = new ArrayList<Receipt>();
    private static final List<Receipt> fulfilled = new ArrayList<Receipt>();

    private PurchasingService() {
    }

    public static synchronized void registerListener(Context context, PurchasingListener purchasingListener) {
        listener = purchasingListener;
        if (userData == null) {
            userData = new UserData(UUID.nameUUIDFromBytes(context.getPackageName().getBytes()).toString(),
                    Locale.getDefault().getCountry());
        }
    }

    public static RequestId purchase(final String sku) {
        final RequestId requestId = new RequestId();
        final boolean paid;
        synchronized (PurchasingService.class) {
            paid = nextPurchaseSuccessful;
            nextPurchaseSuccessful = false;
        }
        post(new Runnable() {
            @Override
            public void run() {
                Receipt receipt = null;
                PurchaseResponse.RequestStatus status = PurchaseResponse.RequestStatus.FAILED;
                if (paid) {
                    receipt = new Receipt(UUID.randomUUID().toString(), sku, ProductType.CONSUMABLE, new Date());
                    synchronized (PurchasingService.class) {
                        unfulfilled.add(receipt);
                    }
                    status = PurchaseResponse.RequestStatus.SUCCESSFUL;
                }
                PurchasingListener l = listener;
                if (l != null) {
                    l.onPurchaseResponse(new PurchaseResponse(requestId, userData, receipt, status));
                }
            }
        });
        return requestId;
    }

    public static RequestId getUserData() {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                PurchasingListener l = listener;
                if (l != null) {
                    l.onUserDataResponse(new UserDataResponse(requestId, userData, UserDataResponse.RequestStatus.SUCCESSFUL));
                }
            }
        });
        return requestId;
    }

    /**
     * Answers with every receipt not yet fulfilled, in one page.
     */
    public static RequestId getPurchaseUpdates(boolean reset) {
        final RequestId requestId = new RequestId();
        post(new Runnable() {
            @Override
            public void run() {
                List<Receipt> receipts;
                synchronized (PurchasingService.class) {
                    receipts = new ArrayList<Receipt>(unfulfilled);
                }
                PurchasingListener l = listener;
                if (l != null) {
                    l.onPurchaseUpdatesResponse(new PurchaseUpdatesResponse(requestId, userData, receipts, false,
                            PurchaseUpdatesResponse.RequestStatus.SUCCESSFUL));
                }
            }
        });
        return requestId;
    }

    public static synchronized void notifyFulfillment(String receiptId, FulfillmentResult result) {
        for (Receipt receipt : unfulfilled) {
            if (receipt.getReceiptId().equals(receiptId)) {
                unfulfilled.remove(receipt);
                fulfilled.add(receipt);
                return;
            }
        }
    }

    /**
     * Test only: makes the next purchase succeed (true) or fail as usual (false).
     */
    public static synchronized void setNextPurchaseSuccessful(boolean successful) {
        nextPurchaseSuccessful = successful;
    }

    /**
     * Test only: the receipts fulfilled through notifyFulfillment, oldest first.
     */
    public static synchronized List<Receipt> getFulfilledReceipts() {
        return new ArrayList<Receipt>(fulfilled);
    }

    private static void post(Runnable runnable) {
        new Handler(Looper.getMainLooper()).post(runnable);
    }
}
