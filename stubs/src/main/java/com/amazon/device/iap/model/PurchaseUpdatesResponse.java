// Stand-in for Amazon In-App Purchasing's PurchaseUpdatesResponse: one page of the user's receipts.
package com.amazon.device.iap.model;

import java.util.List;

public final class PurchaseUpdatesResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestId requestId;
    private final UserData userData;
    private final List<Receipt> receipts;
    private final boolean hasMore;
    private final RequestStatus requestStatus;

    public PurchaseUpdatesResponse(RequestId requestId, UserData userData, List<Receipt> receipts, boolean hasMore,
                                   RequestStatus requestStatus) {
        this.requestId = requestId;
        this.userData = userData;
        this.receipts = receipts;
        this.hasMore = hasMore;
        this.requestStatus = requestStatus;
    }

    public RequestId getRequestId() {
        return requestId;
    }

    public UserData getUserData() {
        return userData;
    }

    public List<Receipt> getReceipts() {
        return receipts;
    }

    public boolean hasMore() {
        return hasMore;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }
}
