package com.fenvozo.stovesdk.feed.data;

/**
 * The FeedInfo reply: return code, message and the card.
 */
public class FeedInfoResponse {
    private int return_code;
    private String return_message;
    private FeedInfo context;

    public int getCode() {
        return return_code;
    }

    public String getMessage() {
        return return_message;
    }

    public FeedInfo getContext() {
        return context;
    }
}
