package com.fenvozo.stovesdkcore.models.facebook;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One page of the Graph /me/friends answer: the friends under "data" and the paging block, whose
 * "next" address is present only when another page exists.
 */
public class FBFriendsResult {
    @SerializedName("data")
    private List<FBUserInfo> friends;
    private Paging paging;

    public List<FBUserInfo> getFriends() {
        return friends;
    }

    public Paging getPaging() {
        return paging;
    }

    public static class Paging {
        private Cursors cursors;
        @SerializedName("next")
        private String nextPage;

        public Cursors getCursors() {
            return cursors;
        }

        public String getNextPage() {
            return nextPage;
        }
    }

    public static class Cursors {
        private String after;

        public String getAfter() {
            return after;
        }
    }
}
