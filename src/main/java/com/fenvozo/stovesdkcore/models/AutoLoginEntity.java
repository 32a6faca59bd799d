package com.fenvozo.stovesdkcore.models;

/**
 * Auto-login request body: the initialize fields plus the refresh token. refresh_token is left
 * out of the JSON when it is never set.
 */
public class AutoLoginEntity extends InitializeEntity {
    private String refresh_token;

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
