/*
 * Extends BaseResult with an optional OrderResultContext, which stays null until setContext runs.
 * Each constructor only forwards its arguments to the matching BaseResult constructor.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.BaseResult;

public class ConfirmOrderResult extends BaseResult {
    private OrderResultContext context;

    public ConfirmOrderResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public ConfirmOrderResult(int ob_type, String requestId, int return_code, String return_message) {
        super(ob_type, requestId, return_code, return_message);
    }


    public OrderResultContext getContext() {
        return context;
    }

    public void setContext(OrderResultContext context) {
        this.context = context;
    }
}
