package com.fenvozo.stovesdkcore.models;

/**
 * Failed config-info request, sent to the game with api id 6. A success is built as JSON by StoveCore.
 */
public class ConfigInfoModel extends BaseResult {

    public ConfigInfoModel(String requestId, int return_code, String return_message) {
        super(6, requestId, return_code, return_message);
    }
}
