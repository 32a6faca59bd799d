/*
 * Wraps member push settings in a Gson JsonObject, passing a fixed 22 to BaseResult.
 */
package com.fenvozo.stovesdkcore.models;

import com.google.gson.JsonObject;

public class GetMemberPushResult extends BaseResult {
    private JsonObject member_push_info;

    /**
     * The no-argument form uses an empty request id, an empty message and return code 0.
     */
    public GetMemberPushResult() {
        super(22, "", 0, "");
    }

    public GetMemberPushResult(String requestId, int return_code, String return_message) {
        super(22, requestId, return_code, return_message);
    }

    public JsonObject getMember_push_info() {
        return member_push_info;
    }

    public void setMember_push_info(JsonObject member_push_info) {
        this.member_push_info = member_push_info;
    }
}
