package com.fenvozo.stovesdkcore.models;

/**
 * Result of the subscription look-up, sent to the game with api id 8882.
 */
public class GetSubscribeModel extends BaseResult {

    public GetSubscribeModel(String requestId, int return_code, String return_message) {
        super(8882, requestId, return_code, return_message);
    }
}
