package com.pay.api;

// Stand-in for the Midas pay answer. Its defaults describe an order that was not paid.

public class APPayResponseInfo {
    public String resultMsg = "";
    public int resultCode = -1;
    public int payState = -1;
    public int provideState = -1;
    public int realSaveNum = 0;
}
