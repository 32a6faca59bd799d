package com.fenvozo.stovesdkcore.models;

/**
 * The update_info of a login or heartbeat answer. update_code 2 means a required update, 1 an
 * optional one.
 */
public class UpdateInfo {
    private int update_code;

    public int getUpdate_code() {
        return update_code;
    }
}
