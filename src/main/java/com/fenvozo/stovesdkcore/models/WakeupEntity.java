/*
 * Pairs a member number with a market game ID, both passed to the only constructor; either can be
 * replaced later through its setter, and neither value is checked for null or range.
 */
package com.fenvozo.stovesdkcore.models;

public class WakeupEntity {
    private long member_no;
    private String market_game_id;

    public WakeupEntity(long member_no, String market_game_id) {
        this.member_no = member_no;
        this.market_game_id = market_game_id;
    }

    public long getMember_no() {
        return member_no;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public String getMarket_game_id() {
        return market_game_id;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }
}
