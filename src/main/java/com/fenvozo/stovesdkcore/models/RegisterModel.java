package com.fenvozo.stovesdkcore.models;

/**
 * Result of a member register, sent to the game with api id 4 as the answer of the launched UI.
 * The account goes under register_info, the key the Tencent bridge reads.
 */
public class RegisterModel extends BaseResult {
    private LoginInfo register_info;

    public RegisterModel(String requestId, int return_code, String return_message, LoginInfo loginInfo) {
        super(4, requestId, return_code, return_message);
        this.register_info = loginInfo;
    }
}
