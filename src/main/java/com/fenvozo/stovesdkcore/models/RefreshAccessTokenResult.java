package com.fenvozo.stovesdkcore.models;

/**
 * Answer of the access-token refresh: access_token, expires_in and account_info, the fields of a
 * login answer, so it is a LoginResult under the name its callers use.
 */
public class RefreshAccessTokenResult extends LoginResult {

    public RefreshAccessTokenResult(int return_code, String return_message) {
        super(return_code, return_message);
    }
}
