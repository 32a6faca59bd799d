package com.tencent.imsdk.sns.base;

// Stand-in for Tencent iMSDK's friend result (a type argument only).

import com.tencent.imsdk.IMResult;

public class IMFriendResult extends IMResult {
}
