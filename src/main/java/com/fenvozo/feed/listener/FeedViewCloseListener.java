package com.fenvozo.feed.listener;

import android.view.View;

/**
 * Told when a feed or community window is closed or goes back.
 */
public interface FeedViewCloseListener {

    void onClose(View v);

    void onBack(View v);
}
