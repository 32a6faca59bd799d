package com.tencent.imsdk.sns.api;

// Stand-in for Tencent iMSDK's login facade: no iMSDK login runs here, so there is no result.

import com.tencent.imsdk.sns.base.IMLoginResult;

public class IMLogin {
    public static IMLoginResult getLoginResult() {
        return null;
    }
}
