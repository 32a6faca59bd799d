package com.fenvozo.stovesdkcore.models;

/**
 * Result of a launched UI, sent to the game with api id 4. It is a ContextModel without a context,
 * so the JSON carries ui_num and no context key; ui_num is -1 when no ui number is given.
 */
public class LaunchUIModel extends ContextModel {

    public LaunchUIModel(String requestId, int return_code, String return_message) {
        super(requestId, return_code, return_message, null);
    }

    public LaunchUIModel(String requestId, int return_code, String return_message, int ui_num) {
        super(requestId, return_code, return_message, ui_num, null);
    }
}
