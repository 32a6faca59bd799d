package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the logout: the common fields only.
 */
public class LogoutResult extends BaseResult {

    public LogoutResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
