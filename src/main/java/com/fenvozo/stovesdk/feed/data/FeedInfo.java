package com.fenvozo.stovesdk.feed.data;

/**
 * A card as the FeedInfo API returns it; the writer edits its content.
 */
public class FeedInfo {
    private String card_no;
    private String content;

    public String getCard_no() {
        return card_no;
    }

    public String getContent() {
        return content;
    }
}
