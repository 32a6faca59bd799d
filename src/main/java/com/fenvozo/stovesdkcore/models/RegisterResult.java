package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the member register (a guest becoming a member). It carries the same fields as a login
 * answer, so it is a LoginResult under the name its callers use.
 */
public class RegisterResult extends LoginResult {

    public RegisterResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
