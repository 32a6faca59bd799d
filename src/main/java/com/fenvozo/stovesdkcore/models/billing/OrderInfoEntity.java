package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.models.PurchaseForm;

/**
 * What a confirm request needs to know about one purchase: the store's order and token, the Stove
 * order id, who it is for, and the payload. rNo is the receiver's member number for a Gift and the
 * receiver's character number for a GiftNick.
 */
public class OrderInfoEntity {
    private String marketOrderId;
    private String marketTokenId;
    private String orderID;
    private PurchaseForm purchaseForm;
    private long rNo;
    private String payload;

    public String getMarketOrderId() {
        return marketOrderId;
    }

    public void setMarketOrderId(String marketOrderId) {
        this.marketOrderId = marketOrderId;
    }

    public String getMarketTokenId() {
        return marketTokenId;
    }

    public void setMarketTokenId(String marketTokenId) {
        this.marketTokenId = marketTokenId;
    }

    public String getOrderID() {
        return orderID;
    }

    public void setOrderID(String orderID) {
        this.orderID = orderID;
    }

    public PurchaseForm getPurchaseForm() {
        return purchaseForm;
    }

    public void setPurchaseForm(PurchaseForm purchaseForm) {
        this.purchaseForm = purchaseForm;
    }

    public long getrNo() {
        return rNo;
    }

    public void setrNo(long rNo) {
        this.rNo = rNo;
    }

    public void setPayload(String payload) {
        this.payload = payload;
    }
}
