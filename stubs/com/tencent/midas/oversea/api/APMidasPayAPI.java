package com.tencent.midas.oversea.api;

// Stand-in for Midas's pay API singleton: only the buy type that reports carry.

public class APMidasPayAPI {
    private static final APMidasPayAPI INSTANCE = new APMidasPayAPI();

    public int mBuyType;

    public static APMidasPayAPI singleton() {
        return INSTANCE;
    }
}
