/*
 * Push state answer; is_active has no setter, staying false unless the answer's JSON sets it.
 */
package com.fenvozo.stovesdkcore.models;

public class GetPushResult extends BaseResult {
    private boolean is_active;

    public GetPushResult(int return_code, String return_message) {
        super(return_code, return_message);
    }

    public boolean isIs_active() {
        return is_active;
    }
}
