package com.tencent.midas.oversea.comm;

// Stand-in for Midas's user data: the user's extras string ("key=value&..."), set by the game.

public class APDataInterface {
    private static final APDataInterface INSTANCE = new APDataInterface();

    private final UserInfo mUserInfo = new UserInfo();

    public static APDataInterface singleton() {
        return INSTANCE;
    }

    public UserInfo getUserInfo() {
        return mUserInfo;
    }

    public static class UserInfo {
        public String extras = "";
    }
}
