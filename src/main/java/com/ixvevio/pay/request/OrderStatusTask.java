package com.ixvevio.pay.request;

/**
 * Asks the pay service for an order's status; the result is the status the service reports.
 */
final class OrderStatusTask extends PayApiTask {
    final String orderId;

    OrderStatusTask(String url, ApiCallback callback, String orderId) {
        super(url, callback);
        this.orderId = orderId;
    }

    @Override
    protected Object parseResponse(String jsonString) {
        return jsonString;
    }
}
