/*
 * Result of a login, holding a LoginInfo next to the request id, code and message kept in
 * BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

import com.fenvozo.stovesdkcore.data.Stove;

public class LoginModel extends BaseResult {
    private LoginInfo login_info;

    public LoginModel(String requestId, int return_code, String return_message, LoginInfo loginInfo) {
        // Stove.isGuestLogin() is read once, when the object is built: true passes 16 to
        // BaseResult and false passes 1, so a later change to that state does not alter this
        // object.
        super(Stove.isGuestLogin() ? 16 : 1, requestId, return_code, return_message);
        this.login_info = loginInfo;
    }

    public LoginModel(String requestId, int return_code, String return_message) {
        super(Stove.isGuestLogin() ? 16 : 1, requestId, return_code, return_message);
    }

    public LoginInfo getLoginInfo() {
        return login_info;
    }

    public void setLoginInfo(LoginInfo loginInfo) {
        this.login_info = loginInfo;
    }
}
