/*
 * Receives Amazon IAP responses and fulfils consumable purchases. Purchase responses and each page
 * of purchase updates pass every receipt through handleReceipt, which forwards only CONSUMABLE
 * receipts to fulfillReceipt. fulfillReceipt skips canceled receipts, runs verifyReceipt and then
 * notifies the service that the receipt is fulfilled. Product and user data responses are only
 * logged. The class holds no state, so each callback works from its response alone.
 */
package com.belvilio.sdk.thirdparty.amazon.iap;

import com.amazon.device.iap.PurchasingListener;
import com.amazon.device.iap.PurchasingService;
import com.amazon.device.iap.model.FulfillmentResult;
import com.amazon.device.iap.model.ProductDataResponse;
import com.amazon.device.iap.model.PurchaseResponse;
import com.amazon.device.iap.model.PurchaseUpdatesResponse;
import com.amazon.device.iap.model.Receipt;
import com.amazon.device.iap.model.UserData;
import com.amazon.device.iap.model.UserDataResponse;
import com.belvilio.sdk.ui2.Logger;

import java.util.HashSet;
import java.util.Set;

public class ConsumablesPurchasingListener implements PurchasingListener {

    private static final String TAG = "IapConsunmablesPurchasingListener";

    private void handleReceipt(Receipt receipt, UserData userData) {
        // Only consumable receipts are fulfilled here.
        switch (receipt.getProductType()) {
            case CONSUMABLE: {
                fulfillReceipt(receipt, userData);
                break;
            }
            // ENTITLED and SUBSCRIPTION receipts land here and are neither fulfilled nor logged.
            default: {
            }
        }
    }

    private boolean verifyReceipt(String receiptRaw, UserData userData) {

        // Receipts are not verified; every receipt is accepted.
        return true;
    }

    /**
     * Fulfills the receipt unless it is canceled or fails verification.
     *
     * @param receipt  The Receipt object from the response
     * @param userData The UserData object from the response
     */
    private void fulfillReceipt(final Receipt receipt, final UserData userData) {
        try {
            // A canceled receipt is skipped without any notification or log.
            if (!receipt.isCanceled()) {
                final boolean verified = verifyReceipt(receipt.getReceiptId(), userData);
                // A failed verification logs the message in two languages and leaves the receipt
                // unfulfilled.
                if (!verified) {
                    Logger.error(TAG, "showMessage -> Purchase cannot be verified, please retry later.");
                    Logger.error(TAG, "showMessage -> 购买无法验证，请稍后再试。");
                    return;
                }
                // Fulfillment is keyed by receipt ID alone; userData is not sent.
                PurchasingService.notifyFulfillment(receipt.getReceiptId(),
                        FulfillmentResult.FULFILLED);
            }
        } catch (Throwable ex) {
            // Any Throwable from the checks or the service call is logged and swallowed, so one
            // bad receipt does not stop the loop in onPurchaseUpdatesResponse.
            Logger.error(TAG, "showMessage -> Purchase cannot be completed, please retry");
            Logger.error(TAG, "showMessage -> 购买无法完成，请重试");
            return;
        }
    }

    @Override
    public void onProductDataResponse(final ProductDataResponse response) {
        final ProductDataResponse.RequestStatus status = response.getRequestStatus();
        Logger.info(TAG, "onProductDataResponse: RequestStatus (" + status + ")");

        String msg = null;
        // SUCCESSFUL logs how many requested SKUs were unavailable, for example two missing SKUs
        // give "2 unavailable skus"; FAILED and NOT_SUPPORTED log a retry note; any other status
        // returns without a second log line.
        switch (status) {
            case SUCCESSFUL:
                Logger.error(TAG,
                        "onProductDataResponse: successful.  The item data map in this response includes the valid SKUs");

                msg = "onProductDataResponse: " + response.getUnavailableSkus().size() + " unavailable skus";
                break;
            case FAILED:
            case NOT_SUPPORTED:
                msg = "onProductDataResponse: failed, should retry request";
                break;
            default:
                return;
        }
        Logger.error(TAG, msg);
    }

