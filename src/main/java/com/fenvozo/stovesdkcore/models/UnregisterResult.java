package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the member unregister: the common fields only.
 */
public class UnregisterResult extends BaseResult {

    public UnregisterResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
