/*
 * Holds an order ID, a payload and an auth code for an order result. The @SerializedName
 * annotation makes Gson read and write authCode under the key "AuthCode", while the other two
 * fields keep their field names as keys.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.google.gson.annotations.SerializedName;

public class OrderResultContext {
    private String order_id;
    private String payload;
    @SerializedName("AuthCode")
    private String authCode;

    /**
     * The accessors are named OrderID but work on order_id, so Gson's key for this value stays
     * order_id.
     */
    public String getOrderID() {
        return order_id;
    }

    public void setOrderID(String orderID) {
        this.order_id = orderID;
    }

    public String getPayload() {
        return payload;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }
}
