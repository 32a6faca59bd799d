package com.fenvozo.stovesdkcore.models;

import java.util.List;

/**
 * Login request body: the initialize fields plus the credentials, the login type and the Facebook
 * accounts.
 */
public class LoginEntity extends InitializeEntity {
    private String member_id;
    private String password;
    private int login_type;
    private List<FbAccountInfo> fb_account_list;

    public void setMember_id(String member_id) {
        this.member_id = member_id;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setLogin_type(int login_type) {
        this.login_type = login_type;
    }

    public void setFb_account_list(List<FbAccountInfo> fb_account_list) {
        this.fb_account_list = fb_account_list;
    }
}
