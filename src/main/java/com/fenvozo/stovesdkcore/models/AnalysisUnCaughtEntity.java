package com.fenvozo.stovesdkcore.models;

/**
 * Record of an uncaught crash, kept as JSON in the preferences. registration_date is in epoch
 * milliseconds.
 */
public class AnalysisUnCaughtEntity {
    private String transaction_id;
    private long member_no;
    private String market_game_id;
    private long registration_date;

    public void setTransaction_id(String transaction_id) {
        this.transaction_id = transaction_id;
    }

    public void setMember_no(long member_no) {
        this.member_no = member_no;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public void setRegistration_date(long registration_date) {
        this.registration_date = registration_date;
    }
}
