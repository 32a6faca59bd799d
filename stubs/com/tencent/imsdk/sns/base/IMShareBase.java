package com.tencent.imsdk.sns.base;

// Stand-in for Tencent iMSDK's share channel base that channel plug-ins extend.

import android.content.Context;

public class IMShareBase {
    public boolean initialize(Context context) {
        return context != null;
    }
}
