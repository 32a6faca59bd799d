/*
 * A BaseResult holding one page of FBUserInfo entries plus a cursor string for the next page. The
 * constructor always passes 23 as the first BaseResult argument, so every instance carries that
 * fixed value.
 */
package com.fenvozo.stovesdkcore.models.facebook;

import com.google.gson.annotations.SerializedName;
import com.fenvozo.stovesdkcore.models.BaseResult;

import java.util.List;

public class FBFriendListResult extends BaseResult {
    private List<FBUserInfo> friendList;
    /**
     * Gson maps the JSON key nextpath onto this field, which getAfter returns; it stays null when
     * the key is absent.
     */
    @SerializedName("nextpath")
    private String after;

    public FBFriendListResult(String requestId, int return_code, String return_message) {
        super(23, requestId, return_code, return_message);
    }

    public List<FBUserInfo> getFriendList() {
        return friendList;
    }

    public void setFriendList(List<FBUserInfo> data) {
        this.friendList = data;
    }

    public String getAfter() {
        return after;
    }

    public void setAfter(String after) {
        this.after = after;
    }
}
