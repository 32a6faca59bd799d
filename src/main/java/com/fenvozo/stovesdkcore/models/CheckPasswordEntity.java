/*
 * Password check request body holding the member number, the password and the market game id, each
 * filled through its own setter.
 */
package com.fenvozo.stovesdkcore.models;

public class CheckPasswordEntity {
    private long member_no;
    private String password;
    private String market_game_id;

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }
}
