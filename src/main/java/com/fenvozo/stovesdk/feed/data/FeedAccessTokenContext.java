package com.fenvozo.stovesdk.feed.data;

/**
 * The "context" of a token reply. expire_in is in seconds; the expiry date string is set locally
 * before the token is stored.
 */
public class FeedAccessTokenContext {
    private String access_token;
    private String refresh_token;
    private long expire_in;
    private transient String expireToDateString;

    public String getAccess_token() {
        return access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public long getExpire_in() {
        return expire_in;
    }

    public String getExpireToDateString() {
        return expireToDateString;
    }

    public void setExpireToDateString(String expireToDateString) {
        this.expireToDateString = expireToDateString;
    }
}
