/*
 * Holds a login response: access and refresh tokens, a token lifetime, account, notice and update
 * data and a withdrawal value, besides the return code and message in BaseResult. The constructor
 * sets only the base values, so objects and Strings stay null and expires_in stays 0 until they
 * are set.
 */
package com.fenvozo.stovesdkcore.models;

public class LoginResult extends BaseResult {

    private String access_token;
    /**
     * AccountInfo also has its own refresh_token field. The two are separate, and setting one does
     * not change the other.
     */
    private String refresh_token;
    /**
     * An int here, unlike the String expires_in in AutoLoginResult.
     */
    private int expires_in;
    private AccountInfo account_info;
    private NoticeInfo notice_info;
    private UpdateInfo update_info;
    private String withdrawal_dt;

    public LoginResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public int getExpires_in() {
        return expires_in;
    }

    public void setExpires_in(int expires_in) {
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

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }

    public String getWithdrawal_dt() {
        return withdrawal_dt;
    }

    public void setWithdrawal_dt(String withdrawal_dt) {
        this.withdrawal_dt = withdrawal_dt;
    }
}
