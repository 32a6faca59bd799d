package com.fenvozo.stovesdkcore.models.billing;

/**
 * Answer of an order: context{order_id, payload, AuthCode}, the shape of ConfirmOrderResult, so it
 * is a ConfirmOrderResult under the name its callers use.
 */
public class OrderResult extends ConfirmOrderResult {

    public OrderResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
