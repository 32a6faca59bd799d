package com.tencent.imsdk.sns.base;

// Stand-in for Tencent iMSDK's friend channel base that channel plug-ins extend.

import android.content.Context;

import com.tencent.imsdk.IMCallback;

public abstract class IMFriendBase {
    public boolean initialize(Context context) {
        return context != null;
    }

    public abstract void invite(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendText(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendImage(IMFriendContent content, IMCallback<IMFriendResult> callback);

    public abstract void sendLink(IMFriendContent content, IMCallback<IMFriendResult> callback);
}
