/*
 * Result of a user change, built from a request id, return code and message, with a fixed 18
 * handed to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

public class ChangeUserModel extends BaseResult {


    private LoginInfo login_info;

    public ChangeUserModel(String requestId, int return_code, String return_message, LoginInfo loginInfo) {
        super(18, requestId, return_code, return_message);
        this.login_info = loginInfo;
    }

    /**
     * Leaves login_info null, so getLoginInfo returns null unless setLoginInfo is called.
     */
    public ChangeUserModel(String requestId, int return_code, String return_message) {
        super(18, requestId, return_code, return_message);
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.login_info = loginInfo;
    }
}
