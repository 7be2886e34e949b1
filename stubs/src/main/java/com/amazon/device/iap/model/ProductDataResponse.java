// Stand-in for Amazon In-App Purchasing's ProductDataResponse: the answer to a product data request.
package com.amazon.device.iap.model;

import java.util.Set;

/**
 * Unlike Amazon's class, this stub carries no request id, user data or product map, only the
 * status and the unavailable skus.
 */
public final class ProductDataResponse {

    public enum RequestStatus {
        SUCCESSFUL, FAILED, NOT_SUPPORTED
    }

    private final RequestStatus requestStatus;
    private final Set<String> unavailableSkus;

    public ProductDataResponse(RequestStatus requestStatus, Set<String> unavailableSkus) {
        this.requestStatus = requestStatus;
        this.unavailableSkus = unavailableSkus;
    }

    public RequestStatus getRequestStatus() {
        return requestStatus;
    }

    public Set<String> getUnavailableSkus() {
        return unavailableSkus;
    }
}
