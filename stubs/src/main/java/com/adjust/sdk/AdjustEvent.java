// Stand-in for the Adjust SDK's AdjustEvent: one tracked event, by token, with an optional order id.
package com.adjust.sdk;

public class AdjustEvent {

    private final String eventToken;
    private String orderId;

    public AdjustEvent(String eventToken) {
        this.eventToken = eventToken;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    /**
     * The event token, followed by "/" and the order id when one is set.
     */
    @Override
    public String toString() {
        return orderId == null ? eventToken : eventToken + "/" + orderId;
    }
}
