package com.tencent.imsdk.sns.base;

// Stand-in for Tencent iMSDK's share content.

public class IMShareContent {
    public String extraJson;
    public String link;
    public String title;
    public String content;
    public String imagePath;
}
