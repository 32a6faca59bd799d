package com.tencent.imsdk;

// Stand-in for Tencent iMSDK's error texts: a short text for an iMSDK error code.

public class IMErrorDef {
    public static String getErrorString(int code) {
        switch (code) {
            case 3:
                return "invalid argument";
            case 7:
                return "not supported";
            default:
                return "error " + code;
        }
    }
}
