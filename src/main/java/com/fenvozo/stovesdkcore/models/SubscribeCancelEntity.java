/*
 * Holds the five values of a subscription-cancel request, all Strings, set together by the
 * constructor and changeable through the setters.
 */
package com.fenvozo.stovesdkcore.models;

public class SubscribeCancelEntity {
    private String game_id;
    /**
     * A String here, while AccountInfo keeps member_no as a long, so the value needs converting
     * between the two.
     */
    private String member_no;
    private String item_id;
    private String market_id;
    private String code;

    /**
     * All five parameters are Strings, so arguments passed in the wrong order still compile and
     * end up in the wrong fields.
     */
    public SubscribeCancelEntity(String game_id, String member_no, String item_id, String market_id, String code) {
        this.game_id = game_id;
        this.member_no = member_no;
        this.item_id = item_id;
        this.market_id = market_id;
        this.code = code;
    }

    public String getGame_id() {
        return game_id;
    }

    public void setGame_id(String game_id) {
        this.game_id = game_id;
    }

    public String getMember_no() {
        return member_no;
    }

    public void setMember_no(String member_no) {
        this.member_no = member_no;
    }

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getMarket_id() {
        return market_id;
    }

    public void setMarket_id(String market_id) {
        this.market_id = market_id;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
