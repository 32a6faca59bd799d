package com.tencent.imsdk.tool.etc;

// Stand-in for Tencent iMSDK's text helpers: the empty-string check.

public class T {
    public static boolean ckIsEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
