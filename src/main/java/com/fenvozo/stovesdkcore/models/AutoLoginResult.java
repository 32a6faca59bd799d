/*
 * Carries the outcome of an auto-login call: the return code and message passed to BaseResult,
 * plus token, account, notice, update and withdrawal data set afterwards through setters. The
 * constructor fills only the base values, so every other field stays null until it is set.
 */
package com.fenvozo.stovesdkcore.models;

public class AutoLoginResult extends BaseResult {
    private String access_token;
    /**
     * Kept as a String here, while LoginResult holds expires_in as an int, so code that moves the
     * value between the two must convert it.
     */
    private String expires_in;
    private AccountInfo account_info;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;
    private String withdrawal_dt;

    public AutoLoginResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(String expires_in) {
        this.expires_in = expires_in;
    }

    public AccountInfo getAccount_info() {
        return account_info;
    }

    public void setAccount_info(AccountInfo account_info) {
        this.account_info = account_info;
    }

    public NoticeInfo getNotice_info() {
        return notice_info;
    }

    public void setNotice_info(NoticeInfo notice_info) {
        this.notice_info = notice_info;
    }

    public UpdateInfo getUpdate_info() {
        return update_info;
    }

    public void setUpdate_info(UpdateInfo update_info) {
        this.update_info = update_info;
    }

    public String getWithdrawal_dt() {
        return withdrawal_dt;
    }

    public void setWithdrawal_dt(String withdrawal_dt) {
        this.withdrawal_dt = withdrawal_dt;
    }
}
