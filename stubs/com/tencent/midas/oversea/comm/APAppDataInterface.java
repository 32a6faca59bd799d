package com.tencent.midas.oversea.comm;

// Stand-in for Midas's app data: the pay type ("bg" when the game server takes the order).

public class APAppDataInterface {
    private static final APAppDataInterface INSTANCE = new APAppDataInterface();

    public String mType = "";

    public static APAppDataInterface singleton() {
        return INSTANCE;
    }
}
