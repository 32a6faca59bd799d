package com.fenvozo.stovesdkcore.models;

/**
 * Result of the push state look-up, sent to the game with api id 8. is_active is false unless the
 * look-up succeeded.
 */
public class GetPushModel extends BaseResult {
    private boolean is_active;

    public GetPushModel(String requestId, int return_code, String return_message) {
        super(8, requestId, return_code, return_message);
    }

    public GetPushModel(String requestId, int return_code, String return_message, boolean is_active) {
        super(8, requestId, return_code, return_message);
        this.is_active = is_active;
    }
}
