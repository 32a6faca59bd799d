/*
 * Reports a permission name and a flag, passing a fixed 12 to BaseResult along with the request
 * id, code and message.
 */
package com.fenvozo.stovesdkcore.models;

public class HasGrantedPermission extends BaseResult {
    private String permission;
    private boolean is_ask;

    /**
     * The isReAsk argument is stored in is_ask and read back through isIs_ask.
     */
    public HasGrantedPermission(String requestId, int return_code, String return_message, String permission, boolean isReAsk) {
        super(12, requestId, return_code, return_message);
        this.permission = permission;
        this.is_ask = isReAsk;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    public boolean isIs_ask() {
        return is_ask;
    }

    public void setIs_ask(boolean is_ask) {
        this.is_ask = is_ask;
    }
}
