package com.fenvozo.stovesdk.feed.data;

import java.util.List;

/**
 * The images a feed page asks to show, and the one to show first.
 */
public class FeedImageList {
    private int index;
    private List<String> urls;

    public int getIndex() {
        return index;
    }

    public List<String> getUrls() {
        return urls;
    }
}
