package com.tencent.imsdk.sns.base;

// Stand-in for Tencent iMSDK's login result: the player's open id.

public class IMLoginResult {
    public String openId;
}
