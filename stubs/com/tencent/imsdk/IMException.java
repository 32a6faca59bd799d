package com.tencent.imsdk;

// Stand-in for Tencent iMSDK's error passed to IMCallback.onError: an iMSDK code and a message.

public class IMException extends Exception {
    public IMException(int code, String msg) {
        super(code + ":" + msg);
    }
}
