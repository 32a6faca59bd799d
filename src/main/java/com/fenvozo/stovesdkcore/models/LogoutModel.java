package com.fenvozo.stovesdkcore.models;

/**
 * Result of the logout, sent to the game with api id 2.
 */
public class LogoutModel extends BaseResult {

    public LogoutModel(String requestId, int return_code, String return_message) {
        super(2, requestId, return_code, return_message);
    }
}
