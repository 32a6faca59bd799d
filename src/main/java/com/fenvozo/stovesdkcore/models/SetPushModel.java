package com.fenvozo.stovesdkcore.models;

/**
 * Result of the push setting change, sent to the game with api id 9.
 */
public class SetPushModel extends BaseResult {

    public SetPushModel(String requestId, int return_code, String return_message) {
        super(9, requestId, return_code, return_message);
    }
}
