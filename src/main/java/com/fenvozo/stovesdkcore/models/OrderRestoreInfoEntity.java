/*
 * Holds the details of an order for a restore step: item and order ids, several nickname and
 * member numbers, a request id, a payload, an auth code and a purchase time. The fields are
 * package-private, so classes in the same package can read them without the getters.
 */
package com.fenvozo.stovesdkcore.models;

import com.google.gson.annotations.SerializedName;

public class OrderRestoreInfoEntity {
    String marketItemId;
    String orderId;
    long nickNameNo;
    long senderNickNameNo;
    long receiverNickNameNo;
    long receiverMemberNo;
    String requestId;
    String payload;
    /**
     * Gson reads and writes this field under the JSON key AuthCode instead of the field name
     * authCode.
     */
    @SerializedName("AuthCode")
    String authCode;
    /**
     * Starts at -1 rather than 0, so a reader can tell a time that was never set from one that
     * was. The other long fields start at 0.
     */
    long purchaseTimestamp = -1;

    public String getMarketItemId() {
        return marketItemId;
    }

    public void setMarketItemId(String marketItemId) {
        this.marketItemId = marketItemId;
    }

    public String getOrderId() {
        return orderId;
    }

    public void setOrderId(String orderId) {
        this.orderId = orderId;
    }

    public long getNickNameNo() {
        return nickNameNo;
    }

    public void setNickNameNo(long nickNameNo) {
        this.nickNameNo = nickNameNo;
    }

    public long getSenderNickNameNo() {
        return senderNickNameNo;
    }

    public void setSenderNickNameNo(long senderNickNameNo) {
        this.senderNickNameNo = senderNickNameNo;
    }

    public long getReceiverNickNameNo() {
        return receiverNickNameNo;
    }

    public void setReceiverNickNameNo(long receiverNickNameNo) {
        this.receiverNickNameNo = receiverNickNameNo;
    }

    public long getReceiverMemberNo() {
        return receiverMemberNo;
    }

    public void setReceiverMemberNo(long receiverMemberNo) {
        this.receiverMemberNo = receiverMemberNo;
    }

    public String getRequestId() {
        return requestId;
    }

    public void setRequestId(String requestId) {
        this.requestId = requestId;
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

    public long getPurchaseTimestamp() {
        return purchaseTimestamp;
    }

    public void setPurchaseTimestamp(long purchaseTimestamp) {
        this.purchaseTimestamp = purchaseTimestamp;
    }
}