    /**
     * @param purchaseResponse Response of the purchase request
     */
    @Override
    public void onPurchaseResponse(final PurchaseResponse purchaseResponse) {
        // Request ID, user ID and status are read up front for the log line, and the same user
        // data is what handleReceipt receives on success.
        final String requestId = purchaseResponse.getRequestId().toString();
        final String userId = purchaseResponse.getUserData().getUserId();
        final PurchaseResponse.RequestStatus status = purchaseResponse.getRequestStatus();

        Logger.info(TAG, "onPurchaseResponse: requestId (" + requestId
                + ") userId (" + userId
                + ") purchaseRequestStatus (" + status
                + ")");

        String msg = null;
        switch (status) {
            // Only a successful purchase reaches fulfilment, and its receipt is logged as JSON
            // before handling.
            case SUCCESSFUL:
                final Receipt receipt = purchaseResponse.getReceipt();
                Logger.error(TAG,
                        "onPurchaseResponse: receipt json:" + receipt.toJSON());
                this.handleReceipt(receipt, purchaseResponse.getUserData());
                break;
            case ALREADY_PURCHASED:
                Logger.error(TAG,
                        "onPurchaseResponse: already purchased, should never get here for a consumable.");
                break;
            case INVALID_SKU:
                Logger.error(TAG,
                        "onPurchaseResponse: invalid SKU!  onProductDataResponse should have disabled buy button already.");
                final Set<String> skuSet = new HashSet<String>();
                skuSet.add(purchaseResponse.getReceipt().getSku());
                break;
            // These statuses set the one message logged after the switch; statuses without a case
            // leave msg null and log nothing further.
            case FAILED:
            case NOT_SUPPORTED:
                msg = "onPurchaseResponse: failed so remove purchase request from local storage";
                break;
        }
        if (null != msg) {
            Logger.error(TAG,
                    msg);
        }
    }

    @Override
    public void onPurchaseUpdatesResponse(
            final PurchaseUpdatesResponse purchaseUpdatesResponse) {
        Logger.info(TAG,
                "onPurchaseUpdatesResponse: requestId (" + purchaseUpdatesResponse.getRequestId()
                        + ") purchaseUpdatesResponseStatus ("
                        + purchaseUpdatesResponse.getRequestStatus()
                        + ") userId ("
                        + purchaseUpdatesResponse.getUserData().getUserId() + ")");

        final PurchaseUpdatesResponse.RequestStatus status = purchaseUpdatesResponse.getRequestStatus();

        switch (status) {
            case SUCCESSFUL:
                // Each receipt in the page gets the same consumable handling as a direct purchase,
                // so receipts delivered as updates are fulfilled the same way.
                for (final Receipt receipt : purchaseUpdatesResponse.getReceipts()) {
                    this.handleReceipt(receipt, purchaseUpdatesResponse.getUserData());
                }

                // Request the next page of updates
                if (purchaseUpdatesResponse.hasMore()) {
                    // Each further page comes back into this method, so the paging continues until
                    // a response reports no more.
                    PurchasingService.getPurchaseUpdates(false);
                }
                break;
            // Failures are only logged and no retry is made here; the next getPurchaseUpdates
            // call, made on resume, asks again.
            case FAILED:
            case NOT_SUPPORTED:
                Logger.error(TAG,
                        "onProductDataResponse: failed, should retry request");
                break;
        }
    }

    @Override
    public void onUserDataResponse(final UserDataResponse userDataResponse) {
        Logger.info(TAG,
                "onGetUserDataResponse: requestId (" + userDataResponse.getRequestId()
                        + ") userIdRequestStatus: " + userDataResponse.getRequestStatus()
                        + ")");

        final UserDataResponse.RequestStatus status = userDataResponse.getRequestStatus();
        String msg = null;
        // Success logs the user ID and marketplace, FAILED and NOT_SUPPORTED log the status, and
        // nothing is stored.
        switch (status) {
            case SUCCESSFUL:
                msg = "onUserDataResponse: get user id (" + userDataResponse.getUserData().getUserId()
                        + ", marketplace (" + userDataResponse.getUserData().getMarketplace()
                        + ") ";
                break;
            case FAILED:
            case NOT_SUPPORTED:
                msg = "onUserDataResponse failed, status code is " + status;
                break;
            default:
                break;
        }

        if (null != msg) {
            Logger.error(TAG,
                    msg);
        }
    }

}
