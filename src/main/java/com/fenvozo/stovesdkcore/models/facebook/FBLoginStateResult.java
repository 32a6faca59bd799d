package com.fenvozo.stovesdkcore.models.facebook;

import com.fenvozo.stovesdkcore.models.BaseResult;

/**
 * Facebook login state, sent to the game with api id 25. isLogin is "Y" or "N"; accessToken is
 * set only when logged in.
 */
public class FBLoginStateResult extends BaseResult {
    private String isLogin;
    private String accessToken;

    public FBLoginStateResult(String requestId, int return_code, String return_message) {
        super(25, requestId, return_code, return_message);
    }

    public void setIsLogin(String isLogin) {
        this.isLogin = isLogin;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
