package com.tencent.imsdk.sns.base;

// Stand-in for Tencent iMSDK's friend request content.

public class IMFriendContent {
    public String extraJson;
    public String link;
    public String imagePath;
}
