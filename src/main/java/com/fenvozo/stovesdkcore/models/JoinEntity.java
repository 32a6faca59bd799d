/*
 * Collects the values for a join request: account credentials, a join type, user and device info,
 * linked FbAccountInfo entries, agreed terms, a push id, a referrer and a game version. It has
 * only the default constructor, so Strings, lists and objects start null and join_type starts at 0
 * until the setters run.
 */
package com.fenvozo.stovesdkcore.models;

import java.util.List;

public class JoinEntity {

    private String market_game_id;
    private String member_id;
    /**
     * Held as a plain String and returned unchanged by getPassword.
     */
    private String password;
    /**
     * An int with no checks here, so any value is accepted.
     */
    private int join_type;
    private UserInfo user_info;
    private DeviceInfo device_info;
    /**
     * The setters store the list objects themselves without copying, so a caller who later edits a
     * list changes what this entity holds.
     */
    private List<FbAccountInfo> fb_account_list;
    private List<TermAgreeModel> terms_list;
    private String push_id;
    private String referrer;
    /**
     * Kept as a String with no format check.
     */
    private String game_version;

    public String getMarket_game_id() {
        return market_game_id;
    }

    public void setMarket_game_id(String market_game_id) {
        this.market_game_id = market_game_id;
    }

    public String getMember_id() {
        return member_id;
    }

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public int getJoin_type() {
        return join_type;
    }

    public void setJoin_type(int join_type) {
        this.join_type = join_type;
    }

    public UserInfo getUser_info() {
        return user_info;
    }

    public void setUser_info(UserInfo user_info) {
        this.user_info = user_info;
    }

    public DeviceInfo getDevice_info() {
        return device_info;
    }

    public void setDevice_info(DeviceInfo device_info) {
        this.device_info = device_info;
    }

    public List<FbAccountInfo> getFb_account_list() {
        return fb_account_list;
    }

    public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
        this.fb_account_list = fb_account_list;
    }

    public String getPush_id() {
        return push_id;
    }

    public void setPush_id(String push_id) {
        this.push_id = push_id;
    }

    public String getReferrer() {
        return referrer;
    }

    public void setReferrer(String referrer) {
        this.referrer = referrer;
    }

    public String getGame_version() {
        return game_version;
    }

    public void setGame_version(String game_version) {
        this.game_version = game_version;
    }

    public List<TermAgreeModel> getTerms_list() {
        return terms_list;
    }

    public void setTerms_list(List<TermAgreeModel> terms_list) {
        this.terms_list = terms_list;
    }
}
