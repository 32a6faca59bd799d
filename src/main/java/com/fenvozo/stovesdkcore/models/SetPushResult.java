package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the push setting change: the common fields only.
 */
public class SetPushResult extends BaseResult {

    public SetPushResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
