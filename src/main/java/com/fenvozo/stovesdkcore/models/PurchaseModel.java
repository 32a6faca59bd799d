/*
 * Result of a purchase holding an order id and a payload, passing a fixed 5 to BaseResult along
 * with the request id, code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class PurchaseModel extends BaseResult {
    private String order_id;
    private String payload;

    public PurchaseModel(String  requestId, int return_code, String return_message, String orderId, String payload) {
        super(5, requestId, return_code, return_message);
        this.order_id = orderId;
        this.payload = payload;
    }

    /**
     * Leaves order_id null, so getOrderId returns null unless setOrderId is called.
     */
    public PurchaseModel(String requestId, int return_code, String return_message, String payload) {
        super(5, requestId, return_code, return_message);
        this.payload = payload;
    }

    public String getOrderId() {
        return order_id;
    }

    public void setOrderId(String orderId) {
        this.order_id = orderId;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
