package com.fenvozo.stovesdk.feed.view.listener;

import com.fenvozo.stovesdk.feed.data.FeedImageList;

/**
 * What a feed or community content view asks of the window that holds it.
 */
public interface FeedViewListener {
    void closeContentView(int return_code, String return_message);

    void openImageViewer(FeedImageList images);

    void enableBackButton(boolean enable);

    void enableToggleButton(boolean enable);

    void resetHeightRuler();

    void showProgressBar();

    void hideProgressBar();
}
