package com.tencent.midas.oversea.network.http;

// Stand-in for Midas's HTTP answer: its result code.

public class APBaseHttpAns {
    private final int mResultCode;

    public APBaseHttpAns(int resultCode) {
        mResultCode = resultCode;
    }

    public int getResultCode() {
        return mResultCode;
    }
}
