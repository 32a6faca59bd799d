package com.fenvozo.stovesdkcore.models;

/**
 * A received push, sent to the game with api id 19.
 */
public class ReceivePushModel extends BaseResult {

    public ReceivePushModel(String requestId, int return_code, String return_message) {
        super(19, requestId, return_code, return_message);
    }
}
