package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the join (/auth/v3/member). It carries the same fields as a login answer, so it is a
 * LoginResult under the name its callers use.
 */
public class JoinResult extends LoginResult {

    public JoinResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
