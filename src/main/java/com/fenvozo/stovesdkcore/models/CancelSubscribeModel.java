package com.fenvozo.stovesdkcore.models;

/**
 * Result of the subscription cancel, sent to the game with api id 8881.
 */
public class CancelSubscribeModel extends BaseResult {

    public CancelSubscribeModel(String requestId, int return_code, String return_message) {
        super(8881, requestId, return_code, return_message);
    }
}
