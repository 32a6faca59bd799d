/*
 * Carries order-confirmation data: an order ID, a market order ID and token, and four member and
 * nickname numbers. It extends the Response type, so it also holds whatever that type defines. The
 * accessors only store and return their fields.
 */
package com.fenvozo.stovesdkcore.models.billing;

import com.fenvozo.stovesdkcore.iab.mycard.Response;

public class ConfirmOrderEntity extends Response {
    private String order_id;
    private String market_order_id;
    private String market_token_id;
    /**
     * The four numeric fields start at -1 rather than 0, so a fresh instance returns -1 from
     * getMember_no() or getR_nickname_no(); that value marks a number that was never set, distinct
     * from an explicit 0. The String fields start as null.
     */
    private long member_no = -1;
    private long nickname_no = -1;
    private long r_member_no = -1;
    private long r_nickname_no = -1;

    public String getOrder_id() {
        return order_id;
    }

    public void setOrder_id(String order_id) {
        this.order_id = order_id;
    }

    public String getMarket_order_id() {
        return market_order_id;
    }

    public void setMarket_order_id(String market_order_id) {
        this.market_order_id = market_order_id;
    }

    public String getMarket_token_id() {
        return market_token_id;
    }

    public void setMarket_token_id(String market_token_id) {
        this.market_token_id = market_token_id;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public long getNickname_no() {
        return nickname_no;
    }

    public void setNickname_no(long nickname_no) {
        this.nickname_no = nickname_no;
    }

    public long getR_member_no() {
        return r_member_no;
    }

    public void setR_member_no(long r_member_no) {
        this.r_member_no = r_member_no;
    }

    public long getR_nickname_no() {
        return r_nickname_no;
    }

    public void setR_nickname_no(long r_nickname_no) {
        this.r_nickname_no = r_nickname_no;
    }
}
