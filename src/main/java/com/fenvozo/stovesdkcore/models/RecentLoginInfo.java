package com.fenvozo.stovesdkcore.models;

import java.util.ArrayList;

/**
 * The recent-login list that StoveLoginInfoManager stores as one encrypted JSON string. The list
 * starts empty, so a new instance can be read and added to at once.
 */
public class RecentLoginInfo {
    private ArrayList<AccountInfo> loginList = new ArrayList<>();

    public ArrayList<AccountInfo> getLoginList() {
        return loginList;
    }

    public void setLoginList(ArrayList<AccountInfo> loginList) {
        this.loginList = loginList;
    }
}
