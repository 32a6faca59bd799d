/*
 * Holds the signed-in account and access token in memory through a lazily created single instance;
 * nothing here is saved, so both values start as null in each new process until a setter is
 * called.
 */
package com.fenvozo.stovesdkcore.data;

import com.fenvozo.stovesdkcore.models.AccountInfo;

/**
 * 스토브 인증 및 계정 정보 관리
 */
public class StoveTransfer
{
    private static StoveTransfer sTransfer;

    private AccountInfo mAccountInfo        = null;

    private String      mAccessToken        = null;

    public static StoveTransfer getInstance()
    {
        if (sTransfer == null)
            sTransfer = new StoveTransfer();
        return sTransfer;
    }

    public AccountInfo getAccountInfo()
    {
        return mAccountInfo;
    }

    public void setAccountInfo(AccountInfo accountInfo)
    {
        mAccountInfo = accountInfo;
    }

    public String getAccessToken(){
        return mAccessToken;
    }

    public void setAccessToken(String accessToken){
        this.mAccessToken = accessToken;
    }

}
