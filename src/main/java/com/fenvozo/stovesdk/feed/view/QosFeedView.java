package com.fenvozo.stovesdk.feed.view;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.RelativeLayout;

import com.fenvozo.stovesdk.feed.view.listener.FeedViewListener;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridge;
import com.fenvozo.stovesdk.stovejsbridge.StoveJSBridgeInterface;

/**
 * The base of the feed and community content views: a web view with its JS bridge, pull to
 * refresh, and the window listener. Each subclass builds its views in its own init, so the
 * constructors only keep the context and the listener.
 */
public abstract class QosFeedView extends RelativeLayout implements StoveJSBridgeInterface {
    protected String TAG = QosFeedView.class.getSimpleName();
    protected Context context;
    protected FeedWebView feedWebView;
    protected StoveJSBridge bridge;
    protected SwipeRefreshLayout layoutSwipeRefresh;
    protected FeedViewListener feedViewListener;
    protected String lastUrl;

    public QosFeedView(Context context) {
        this(context, null);
    }

    public QosFeedView(Context context, FeedViewListener feedViewListener) {
        super(context);
        this.context = context;
        this.feedViewListener = feedViewListener;
    }

    protected void applyAccessToken() {
    }

    protected void hideButtonCreateFeed() {
    }
}
